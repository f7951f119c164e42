/*
 * Stand-in for com.google.firebase.database.DatabaseError of the Realtime Database (see
 * FirebaseDatabase). The local tree cancels no listener, so none is ever made here.
 */
package com.google.firebase.database;

public class DatabaseError {

    private final String mMessage;

    DatabaseError(String message) {
        mMessage = message;
    }

    public DatabaseException toException() {
        return new DatabaseException(mMessage);
    }
}
