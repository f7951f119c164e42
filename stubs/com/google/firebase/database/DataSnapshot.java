/*
 * Stand-in for com.google.firebase.database.DataSnapshot of the Realtime Database (see
 * FirebaseDatabase): an unchanging copy of one node of the in-memory tree.
 */
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;

public class DataSnapshot {

    private final DatabaseReference mRef;
    private final Object mValue;

    DataSnapshot(DatabaseReference ref, Object value) {
        mRef = ref;
        mValue = value;
    }

    public String getKey() {
        return mRef.getKey();
    }

    public DatabaseReference getRef() {
        return mRef;
    }

    /** A String, Long, Double, Boolean, a Map of them, or null where nothing is stored. */
    public Object getValue() {
        return mValue instanceof Map ? Collections.unmodifiableMap((Map<?, ?>) mValue) : mValue;
    }

    /**
     * The stored value itself when it is of that type; otherwise a model made with its
     * no-argument constructor, each stored child set on the field of the same name.
     */
    public <T> T getValue(Class<T> type) {
        if (mValue == null || type.isInstance(mValue)) {
            return type.cast(mValue);
        }
        if (!(mValue instanceof Map)) {
            throw new DatabaseException("Can't convert " + mValue.getClass().getName() + " to " + type.getName());
        }
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            T model = constructor.newInstance();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) mValue).entrySet()) {
                Field field;
                try {
                    field = type.getDeclaredField((String) entry.getKey());
                } catch (NoSuchFieldException e) {
                    continue; // a stored child that the model doesn't hold
                }
                field.setAccessible(true);
                field.set(model, entry.getValue());
            }
            return model;
        } catch (ReflectiveOperationException | IllegalArgumentException e) {
            throw new DatabaseException("Can't convert to " + type.getName() + ": " + e);
        }
    }

    public DataSnapshot child(String path) {
        return new DataSnapshot(mRef.child(path), FirebaseDatabase.at(mValue, path));
    }

    public boolean hasChild(String path) {
        return child(path).mValue != null;
    }

    public long getChildrenCount() {
        return mValue instanceof Map ? ((Map<?, ?>) mValue).size() : 0;
    }
}
