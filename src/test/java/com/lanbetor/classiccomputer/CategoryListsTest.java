/*
 * Robolectric tests for the eight category list screens, driven by three arrays that pair each
 * list activity with its RecyclerView id and the category string it filters on. Each test adds
 * products through Shop, opens a screen, waits with idle, and then finds rows by product name.
 * Like taps are checked in three places: the stored data, the row's counter text and the like
 * icon. The last test also checks that stopping and destroying a list removes the listeners it
 * added.
 */
package com.lanbetor.classiccomputer;

import static com.lanbetor.classiccomputer.Shop.idle;
import static com.lanbetor.classiccomputer.Shop.read;
import static com.lanbetor.classiccomputer.Shop.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The eight category lists: each shows its own category's products, opens one, and likes one. */
@RunWith(RobolectricTestRunner.class)
public class CategoryListsTest {

    /**
     * LISTS, VIEWS and CATEGORIES are read by the same index, so an entry changed in one must
     * change in all three. Their order does not depend on the order of the home screen's buttons.
     */
    private static final Class<?>[] LISTS = {DisplayComputerActivity.class, DisplayPrinterActivity.class,
            DisplayMobileActivity.class, DisplayRepairingActivity.class, DisplayAccessoriesActivity.class,
            DisplayCameraActivity.class, DisplaySoftwareActivity.class, DisplayStationeryActivity.class};
    private static final int[] VIEWS = {R.id.displayComputerView, R.id.displayPrinterView, R.id.displayMobileView,
            R.id.displayRepairingView, R.id.displayAccessoriesView, R.id.displayCameraView,
            R.id.displaySoftwareView, R.id.displayStationeryView};
    /**
     * These must match the stored category strings exactly, including "Camera & Projector".
     */
    private static final String[] CATEGORIES = {"Computer", "Printer", "Mobile", "Repairing", "Accessories",
            "Camera & Projector", "Software", "Stationery"};

    static int icon(ImageButton button) {
        // Returns the drawable's resource id, so the like state can be told apart by
        // R.drawable.graylike or redlike.
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void eachListShowsOnlyItsCategory() {
        for (String category : CATEGORIES) {
            Shop.product("Only " + category, category, "lists-supplier");
        }
        for (int i = 0; i < LISTS.length; i++) {
            Activity list = Robolectric.buildActivity(LISTS[i].asSubclass(Activity.class)).setup().get();
            idle();
            RecyclerView rows = list.findViewById(VIEWS[i]);
            for (String category : CATEGORIES) {
                View row = row(rows, R.id.product_name, "Only " + category);
                // A row must be found only when the product's category is the list's own. The
                // failure message names the list and the category.
                assertEquals(LISTS[i] + " " + category, category.equals(CATEGORIES[i]), row != null);
            }
        }
    }

    @Test
    public void rowShowsTheProductOpensItAndTogglesTheLike() {
        String mouse = Shop.product("Wireless mouse", "Accessories", "mouse-supplier");
        Shop.product("Keyboard", "Accessories", "mouse-supplier");
        // Written straight into the data, so the row showing "2 Comments" proves that the counter
        // is read from the product.
        Shop.db().child("Product_Data").child(mouse).child("countcomment").setValue("2");
        // A like is stored per product and per user under this path.
        String likePath = "Likes/" + mouse + "/" + Shop.uid();

        Activity list = Robolectric.buildActivity(DisplayAccessoriesActivity.class).setup().get();
        idle();
        RecyclerView rows = list.findViewById(R.id.displayAccessoriesView);
        assertNotNull(row(rows, R.id.product_name, "Keyboard"));
        View row = row(rows, R.id.product_name, "Wireless mouse");
        assertEquals("Wireless mouse description", text(row, R.id.product_description));
        assertEquals("100", text(row, R.id.product_price));
        assertEquals("Available", text(row, R.id.product_status));
        assertEquals("0 Likes", text(row, R.id.countlikes));
        assertEquals("2 Comments", text(row, R.id.countcomments));
        ImageButton like = row.findViewById(R.id.productlike_button);
        assertEquals(R.drawable.graylike, icon(like));

        like.performClick();
        idle();
        assertEquals("Like", read(likePath));
        assertEquals("1", read("Product_Data/" + mouse + "/countlike"));
        // The row is looked up again because the adapter may rebind rows after the data changes,
        // leaving the old view showing another product or none.
        row = row(rows, R.id.product_name, "Wireless mouse");
        like = row.findViewById(R.id.productlike_button);
        assertEquals(R.drawable.redlike, icon(like));
        assertEquals("1 Likes", text(row, R.id.countlikes));

        like.performClick();
        idle();
        // Unliking removes the user's like entry and brings the counter from "1" back to "0".
        assertNull(read(likePath));
        assertEquals("0", read("Product_Data/" + mouse + "/countlike"));
        row = row(rows, R.id.product_name, "Wireless mouse");
        assertEquals(R.drawable.graylike, icon((ImageButton) row.findViewById(R.id.productlike_button)));

        // Toggling the like must not have started anything, so the next recorded start is the one
        // made by this tap.
        row.performClick();
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(ProductDetailsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(mouse, opened.getStringExtra("product_id"));
    }

    @Test
    public void everyListRecountsAnEarlierLikeAndLeavesNoListenerOnceStopped() {
        for (int i = 0; i < LISTS.length; i++) {
            String name = "Liked before " + CATEGORIES[i];
            String key = Shop.product(name, CATEGORIES[i], "lists-supplier");
            // The like and a count of "1" are written before the screen opens, so the list must
            // show the earlier like, and a click on it must unlike.
            Shop.db().child("Likes").child(key).child(Shop.uid()).setValue("Like");
            Shop.db().child("Product_Data").child(key).child("countlike").setValue("1");
            idle();
            int before = Shop.listeners();
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(LISTS[i].asSubclass(Activity.class)).setup();
            idle();
            RecyclerView rows = screen.get().findViewById(VIEWS[i]);
            row(rows, R.id.product_name, name).findViewById(R.id.productlike_button).performClick();
            idle();
            assertEquals(LISTS[i] + " unlike", "0", read("Product_Data/" + key + "/countlike"));
            assertEquals(LISTS[i] + " row", "0 Likes", text(row(rows, R.id.product_name, name), R.id.countlikes));

            // After stop, the listener count must be back to where it was before the screen
            // opened. Restart and resume must then show the row again through a new listener.
            screen.pause().stop();
            assertEquals(LISTS[i] + " stopped", before, Shop.listeners());
            screen.restart().resume();
            idle();
            assertNotNull(row(rows, R.id.product_name, name));
            screen.pause().stop().destroy();
            assertEquals(LISTS[i] + " closed", before, Shop.listeners());
        }
    }
}
