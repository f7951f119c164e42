/*
 * Stand-in for com.google.firebase.auth.FirebaseAuth, a sign-in service that is not rebuilt here:
 * this device has one signed-in user, with a uid made once per process.
 */
package com.google.firebase.auth;

import java.util.UUID;

public class FirebaseAuth {

    private static FirebaseAuth sInstance;

    private final FirebaseUser mCurrentUser = new FirebaseUser(UUID.randomUUID().toString());

    public static synchronized FirebaseAuth getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseAuth();
        }
        return sInstance;
    }

    public FirebaseUser getCurrentUser() {
        return mCurrentUser;
    }
}
