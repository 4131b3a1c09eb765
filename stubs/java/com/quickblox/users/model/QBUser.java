// Stand-in for the hosted chat back end's Android SDK, written for this project; not the real library.
package com.quickblox.users.model;

import java.io.Serializable;

/** A user account. Answers from the back end never carry the password. */
public class QBUser implements Serializable {
    private static final long serialVersionUID = 1L;
    private Integer id;
    private Integer fileId;
    private String login;
    private String email;
    private String password;
    private String oldPassword;
    private String fullName;
    private String customData;
    private String externalId;

    public QBUser() {
    }

    public QBUser(String login, String password) {
        this.login = login;
        this.password = password;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getFileId() {
        return fileId;
    }

    public void setFileId(Integer fileId) {
        this.fileId = fileId;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getOldPassword() {
        return oldPassword;
    }

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getCustomData() {
        return customData;
    }

    public void setCustomData(String customData) {
        this.customData = customData;
    }

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    @Override
    public String toString() {
        return "QBUser{id=" + id + ", login=" + login + ", email=" + email + ", fullName=" + fullName
                + ", customData=" + customData + ", fileId=" + fileId + "}";
    }
}
