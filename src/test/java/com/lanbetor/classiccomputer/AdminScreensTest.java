/*
 * Robolectric tests for the admin hub, the product upload form, the all-products list and the
 * users list, run against the database that the Shop helper exposes. Each test reads the current
 * data first and compares against counts taken before it adds its own entries, so data left by
 * earlier tests does not break it. Screens that listen to the database are stopped and destroyed
 * at the end of a test, and Shop.listeners() must then be back at the count taken before the
 * screen opened.
 */
package com.lanbetor.classiccomputer;

import static com.lanbetor.classiccomputer.Shop.db;
import static com.lanbetor.classiccomputer.Shop.idle;
import static com.lanbetor.classiccomputer.Shop.read;
import static com.lanbetor.classiccomputer.Shop.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

/** The admin hub and the three screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class AdminScreensTest {

    /**
     * An absent node reads as null and counts as zero, so a run with no products yet starts from a
     * base of 0.
     */
    private static int count(Object node) {
        return node == null ? 0 : ((Map<?, ?>) node).size();
    }

    private static String started(Activity activity) {
        // Takes the next recorded start, so calling it once after each click checks that click's
        // target in turn.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void hubTotalsFollowTheDataAndItsButtonsOpenTheAdminScreens() {
        int products = count(read("Product_Data"));
        int users = count(read("Users"));
        int listeners = Shop.listeners();
        ActivityController<AdminActivity> controller = Robolectric.buildActivity(AdminActivity.class).setup();
        AdminActivity hub = controller.get();
        idle();
        TextView productCount = hub.findViewById(R.id.adminProductCount);
        TextView userCount = hub.findViewById(R.id.adminUserCount);
        assertEquals(products + " Products", productCount.getText().toString());

        // The hub is not recreated: adding two products and two users must update both totals on
        // the live screen. For example, 5 products before gives "7 Products".
        Shop.product("Hub laptop", "Computer", "hub-supplier");
        Shop.product("Hub phone", "Mobile", "hub-supplier");
        Shop.user("hub-user-1", "Ann", "111", "file:///ann.png");
        Shop.user("hub-user-2", "Ben", "222", "file:///ben.png");
        assertEquals((products + 2) + " Products", productCount.getText().toString());
        assertEquals((users + 2) + " Users", userCount.getText().toString());

        hub.findViewById(R.id.upload_productbtn).performClick();
        assertEquals(ProductUploadActivity.class.getName(), started(hub));
        hub.findViewById(R.id.admin_viewProductList).performClick();
        assertEquals(GeneralProductActivity.class.getName(), started(hub));
        hub.findViewById(R.id.users_listbtn).performClick();
        assertEquals(UsersListActivity.class.getName(), started(hub));
        // Destroying the hub must remove every listener it added.
        controller.pause().stop().destroy();
        assertEquals(listeners, Shop.listeners());
    }

    @Test
    public void uploadStoresTheProductAndAnEmptyFieldStoresNothing() {
        int[] fields = {R.id.upload_productname, R.id.upload_productdescription, R.id.upload_productprice,
                R.id.upload_productstatus, R.id.upload_productimage};
        String[] values = {"Upload printer", "Laser, duplex", "15000", "Available", "http://example.com/p.png"};
        int before = count(read("Product_Data"));

        Activity form = Robolectric.buildActivity(ProductUploadActivity.class).setup().get();
        // Index 2 is the price, which gets only spaces, so the first submit has one blank field
        // among filled ones.
        for (int i = 0; i < fields.length; i++) {
            ((EditText) form.findViewById(fields[i])).setText(i == 2 ? "  " : values[i]);
        }
        form.findViewById(R.id.upload_productbutton).performClick();
        idle();
        EditText price = form.findViewById(R.id.upload_productprice);
        // A blank field must set the error, take focus, store nothing and keep the form open.
        assertEquals("Write something here ...", price.getError().toString());
        assertTrue(price.hasFocus());
        assertEquals(before, count(read("Product_Data")));
        assertFalse(form.isFinishing());

        // The price now gets its real value, and spinner position 1 is chosen, which the test
        // expects to be stored as "Printer".
        price.setText(values[2]);
        ((Spinner) form.findViewById(R.id.upload_productcategory)).setSelection(1);
        form.findViewById(R.id.upload_productbutton).performClick();
        idle();
        assertTrue(form.isFinishing());
        Map<?, ?> stored = (Map<?, ?>) read("Product_Data");
        assertEquals(before + 1, stored.size());
        Map<String, Object> expected = new HashMap<>();
        String[] keys = {"productName", "productDescription", "productPrice", "productStatus", "productImages"};
        for (int i = 0; i < keys.length; i++) {
            expected.put(keys[i], values[i]);
        }
        expected.put("productCategory", "Printer");
        expected.put("UserId", Shop.uid());
        expected.put("countlike", "0");
        expected.put("countcomment", "0");
        // The new entry's key is not known, so the test looks for a stored value equal to the
        // whole expected map, including the uploader's id and both counters at "0".
        assertTrue(stored.containsValue(expected));
    }

    @Test
    public void allProductsListsEveryCategoryAndATapOpensTheProduct() {
        // The two products are in different categories, so this list must show products whatever
        // their category. The returned key is what the tap must pass on as product_id.
        String laptop = Shop.product("General laptop", "Computer", "general-supplier");
        Shop.product("General pen", "Stationery", "general-supplier");

        int listeners = Shop.listeners();
        ActivityController<GeneralProductActivity> controller = Robolectric.buildActivity(GeneralProductActivity.class).setup();
        Activity list = controller.get();
        idle();
        RecyclerView rows = list.findViewById(R.id.generalProductView);
        assertTrue(row(rows, R.id.product_name, "General pen") != null);
        View laptopRow = row(rows, R.id.product_name, "General laptop");
        // The test expects a product added through Shop.product to show a price of 100 and no
        // likes.
        assertEquals("100", ((TextView) laptopRow.findViewById(R.id.product_price)).getText().toString());
        assertEquals("0 Likes", ((TextView) laptopRow.findViewById(R.id.countlikes)).getText().toString());

        laptopRow.performClick();
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(ProductDetailsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(laptop, opened.getStringExtra("product_id"));
        controller.pause().stop().destroy();
        assertEquals(listeners, Shop.listeners());
    }

    @Test
    public void usersListOpensTheProfileAndThePicture() {
        Shop.user("list-user-1", "Cara", "333", "file:///cara.png");
        Shop.user("list-user-2", "Dan", "444", "file:///dan.png");

        int listeners = Shop.listeners();
        ActivityController<UsersListActivity> controller = Robolectric.buildActivity(UsersListActivity.class).setup();
        Activity list = controller.get();
        idle();
        RecyclerView rows = list.findViewById(R.id.usersListView);
        assertTrue(row(rows, R.id.userslist_name, "Cara") != null);
        View dan = row(rows, R.id.userslist_name, "Dan");
        // The test expects the status of a user added through Shop.user to read as the name
        // followed by " status".
        assertEquals("Dan status", ((TextView) dan.findViewById(R.id.userslist_status)).getText().toString());

        dan.performClick();
        Intent profile = shadowOf(list).getNextStartedActivity();
        assertEquals(UserDetailsActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("list-user-2", profile.getStringExtra("user_id"));

        dan.findViewById(R.id.userslist_image).performClick();
        Intent picture = shadowOf(list).getNextStartedActivity();
        assertEquals(FullScreenImageActivity.class.getName(), picture.getComponent().getClassName());
        assertEquals("list-user-2", picture.getStringExtra("user_id"));
        assertEquals("file:///dan.png", picture.getStringExtra("profile_image"));
        // No third start: tapping the picture opens only the full screen image, not the profile as
        // well.
        assertNull(shadowOf(list).getNextStartedActivity());
        controller.pause().stop().destroy();
        assertEquals(listeners, Shop.listeners());
    }
}
