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

/** The eight category lists: each shows its own category's products, opens one, and likes one. */
@RunWith(RobolectricTestRunner.class)
public class CategoryListsTest {

    static int icon(ImageButton button) {
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void eachListShowsOnlyItsCategory() {
        Class<?>[] lists = {DisplayComputerActivity.class, DisplayPrinterActivity.class, DisplayMobileActivity.class,
                DisplayRepairingActivity.class, DisplayAccessoriesActivity.class, DisplayCameraActivity.class,
                DisplaySoftwareActivity.class, DisplayStationeryActivity.class};
        int[] views = {R.id.displayComputerView, R.id.displayPrinterView, R.id.displayMobileView,
                R.id.displayRepairingView, R.id.displayAccessoriesView, R.id.displayCameraView,
                R.id.displaySoftwareView, R.id.displayStationeryView};
        String[] categories = {"Computer", "Printer", "Mobile", "Repairing", "Accessories", "Camera & Projector",
                "Software", "Stationery"};
        for (String category : categories) {
            Shop.product("Only " + category, category, "lists-supplier");
        }
        for (int i = 0; i < lists.length; i++) {
            Activity list = Robolectric.buildActivity(lists[i].asSubclass(Activity.class)).setup().get();
            idle();
            RecyclerView rows = list.findViewById(views[i]);
            for (String category : categories) {
                View row = row(rows, R.id.product_name, "Only " + category);
                assertEquals(lists[i] + " " + category, category.equals(categories[i]), row != null);
            }
        }
    }

    @Test
    public void rowShowsTheProductOpensItAndTogglesTheLike() {
        String mouse = Shop.product("Wireless mouse", "Accessories", "mouse-supplier");
        Shop.product("Keyboard", "Accessories", "mouse-supplier");
        Shop.db().child("Product_Data").child(mouse).child("countcomment").setValue("2");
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
        row = row(rows, R.id.product_name, "Wireless mouse");
        like = row.findViewById(R.id.productlike_button);
        assertEquals(R.drawable.redlike, icon(like));
        assertEquals("1 Likes", text(row, R.id.countlikes));

        like.performClick();
        idle();
        assertNull(read(likePath));
        assertEquals("0", read("Product_Data/" + mouse + "/countlike"));
        row = row(rows, R.id.product_name, "Wireless mouse");
        assertEquals(R.drawable.graylike, icon((ImageButton) row.findViewById(R.id.productlike_button)));

        row.performClick();
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(ProductDetailsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(mouse, opened.getStringExtra("product_id"));
    }
}
