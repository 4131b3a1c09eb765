package com.garnevel.lemongroupchat.tabactivities.chat;
 
/**
 * One chat bubble. left picks its side, and timeStamp holds the HTML timestamp shown with it.
 */
public class ChatMessage {
    public boolean left;
    public String message;
    public String timeStamp;
 
    public ChatMessage(boolean left, String message, String timeStamp ) {
        super();
        this.left = left;
        this.message = message;
        this.timeStamp = timeStamp;
    }       
}
