/*
 * Stand-in for com.google.firebase.database.Query of the Realtime Database (see FirebaseDatabase):
 * orderByChild and equalTo over the in-memory tree, and the listeners on it.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {

    final FirebaseDatabase mDatabase;
    final String mPath;
    private final String mOrderBy;
    private final String mEqualTo;

    Query(FirebaseDatabase database, String path, String orderBy, String equalTo) {
        mDatabase = database;
        mPath = path;
        mOrderBy = orderBy;
        mEqualTo = equalTo;
    }

    public Query orderByChild(String key) {
        return new Query(mDatabase, mPath, key, mEqualTo);
    }

    public Query equalTo(String value) {
        return new Query(mDatabase, mPath, mOrderBy, value);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        mDatabase.register(new FirebaseDatabase.Registration(this, listener, null, false));
        return listener;
    }

    /** Calls the listener once, with what the query holds then, and drops it. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        mDatabase.register(new FirebaseDatabase.Registration(this, listener, null, true));
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        mDatabase.register(new FirebaseDatabase.Registration(this, null, listener, false));
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        mDatabase.unregister(listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        mDatabase.unregister(listener);
    }

    DatabaseReference ref() {
        return new DatabaseReference(mDatabase, mPath);
    }

    /** The children this query keeps: in key order, or by the orderByChild value, then key. */
    @SuppressWarnings("unchecked")
    Map<String, Object> children() {
        Map<String, Object> kept = new LinkedHashMap<>();
        Object node = mDatabase.read(mPath);
        if (!(node instanceof Map)) {
            return kept;
        }
        List<Map.Entry<String, Object>> entries = new ArrayList<>(((Map<String, Object>) node).entrySet());
        if (mOrderBy != null) {
            // A stable sort, so children with equal values stay in key order.
            Collections.sort(entries, new Comparator<Map.Entry<String, Object>>() {
                @Override
                public int compare(Map.Entry<String, Object> a, Map.Entry<String, Object> b) {
                    return compareValues(orderValue(a), orderValue(b));
                }
            });
        }
        for (Map.Entry<String, Object> entry : entries) {
            if (mEqualTo == null || mEqualTo.equals(orderValue(entry))) {
                kept.put(entry.getKey(), entry.getValue());
            }
        }
        return kept;
    }

    /** What a value listener sees: the node, or for an ordered query the children it keeps. */
    Object value() {
        if (mOrderBy == null) {
            return mDatabase.read(mPath);
        }
        Map<String, Object> children = children();
        return children.isEmpty() ? null : children;
    }

    private Object orderValue(Map.Entry<String, Object> entry) {
        return entry.getValue() instanceof Map ? ((Map<?, ?>) entry.getValue()).get(mOrderBy) : null;
    }

    /** The database's order: missing, then booleans, numbers, strings, and objects last. */
    private static int compareValues(Object a, Object b) {
        int byKind = Integer.compare(kind(a), kind(b));
        if (byKind != 0) {
            return byKind;
        }
        if (a instanceof Boolean) {
            return Boolean.compare((Boolean) a, (Boolean) b);
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return a instanceof String ? ((String) a).compareTo((String) b) : 0;
    }

    private static int kind(Object value) {
        return value == null ? 0 : value instanceof Boolean ? 1 : value instanceof Number ? 2
                : value instanceof String ? 3 : 4;
    }
}
