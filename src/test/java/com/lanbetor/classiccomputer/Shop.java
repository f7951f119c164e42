/*
 * Holds the data and looper helpers that the screen tests share. user and product write through
 * the database, then idle the main looper so the write and every posted listener callback finish
 * before they return. read attaches a value listener, idles to get its first callback, and removes
 * it again, so the listener count is unchanged. listeners reads that count by reflection for leak
 * checks, and row lays out a RecyclerView so that its rows exist.
 */
package com.lanbetor.classiccomputer;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Data and looper helpers for the screen tests: each test writes its own data through the database. */
final class Shop {

    private Shop() {
    }

    /**
     * getInstance keeps one database per process, so data written in one call stays visible to
     * later calls.
     */
    static DatabaseReference db() {
        return FirebaseDatabase.getInstance().getReference();
    }

    static String uid() {
        // The auth instance always has a current user, whose uid is made once per process.
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /** Runs everything posted to the main looper, the database's callbacks included. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pushes a product under Product_Data as the upload screen stores it, and returns its key. */
    static String product(String name, String category, String supplierId) {
        // Push keys take the form "-P" plus a zero-padded counter, so they are unique and sort in
        // creation order.
        DatabaseReference ref = db().child("Product_Data").push();
        Map<String, Object> product = new HashMap<>();
        product.put("productName", name);
        product.put("productDescription", name + " description");
        // The price and counts are Strings, so the database stores them as Strings rather than
        // turning them into Long.
        product.put("productPrice", "100");
        product.put("productStatus", "Available");
        product.put("productImages", "file:///nowhere/" + name + ".png");
        product.put("productCategory", category);
        product.put("UserId", supplierId);
        product.put("countlike", "0");
        product.put("countcomment", "0");
        ref.setValue(product);
        // setValue changes the tree at once, but its completion and the listeners' deliveries wait
        // in the main looper until this idle runs.
        idle();
        return ref.getKey();
    }

    static void user(String userId, String name, String mobile, String profileImage) {
        Map<String, Object> user = new HashMap<>();
        user.put("username", name);
        user.put("status", name + " status");
        user.put("useremail", name + "@example.com");
        user.put("usermobile", mobile);
        user.put("useraddress", name + " street");
        user.put("profileimage", profileImage);
        user.put("usersince", "2017");
        db().child("Users").child(userId).setValue(user);
        idle();
    }

    /** What is stored at path now. */
    static Object read(String path) {
        // The anonymous listener can only write to an effectively final variable, hence the
        // one-element array.
        final Object[] value = new Object[1];
        ValueEventListener listener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };
        db().child(path).addValueEventListener(listener);
        // The first delivery to a listener always fires, even when nothing is stored, so value[0]
        // is set, or left null for an empty path.
        idle();
        db().child(path).removeEventListener(listener);
        return value[0];
    }

    /** How many listeners are attached to the database now. */
    static int listeners() {
        try {
            // If the private mRegistrations field is renamed, this lookup fails and the test fails
            // with an AssertionError.
            Field registrations = FirebaseDatabase.class.getDeclaredField("mRegistrations");
            registrations.setAccessible(true);
            return ((List<?>) registrations.get(FirebaseDatabase.getInstance())).size();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The row of a list whose TextView with the given id shows text, or null. */
    static View row(RecyclerView list, int id, String text) {
        // Nothing lays the list out in a test, so it is measured and laid out by hand at a tall
        // size to make many rows bind; rows below 100000 px are never created.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 100000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Every laid-out row must hold a TextView with this id.
            if (text.equals(((TextView) row.findViewById(id)).getText().toString())) {
                return row;
            }
        }
        // No bound row showed the text.
        return null;
    }
}
