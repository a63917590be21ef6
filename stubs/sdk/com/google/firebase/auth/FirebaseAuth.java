/*
 * Stand-in for Firebase Authentication (the service can't be had here): nobody is ever signed in,
 * since sign-in through FirebaseUI never succeeds here.
 */
package com.google.firebase.auth;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return null;
    }
}
