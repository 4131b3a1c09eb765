// Stand-in for the hosted chat back end's Android SDK, written for this project; not the real library.
package com.quickblox.messages.model;

import java.io.Serializable;

/** A device's push subscription for a user. */
public class QBSubscription implements Serializable {
    private static final long serialVersionUID = 1L;
    private final Integer id;
    private final Integer userId;
    private final String registrationId;
    private final String deviceId;

    public QBSubscription(Integer id, Integer userId, String registrationId, String deviceId) {
        this.id = id;
        this.userId = userId;
        this.registrationId = registrationId;
        this.deviceId = deviceId;
    }

    public Integer getId() {
        return id;
    }

    public Integer getUserId() {
        return userId;
    }

    public String getRegistrationId() {
        return registrationId;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
