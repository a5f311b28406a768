// Stand-in for Firebase Authentication's AuthResult (see FirebaseAuth): the outcome of a sign-in or sign-up.
package com.google.firebase.auth;

public interface AuthResult {
}
