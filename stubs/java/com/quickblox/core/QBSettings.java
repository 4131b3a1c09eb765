// Stand-in for the hosted chat back end's Android SDK, written for this project; not the real library.
package com.quickblox.core;

/** Application credentials; the in-process back end needs none. */
public class QBSettings {
    private static final QBSettings INSTANCE = new QBSettings();

    public static QBSettings getInstance() {
        return INSTANCE;
    }

    public void fastConfigInit(String appId, String authKey, String authSecret) {
    }
}
