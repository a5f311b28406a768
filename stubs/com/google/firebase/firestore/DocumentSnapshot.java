// Stand-in for Cloud Firestore's DocumentSnapshot (see FirebaseFirestore): the fields read, or null if no document.
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {
    private final Map<String, Object> data;

    DocumentSnapshot(Map<String, Object> data) {
        this.data = data;
    }

    public Map<String, Object> getData() {
        return data;
    }
}
