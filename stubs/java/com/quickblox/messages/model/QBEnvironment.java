// Stand-in for the hosted chat back end's Android SDK, written for this project; not the real library.
package com.quickblox.messages.model;

/** Push environment. */
public enum QBEnvironment {
    DEVELOPMENT
}
