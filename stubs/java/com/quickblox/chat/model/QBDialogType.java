// Stand-in for the hosted chat back end's Android SDK, written for this project; not the real library.
package com.quickblox.chat.model;

/** Kinds of dialog. */
public enum QBDialogType {
    PUBLIC_GROUP, GROUP, PRIVATE
}
