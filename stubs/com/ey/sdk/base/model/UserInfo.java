/*
 * Only uid is settable; other fields remain null.
 */
package com.ey.sdk.base.model;

/**
 * Stand-in for the sign-in SDK's user.
 */
public class UserInfo {
    private String uid;
    private String name;
    private String profilePictureUri;
    private String token;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public String getProfilePictureUri() {
        return profilePictureUri;
    }

    public String getToken() {
        return token;
    }
}
