/*
 * Routes an incoming Firebase Dynamic Link to a screen. Without the stored login flag it opens
 * StartActivity. Otherwise it fetches the link asynchronously, and handleDynamicLink opens either
 * MainActivity or a ProfileActivity stacked on MainActivity, based on the link's user_id and
 * gender parameters. Each path that opens a screen also finishes this activity.
 */
package com.prineto.project.talkwoo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import app.common.PrefsHelper;

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.orhanobut.logger.Logger;
import com.prineto.project.talkwoo.main.MainActivity;
import com.prineto.project.talkwoo.profile.ProfileActivity;
import com.prineto.project.talkwoo.start.StartActivity;

public class DynamicLinkActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deep_link_activity);

        if (!((boolean) PrefsHelper.get(this, "is_login", false))) {
            openStartActivity();
        } else {
            fetchDynamicLink();
        }
    }

    private void handleDynamicLink(PendingDynamicLinkData pendingDynamicLinkData) {
        Uri deepLink = null;
        // A null result means the intent carried no dynamic link, which leads to MainActivity like
        // a link without parameters.
        if (pendingDynamicLinkData != null) {
            deepLink = pendingDynamicLinkData.getLink();
        }
        if (deepLink == null) {
            Logger.w("getDynamicLink: no link found");
            openMainActivity();
        } else {
            String user_id = deepLink.getQueryParameter("user_id");
            String gender = deepLink.getQueryParameter("gender");

            Logger.d(deepLink);

            if (TextUtils.isEmpty(user_id) || TextUtils.isEmpty(gender)) {
                openMainActivity();
                return;
            }

            int myGender = (int) PrefsHelper.get(this, "gender_int", -1);
            // Any value other than "male" maps to 0. The stored gender_int defaults to -1, which
            // matches neither, so a user without a stored gender always gets the profile page.
            // Example: gender=female gives 0, and a stored 1 differs, so the profile opens.
            int gender2nd = gender.equals("male") ?
                    1 : 0;

            String user_id2nd = (String) PrefsHelper.get(this, "user_id", "");

            // 同性別且不是自己時開 Main，否則開該用戶的個人頁
            if (gender2nd != myGender || user_id.equals(user_id2nd)) {
                Intent mainActivity = new Intent(this, MainActivity.class);
                Intent profileActivity = new Intent(this, ProfileActivity.class);
                profileActivity.putExtra("user_id", user_id);
                // Starting both intents at once puts MainActivity beneath the profile, so Back
                // from the profile lands on Main.
                startActivities(new Intent[]{mainActivity, profileActivity});

                finish();
            } else {
                openMainActivity();
            }
        }
    }

    public final void openStartActivity() {
        Intent intent = new Intent(this, StartActivity.class);

        // Clearing the task leaves StartActivity as the only activity, so Back cannot return to
        // earlier screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * 開 Main
     */
    public final void openMainActivity() {
        Intent mainActivity = new Intent(this, MainActivity.class);
        startActivity( mainActivity);
        finish();
    }

    public final void fetchDynamicLink() {
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(this, pendingDynamicLinkData -> handleDynamicLink(pendingDynamicLinkData))
                .addOnFailureListener(this, e -> Logger.w("getDynamicLink:onFailure", e));
    }

}
