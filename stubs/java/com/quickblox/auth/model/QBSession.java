// Stand-in for the hosted chat back end's Android SDK, written for this project; not the real library.
package com.quickblox.auth.model;

import java.io.Serializable;

/** A session opened for a user. */
public class QBSession implements Serializable {
    private static final long serialVersionUID = 1L;
    private final Integer userId;
    private final String token;

    public QBSession(Integer userId, String token) {
        this.userId = userId;
        this.token = token;
    }

    public Integer getUserId() {
        return userId;
    }
}
