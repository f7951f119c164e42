/*
 * Stand-in for the Firebase Realtime Database (com.google.firebase:firebase-database), a server that
 * can't be had here. It keeps one in-memory JSON tree per process and does the real work: writes,
 * queries and listeners. Listener callbacks and write completions are always posted to the main
 * looper, never run inside the call that caused them. Only the members that the app and
 * FirebaseUI 1.2.0 call are here.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static FirebaseDatabase sInstance;

    /** The whole tree: nested maps in key order; leaves are String, Long, Double or Boolean. */
    private Object mRoot;
    private final List<Registration> mRegistrations = new ArrayList<>();
    private long mPushCount;

    public static synchronized FirebaseDatabase getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseDatabase();
        }
        return sInstance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    /** Keys that are unique in this process and sort in the order they were made. */
    String nextPushKey() {
        return String.format(Locale.ROOT, "-P%015d", ++mPushCount);
    }

    Object read(String path) {
        return at(mRoot, path);
    }

    /** The node at path below node, or null where nothing is stored. */
    static Object at(Object node, String path) {
        for (String key : DatabaseReference.segments(path)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    /** Replaces the node at path (null deletes it), then posts the listeners' callbacks. */
    void write(String path, Object value) {
        mRoot = replaced(mRoot, DatabaseReference.segments(path), 0, value);
        postDelivery();
    }

    /** In a later turn of the main looper, tells each listener what changed since its last callback. */
    private void postDelivery() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (Registration registration : new ArrayList<>(mRegistrations)) {
                    if (mRegistrations.contains(registration)) {
                        registration.deliver();
                    }
                }
            }
        });
    }

    /**
     * Copies the maps along the path, so snapshots already handed out never change. Empty maps
     * are dropped, as the real database stores no empty nodes.
     */
    @SuppressWarnings("unchecked")
    private static Object replaced(Object node, String[] keys, int depth, Object value) {
        if (depth == keys.length) {
            return value;
        }
        Map<String, Object> copy = node instanceof Map
                ? new TreeMap<>((Map<String, Object>) node) : new TreeMap<String, Object>();
        Object child = replaced(copy.get(keys[depth]), keys, depth + 1, value);
        if (child == null) {
            copy.remove(keys[depth]);
        } else {
            copy.put(keys[depth], child);
        }
        return copy.isEmpty() ? null : copy;
    }

    void register(Registration registration) {
        mRegistrations.add(registration);
        postDelivery();
    }

    void unregister(Object listener) {
        for (Registration registration : new ArrayList<>(mRegistrations)) {
            if (registration.mValueListener == listener || registration.mChildListener == listener) {
                mRegistrations.remove(registration);
            }
        }
    }

    /** One added listener and what it was last told. */
    static final class Registration {
        private static final Object NOTHING_YET = new Object();

        private final Query mQuery;
        final ValueEventListener mValueListener;
        final ChildEventListener mChildListener;
        private final boolean mSingle;
        private Object mDelivered = NOTHING_YET;

        Registration(Query query, ValueEventListener valueListener, ChildEventListener childListener, boolean single) {
            mQuery = query;
            mValueListener = valueListener;
            mChildListener = childListener;
            mSingle = single;
        }

        /** Calls the listener if what it watches changed since its last callback (or never came). */
        @SuppressWarnings("unchecked")
        void deliver() {
            Object now = mValueListener != null ? mQuery.value() : mQuery.children();
            if (mDelivered != NOTHING_YET && Objects.equals(mDelivered, now)) {
                return;
            }
            Object before = mDelivered;
            mDelivered = now;
            if (mSingle) {
                mQuery.mDatabase.mRegistrations.remove(this);
            }
            if (mValueListener != null) {
                mValueListener.onDataChange(new DataSnapshot(mQuery.ref(), now));
            } else {
                deliverChildren(before == NOTHING_YET ? new TreeMap<String, Object>() : (Map<?, ?>) before,
                        (Map<String, Object>) now);
            }
        }

        /** Child events that turn the listener's last list into the new one, step by step. */
        private void deliverChildren(Map<?, ?> before, Map<String, Object> after) {
            List<Object> order = new ArrayList<Object>(before.keySet());
            for (Object key : before.keySet()) {
                if (!after.containsKey(key)) {
                    order.remove(key);
                    mChildListener.onChildRemoved(snapshot((String) key, before.get(key)));
                }
            }
            String previous = null;
            int index = 0;
            for (Map.Entry<String, Object> entry : after.entrySet()) {
                String key = entry.getKey();
                DataSnapshot snapshot = snapshot(key, entry.getValue());
                if (!before.containsKey(key)) {
                    order.add(index, key);
                    mChildListener.onChildAdded(snapshot, previous);
                } else {
                    if (!order.get(index).equals(key)) {
                        order.remove(key);
                        order.add(index, key);
                        mChildListener.onChildMoved(snapshot, previous);
                    }
                    if (!Objects.equals(before.get(key), entry.getValue())) {
                        mChildListener.onChildChanged(snapshot, previous);
                    }
                }
                previous = key;
                index++;
            }
        }

        private DataSnapshot snapshot(String key, Object value) {
            return new DataSnapshot(mQuery.ref().child(key), value);
        }
    }
}
