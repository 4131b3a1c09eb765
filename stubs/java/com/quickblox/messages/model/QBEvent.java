// Stand-in for the hosted chat back end's Android SDK, written for this project; not the real library.
package com.quickblox.messages.model;

import com.quickblox.core.helper.StringifyArrayList;

import java.io.Serializable;
import java.util.List;

/** A push event: a message for the devices subscribed for the given users. */
public class QBEvent implements Serializable {
    private static final long serialVersionUID = 1L;
    private QBNotificationType notificationType;
    private QBEnvironment environment;
    private QBPushType pushType;
    private String message;
    private StringifyArrayList<Integer> userIds = new StringifyArrayList<Integer>();

    public void setNotificationType(QBNotificationType notificationType) {
        this.notificationType = notificationType;
    }

    public void setEnvironment(QBEnvironment environment) {
        this.environment = environment;
    }

    public void setPushType(QBPushType pushType) {
        this.pushType = pushType;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public StringifyArrayList<Integer> getUserIds() {
        return userIds;
    }

    public void setUserIds(List<Integer> ids) {
        userIds = new StringifyArrayList<Integer>();
        if (ids != null) {
            userIds.addAll(ids);
        }
    }
}
