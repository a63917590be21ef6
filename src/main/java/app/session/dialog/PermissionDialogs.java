/*
 * Shows a non-cancelable MaterialDialog asking the user to grant permissions, with allow and deny
 * buttons. When no positive callback is given, allow opens this app's system settings page. Deny
 * runs the given negative callback, or simply closes the dialog when that callback is null.
 */
package app.session.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.annotation.Nullable;

import com.afollestad.materialdialogs.MaterialDialog;
import com.prineto.project.talkwoo.R;

/**
 * Utils to 'ask user to grant permissions'.
 */
public final class PermissionDialogs {

    public static void showPermissionDialog(final Context context,
                                            String message,
                                            @Nullable MaterialDialog.SingleButtonCallback positiveCallback) {
        // Passes no negative callback, so deny only closes the dialog.
        showPermissionDialogWithNegative(context, message, positiveCallback, null);
    }

    public static void showPermissionDialogWithNegative(final Context context,
                                                        String message,
                                                        @Nullable MaterialDialog.SingleButtonCallback positiveCallback,
                                                        @Nullable MaterialDialog.SingleButtonCallback negativeCallback) {
        // Replacing the null parameter here means a caller can never get an allow button that does
        // nothing.
        if (positiveCallback == null) {
            // default callback is sending user to Settings to manually grant permissions.
            positiveCallback = (dialog, which) -> {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // A "package" URI holding the package name picks this app's details page.
                intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                // Needed because the context may not be an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            };
        }

        // cancelable(false) blocks Back and outside touches, so the user must choose a button.
        new MaterialDialog.Builder(context)
                .cancelable(false)
                .content(message)
                .positiveText(R.string.button_allow)
                .negativeText(R.string.button_deny)
                .onPositive(positiveCallback)
                .onNegative(negativeCallback)
                .show();
    }
}
