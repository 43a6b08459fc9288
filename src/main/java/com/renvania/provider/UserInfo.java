/*
 * Serializable holder of a user's name, picture id and device name. PeerConnection sends all three
 * as text in its hello frame, where a null value goes out as the word null.
 */
package com.renvania.provider;

import java.io.Serializable;

/**
 * A user as friends see them: name, picture id and device id.
 */
public final class UserInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String userName;
    private int pictureId;
    private String deviceName;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getPictureId() {
        return pictureId;
    }

    public void setPictureId(int pictureId) {
        this.pictureId = pictureId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }
}
