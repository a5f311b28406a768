// Stand-in for Cloud Firestore's DocumentReference (see FirebaseFirestore): set replaces the document, update
// changes fields of an existing one (FieldValue.increment adds to a number), get reads a copy.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore db;
    private final String path;

    DocumentReference(FirebaseFirestore db, String path) {
        this.db = db;
        this.path = path;
    }

    @SuppressWarnings("unchecked")
    public Task<Void> set(Object data) {
        synchronized (db) {
            db.documents.put(path, new HashMap<>((Map<String, Object>) data));
        }
        return Tasks.forResult(null);
    }

    public Task<Void> update(String field, Object value, Object... moreFieldsAndValues) {
        synchronized (db) {
            Map<String, Object> doc = db.documents.get(path);
            if (doc == null)
                return Tasks.forException(new Exception("NOT_FOUND: No document to update: " + path));
            put(doc, field, value);
            for (int n = 0; n + 1 < moreFieldsAndValues.length; n += 2)
                put(doc, (String) moreFieldsAndValues[n], moreFieldsAndValues[n + 1]);
        }
        return Tasks.forResult(null);
    }

    public Task<DocumentSnapshot> get() {
        synchronized (db) {
            Map<String, Object> doc = db.documents.get(path);
            return Tasks.forResult(new DocumentSnapshot(doc == null ? null : new HashMap<>(doc)));
        }
    }

    private static void put(Map<String, Object> doc, String field, Object value) {
        if (value instanceof FieldValue) {
            Object old = doc.get(field);
            long base = old instanceof Number ? ((Number) old).longValue() : 0L;
            value = base + ((FieldValue) value).increment;
        }
        doc.put(field, value);
    }
}
