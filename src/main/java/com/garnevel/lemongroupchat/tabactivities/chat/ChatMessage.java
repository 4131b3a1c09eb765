package com.garnevel.lemongroupchat.tabactivities.chat;
 
/**
 * One chat bubble. left picks its side, and fullANDfinal holds the HTML timestamp shown with it.
 */
public class ChatMessage {
    public boolean left;
    public String message;
    public String fullANDfinal;
 
    public ChatMessage(boolean left, String message, String fullANDfinal ) {
        super();
        this.left = left;
        this.message = message;
        this.fullANDfinal = fullANDfinal;
    }       
}
