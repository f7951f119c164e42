package com.lanbetor.classiccomputer;

/**
 * Holds the part of a Users entry that the users list shows. The fields carry the stored keys'
 * names.
 */
public class Users {

    private String username, status, profileimage;

    public Users() {

    }

    public String getUsername() {
        return username;
    }

    public String getStatus() {
        return status;
    }

    public String getProfileimage() {
        return profileimage;
    }
}
