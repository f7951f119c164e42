/*
 * Robolectric tests for the product details screen, each opening it with a product_id extra
 * through start, which builds the activity, sets it up and idles. They check the product and
 * supplier fields, the like toggle, posting comments, the call, message and profile buttons, and
 * the navigation row. Several tests add a second user or product so that a screen showing the
 * wrong one fails. One test compares Shop.listeners() before, during and after the screen's life.
 */
package com.lanbetor.classiccomputer;

import static com.lanbetor.classiccomputer.Shop.idle;
import static com.lanbetor.classiccomputer.Shop.read;
import static com.lanbetor.classiccomputer.Shop.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

/** The product screen: its data, like, comments, the supplier's call, chat and profile, navigation. */
@RunWith(RobolectricTestRunner.class)
public class ProductDetailsTest {

    private static String text(ProductDetailsActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Returns only the activity. Tests that must later pause, stop and destroy the screen use
     * start instead, to keep the controller.
     */
    private static ProductDetailsActivity open(String productId) {
        return start(productId).get();
    }

    private static ActivityController<ProductDetailsActivity> start(String productId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailsActivity.class)
                .putExtra("product_id", productId);
        ActivityController<ProductDetailsActivity> screen = Robolectric.buildActivity(ProductDetailsActivity.class, intent).setup();
        // Each test reads the screen right after this returns, so idle runs here once for all of
        // them.
        idle();
        return screen;
    }

    private static Intent click(ProductDetailsActivity screen, View button) {
        button.performClick();
        // Returns the start recorded by this click, or null when the click started nothing.
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void showsTheProductAndItsSupplierAndTogglesTheLike() {
        Shop.user("printer-supplier", "Ravi", "9800000001", "file:///ravi.png");
        // A second supplier and a second product in the same category are added, so showing Ravi
        // proves the supplier comes from this product.
        Shop.user("scanner-supplier", "Sita", "9800000002", "file:///sita.png");
        Shop.product("Scanner", "Printer", "scanner-supplier");
        String printer = Shop.product("Inkjet printer", "Printer", "printer-supplier");

        ProductDetailsActivity screen = open(printer);
        assertEquals("Inkjet printer", text(screen, R.id.detail_productname));
        assertEquals("Inkjet printer description", text(screen, R.id.detail_productdescription));
        assertEquals("100", text(screen, R.id.detail_productprice));
        // The status is shown with a "Product : " prefix, so a stored "Available" shows as
        // "Product : Available".
        assertEquals("Product : Available", text(screen, R.id.detail_productstatus));
        assertEquals("Ravi", text(screen, R.id.SupplierName));
        assertEquals("9800000001", text(screen, R.id.SupplierNumber));

        ImageButton like = screen.findViewById(R.id.detailslikebutton);
        assertEquals(R.drawable.graylike, CategoryListsTest.icon(like));
        like.performClick();
        idle();
        assertEquals("Like", read("Likes/" + printer + "/" + Shop.uid()));
        assertEquals("1", read("Product_Data/" + printer + "/countlike"));
        assertEquals(R.drawable.redlike, CategoryListsTest.icon(like));
        like.performClick();
        idle();
        // This user is the only liker, so unliking leaves no entry at all under the product's
        // Likes node.
        assertNull(read("Likes/" + printer));
        assertEquals("0", read("Product_Data/" + printer + "/countlike"));
        assertEquals(R.drawable.graylike, CategoryListsTest.icon(like));
    }

    @Test
    public void postsACommentWithThePostersProfileAndRefusesAnEmptyOne() {
        Shop.user("comment-supplier", "Tara", "9800000003", "file:///tara.png");
        // The poster's own profile is stored under Shop.uid(), since the comment copies its name
        // and picture from there.
        Shop.user(Shop.uid(), "Umar", "9800000004", "file:///umar.png");
        String laptop = Shop.product("Laptop", "Computer", "comment-supplier");
        ProductDetailsActivity screen = open(laptop);
        EditText box = screen.findViewById(R.id.typecomment);

        // A box holding only spaces counts as empty: it gets the error, and no Comments node is
        // created.
        box.setText("   ");
        screen.findViewById(R.id.sendcomment_button).performClick();
        idle();
        assertEquals("Write something here ...", box.getError().toString());
        assertNull(read("Comments/" + laptop));

        for (String comment : new String[]{"Is it new?", "Any warranty?"}) {
            box.setText(comment);
            screen.findViewById(R.id.sendcomment_button).performClick();
            idle();
            // Each accepted post empties the box, so the next text starts fresh.
            assertEquals("", box.getText().toString());
        }
        Map<?, ?> comments = (Map<?, ?>) read("Comments/" + laptop);
        assertEquals(2, comments.size());
        // Takes the first entry read from the comments map and expects it to be the first post.
        Map<?, ?> first = (Map<?, ?>) comments.values().iterator().next();
        assertEquals("Is it new?", first.get("CommentText"));
        assertEquals("Umar", first.get("UserName"));
        assertEquals("file:///umar.png", first.get("ProfileImage"));
        assertEquals(Shop.uid(), first.get("UserId"));
        assertNotNull(first.get("CommentTime"));
        // The comment counter follows the posts: two accepted posts give "2", and the refused one
        // adds nothing.
        assertEquals("2", read("Product_Data/" + laptop + "/countcomment"));

        RecyclerView list = screen.findViewById(R.id.displayCommentView);
        View row = row(list, R.id.recycleView_UserComment, "Any warranty?");
        assertEquals("Umar", ((TextView) row.findViewById(R.id.recycleView_UserName)).getText().toString());
        assertNotNull(row(list, R.id.recycleView_UserComment, "Is it new?"));
    }

    @Test
    public void opensAProductWhoseSupplierHasNoProfile() {
        ProductDetailsActivity screen = open(Shop.product("Own upload", "Computer", "supplier-without-profile"));
        assertEquals("Own upload", text(screen, R.id.detail_productname));
        // A supplier with no Users entry leaves the name blank, and the product still shows.
        assertEquals("", text(screen, R.id.SupplierName));
    }

    @Test
    public void unlikesAnEarlierLikeWritesACommentOnceAndLeavesNoListenerOnceClosed() {
        Shop.user("earlier-supplier", "Bala", "9800000011", "file:///bala.png");
        Shop.user(Shop.uid(), "Chitra", "9800000012", "file:///chitra.png");
        String phone = Shop.product("Phone", "Mobile", "earlier-supplier");
        Shop.db().child("Likes").child(phone).child(Shop.uid()).setValue("Like");
        Shop.db().child("Product_Data").child(phone).child("countlike").setValue("1");
        idle();
        int before = Shop.listeners();
        ActivityController<ProductDetailsActivity> controller = start(phone);
        ProductDetailsActivity screen = controller.get();
        // The listener count while the screen is open, checked again after the unlike and the
        // comment.
        int open = Shop.listeners();

        screen.findViewById(R.id.detailslikebutton).performClick();
        idle();
        assertEquals("0", read("Product_Data/" + phone + "/countlike"));
        EditText box = screen.findViewById(R.id.typecomment);
        box.setText("Dual SIM?");
        screen.findViewById(R.id.sendcomment_button).performClick();
        idle();
        box.setText("Not sent yet");
        // Renaming the poster after the post must not send the typed text or rewrite the stored
        // comment, which keeps the name "Chitra".
        Shop.user(Shop.uid(), "Chitra K", "9800000012", "file:///chitra.png");
        assertEquals("Not sent yet", box.getText().toString());
        Map<?, ?> comment = (Map<?, ?>) ((Map<?, ?>) read("Comments/" + phone)).values().iterator().next();
        assertEquals("Chitra", comment.get("UserName"));
        // Liking and commenting must leave no extra listener behind.
        assertEquals(open, Shop.listeners());

        controller.pause().stop().destroy();
        // Destroying the screen must remove every listener it added.
        assertEquals(before, Shop.listeners());
    }

    @Test
    public void callsAsksAndOpensTheSupplier() {
        Shop.user("call-supplier", "Vera", "9800000005", "file:///vera.png");
        Shop.user("other-supplier", "Will", "9800000006", "file:///will.png");
        Shop.product("Other projector", "Camera & Projector", "other-supplier");
        ProductDetailsActivity screen = open(Shop.product("Projector", "Camera & Projector", "call-supplier"));

        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
                click(screen, screen.findViewById(R.id.btn_callusnow)).getAction());
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        // Before this grant, the click only asked for CALL_PHONE. After it, the same click places
        // a call to the supplier's number.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        Intent call = click(screen, screen.findViewById(R.id.btn_callusnow));
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:9800000005", call.getDataString());

        Intent ask = click(screen, screen.findViewById(R.id.btn_askusnow));
        // The message goes to the supplier's number and is limited to the package named below.
        assertEquals(Intent.ACTION_SENDTO, ask.getAction());
        assertEquals("smsto:9800000005", ask.getDataString());
        assertEquals("com.whatsapp", ask.getPackage());

        ViewGroup buttons = (ViewGroup) screen.findViewById(R.id.btn_askusnow).getParent();
        // The profile button is found as the last child of the row that holds the ask button.
        Intent profile = click(screen, buttons.getChildAt(buttons.getChildCount() - 1));
        assertEquals(UserDetailsActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("call-supplier", profile.getStringExtra("user_id"));
    }

    @Test
    public void navigationButtonsOpenHomeAndEveryCategoryList() {
        Shop.user("nav-supplier", "Xena", "9800000007", "file:///xena.png");
        ProductDetailsActivity screen = open(Shop.product("Pen", "Stationery", "nav-supplier"));
        String[] labels = {"Home", "Computer", "Printer", "Mobile", "Accessories", "Software", "Camera",
                "Stationery", "Repairing"};
        Class<?>[] opened = {SmartGuruActivity.class, DisplayComputerActivity.class, DisplayPrinterActivity.class,
                DisplayMobileActivity.class, DisplayAccessoriesActivity.class, DisplaySoftwareActivity.class,
                DisplayCameraActivity.class, DisplayStationeryActivity.class, DisplayRepairingActivity.class};
        // The navigation row is the first child of the first child of the product image's parent.
        // It must hold nine buttons in the order of the labels.
        ViewGroup navigation = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.detail_productimage).getParent()).getChildAt(0);
        navigation = (ViewGroup) navigation.getChildAt(0);
        assertEquals(labels.length, navigation.getChildCount());
        for (int i = 0; i < labels.length; i++) {
            Button button = (Button) navigation.getChildAt(i);
            assertEquals(labels[i], button.getText().toString());
            // Each button's label and target are checked together; for example, the first button,
            // "Home", must start SmartGuruActivity.
            assertEquals(opened[i].getName(), click(screen, button).getComponent().getClassName());
        }
    }
}
