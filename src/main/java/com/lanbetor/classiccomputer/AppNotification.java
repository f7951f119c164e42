/*
 * Runs when Firebase issues a new instance ID token and fetches that token, discarding the
 * returned value.
 */
package com.lanbetor.classiccomputer;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class AppNotification extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {

        // Get updated InstanceID token.

        FirebaseInstanceId.getInstance().getToken();

    }
}
