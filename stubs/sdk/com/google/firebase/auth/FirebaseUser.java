/*
 * Stand-in for Firebase Authentication's signed-in user (the service can't be had here): no
 * instance is ever handed out.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

public abstract class FirebaseUser {
    public abstract Task<GetTokenResult> getIdToken(boolean forceRefresh);
}
