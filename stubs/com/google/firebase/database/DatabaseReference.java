/*
 * Stand-in for com.google.firebase.database.DatabaseReference of the Realtime Database (see
 * FirebaseDatabase): a path in the in-memory tree, with writes that complete on the main looper.
 */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, String path) {
        super(database, path, null, null);
    }

    public DatabaseReference child(String path) {
        return new DatabaseReference(mDatabase, String.join("/", segments(mPath + "/" + path)));
    }

    public DatabaseReference push() {
        return child(mDatabase.nextPushKey());
    }

    /** Strings, numbers, booleans and maps of them; null deletes. */
    public Task<Void> setValue(Object value) {
        Task<Void> task = new Task<>();
        mDatabase.write(mPath, stored(value));
        task.completeLater(true);
        return task;
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    /** The last part of the path; null at the root. */
    public String getKey() {
        return mPath.isEmpty() ? null : mPath.substring(mPath.lastIndexOf('/') + 1);
    }

    public void keepSynced(boolean keepSynced) {
        // The tree is local to this process: there is nothing to keep in sync.
    }

    static String[] segments(String path) {
        List<String> keys = new ArrayList<>();
        for (String key : path.split("/")) {
            if (!key.isEmpty()) {
                keys.add(key);
            }
        }
        return keys.toArray(new String[0]);
    }

    /** The value as the tree keeps it: whole numbers as Long, others as Double, maps in key order. */
    private static Object stored(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Map) {
            Map<String, Object> children = new TreeMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = stored(entry.getValue());
                if (child != null) {
                    children.put(String.valueOf(entry.getKey()), child);
                }
            }
            return children.isEmpty() ? null : children;
        }
        throw new DatabaseException("Failed to convert value of type " + value.getClass().getName());
    }
}
