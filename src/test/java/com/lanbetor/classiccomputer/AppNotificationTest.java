/*
 * Checks that the manifest maps the instance id event to exactly one service, AppNotification, and
 * that starting that service reaches onTokenRefresh.
 */
package com.lanbetor.classiccomputer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The token refresh service, as the manifest registers it. */
@RunWith(RobolectricTestRunner.class)
public class AppNotificationTest {

    /** Records the call, so the test sees that the service's start reached it. */
    public static class RecordingAppNotification extends AppNotification {
        /**
         * Set only after the parent's onTokenRefresh has returned, so true also means that call
         * did not throw.
         */
        boolean refreshed;

        @Override
        public void onTokenRefresh() {
            super.onTokenRefresh();
            refreshed = true;
        }
    }

    @Test
    public void instanceIdEventStartsAppNotificationWhichRefreshesTheToken() {
        // setPackage limits the query to this app's own services.
        Intent event = new Intent("com.google.firebase.INSTANCE_ID_EVENT").setPackage("com.lanbetor.classiccomputer");
        List<ResolveInfo> services = RuntimeEnvironment.getApplication().getPackageManager().queryIntentServices(event, 0);
        assertEquals(1, services.size());
        assertEquals(AppNotification.class.getName(), services.get(0).serviceInfo.name);

        RecordingAppNotification service = Robolectric.buildService(RecordingAppNotification.class, event)
                .create().startCommand(0, 1).get();
        // create and startCommand ran the service's start path with the event intent, and the flag
        // shows that this path reached onTokenRefresh.
        assertTrue(service.refreshed);
    }
}
