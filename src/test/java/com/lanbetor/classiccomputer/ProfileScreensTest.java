/*
 * Tests the user profile screen and the full-screen picture screen under Robolectric. Each test
 * stores a user through Shop, records how many listeners the database holds, and builds the screen
 * with that user's id as an extra. It then idles the main looper so the database callbacks fill
 * the views, and waits for the picture to load. Finally it tears the screen down and checks that
 * the listener count is back where it was.
 */
package com.lanbetor.classiccomputer;

import static com.lanbetor.classiccomputer.Shop.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;

/** A user's profile with its WhatsApp chat, and the full-screen picture. */
@RunWith(RobolectricTestRunner.class)
public class ProfileScreensTest {

    // A 48 px picture, unlike the 96 px placeholder default_profile.
    private static final String PICTURE = new File("src/main/res/drawable/graylike.png").toURI().toString();

    /** Waits for Picasso, which decodes on its own threads, to put a 48 px picture into the view. */
    private static void awaitPicture(ImageView view) throws InterruptedException {
        // There are 200 tries, each sleeping 20 ms and advancing the looper by 50 ms, so the wait
        // lasts at least 4 s of real time before the test fails.
        for (int i = 0; i < 200; i++) {
            Drawable drawable = view.getDrawable();
            // Any other drawable, such as the 96 px placeholder, keeps the loop going.
            if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap().getWidth() == 48) {
                return;
            }
            // The sleep gives the decoding threads time to run.
            Thread.sleep(20);
            // Picasso hands its result to the main thread, so the main looper must run before the
            // view gets the bitmap.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        throw new AssertionError("the picture never showed");
    }

    /**
     * Both screens look up their user by the "user_id" extra.
     */
    private static Intent forUser(Class<?> screen, String userId) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("user_id", userId);
    }

    @Test
    public void profileShowsTheUserAndOpensAWhatsAppChat() throws InterruptedException {
        Shop.user("profile-1", "Yara", "919800000008", PICTURE);
        // The second user makes the assertions below fail if the screen shows anyone other than
        // profile-1.
        Shop.user("profile-2", "Zane", "919800000009", "file:///zane.png");
        int listeners = Shop.listeners();
        ActivityController<UserDetailsActivity> controller = Robolectric.buildActivity(UserDetailsActivity.class,
                forUser(UserDetailsActivity.class, "profile-1")).setup();
        UserDetailsActivity profile = controller.get();
        // setup() runs the screen up to onResume, but the database posts its callbacks to the main
        // looper, so the views stay empty until this idle.
        idle();
        int[] views = {R.id.detailprofileview_userstatus, R.id.detailsprofileview_useremail,
                R.id.detailprofileview_usermobile, R.id.detailprofileview_useraddress, R.id.detailprofileview_usersince};
        // These follow from Shop.user, which derives each field from the name; for example, "Yara"
        // gives "Yara street".
        String[] shown = {"Yara status", "Yara@example.com", "919800000008", "Yara street", "2017"};
        for (int i = 0; i < views.length; i++) {
            assertEquals(shown[i], ((TextView) profile.findViewById(views[i])).getText().toString());
        }
        assertEquals("Yara", profile.getSupportActionBar().getTitle().toString());
        awaitPicture((ImageView) profile.findViewById(R.id.detailprofileview_image));

        profile.findViewById(R.id.btn_WhatsAppChat).performClick();
        Intent chat = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        // The phone number comes from usermobile, and the greeting is URL-encoded into the query.
        assertEquals("https://api.whatsapp.com/send?phone=919800000008&text=Hello%20Friend%2C%20How%20are%20you%20%3F",
                chat.getDataString());
        controller.pause().stop().destroy();
        // An equal count means the screen removed every listener it added.
        assertEquals(listeners, Shop.listeners());
    }

    @Test
    public void fullScreenShowsTheGivenPicture() throws InterruptedException {
        // The stored picture differs from the extra, so awaitPicture succeeds only if the screen
        // shows the picture passed as profile_image.
        Shop.user("picture-user", "Abel", "919800000010", "file:///abel-old.png");
        int listeners = Shop.listeners();
        ActivityController<FullScreenImageActivity> controller = Robolectric.buildActivity(FullScreenImageActivity.class,
                forUser(FullScreenImageActivity.class, "picture-user").putExtra("profile_image", PICTURE)).setup();
        idle();
        awaitPicture((ImageView) controller.get().findViewById(R.id.fullScreenImageView));
        controller.pause().stop().destroy();
        assertEquals(listeners, Shop.listeners());
    }
}
