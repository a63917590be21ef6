/*
 * Stand-in for FirebaseUI Auth's sign-in result (the service can't be had here): no sign-in
 * activity answers, so a result without extras is a cancelled sign-in (null), and any other result
 * is a failure with an unknown error (code 0).
 */
package com.firebase.ui.auth;

import android.content.Intent;

public class IdpResponse {
    private final FirebaseUiException error;

    private IdpResponse(FirebaseUiException error) {
        this.error = error;
    }

    public static IdpResponse fromResultIntent(Intent resultIntent) {
        if (resultIntent == null || resultIntent.getExtras() == null) {
            return null;
        }
        return new IdpResponse(new FirebaseUiException(0));
    }

    public FirebaseUiException getError() {
        return error;
    }
}
