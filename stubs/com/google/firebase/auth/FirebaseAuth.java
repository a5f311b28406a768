// Stand-in for Firebase Authentication (not served, no server here): e-mail/password accounts kept in memory
// for the process; a failed call ends its task with an exception whose cause is a FirebaseAuthException.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseAuth {
    private static FirebaseAuth instance;
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, FirebaseUser> users = new HashMap<>();
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (users.containsKey(email))
            return failed("ERROR_EMAIL_ALREADY_IN_USE", "The email address is already in use by another account.");
        if (password == null || password.length() < 6)
            return failed("ERROR_WEAK_PASSWORD", "The given password is invalid.");
        passwords.put(email, password);
        users.put(email, new FirebaseUser("u" + Integer.toHexString(email.hashCode()) + users.size()));
        return signedIn(email);
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        if (!users.containsKey(email))
            return failed("ERROR_USER_NOT_FOUND", "There is no user record corresponding to this identifier.");
        if (!passwords.get(email).equals(password))
            return failed("ERROR_WRONG_PASSWORD", "The password is invalid.");
        return signedIn(email);
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    private Task<AuthResult> signedIn(String email) {
        currentUser = users.get(email);
        return Tasks.forResult(new AuthResult() { });
    }

    private static Task<AuthResult> failed(String code, String message) {
        return Tasks.forException(new Exception(message, new FirebaseAuthException(code, message)));
    }
}
