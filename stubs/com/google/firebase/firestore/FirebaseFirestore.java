// Stand-in for Cloud Firestore (not served, no server here): a small document store kept in memory for the
// process; set/update/get answer through completed gms Tasks, as the server's replies would.
package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.Map;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;
    final Map<String, Map<String, Object>> documents = new HashMap<>();

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) instance = new FirebaseFirestore();
        return instance;
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(this, path);
    }
}
