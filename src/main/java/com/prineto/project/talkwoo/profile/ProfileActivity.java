/*
 * Opens the profile of the user named in the launching intent and guards it with a warning while a
 * call is in progress. onCreate stores the id in userId, taken from "sender_user_id" when present
 * (a notification launch, which is logged) or else from "user_id", then adds a ProfileFragment
 * built from that id. Each time the screen returns, onResume checks CallService.isRunning and
 * shows or dismisses the single callWarningDialog, and the volume keys adjust call volume through
 * CallAudioManager.
 */
package com.prineto.project.talkwoo.profile;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.appevents.AppEventsLogger;
import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.call.CallService;
import com.prineto.project.talkwoo.call.WebRtcCallActivity;

import app.common.CallAudioManager;
import app.common.FragmentHelper;

public class ProfileActivity extends AppCompatActivity {

    public Fragment fragment;
    public Unbinder unbinder;
    public MaterialDialog callWarningDialog;
    /**
     * Set in onCreate. It is null when neither extra is present, and that null is passed on to
     * ProfileFragment.newInstance.
     */
    public String userId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setStatusBarColor(Color.TRANSPARENT);
        setContentView(R.layout.profile_activity);

        unbinder = ButterKnife.bind(this);

        // A launch that carries both "notify_click" and "sender_user_id" reaches logEvent twice in
        // this method.
        if(this.getIntent().getBooleanExtra("notify_click", false)){
            AppEventsLogger logger = AppEventsLogger.newLogger(this);
            logger.logEvent("mobile_opened_from_push_notification");
        }

        Bundle extras = getIntent().getExtras();
        if(extras != null && extras.containsKey("sender_user_id")){
            userId = getIntent().getExtras().getString("sender_user_id");

            AppEventsLogger logger = AppEventsLogger.newLogger(this);
            logger.logEvent("mobile_opened_from_push_notification");
        }else{
            userId = getIntent().getStringExtra("user_id");
        }

        // fragment is unset on a fresh onCreate, so this branch adds the fragment each time the
        // activity is created.
        if(fragment == null || !(fragment instanceof ProfileFragment)) {
            fragment = ProfileFragment.newInstance(userId);
            FragmentHelper.addFragmentWithAnimation(getSupportFragmentManager(), fragment, R.id.contentFrame);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                CallAudioManager.getInstance().increaseVolume();
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                CallAudioManager.getInstance().decreaseVolume();
                break;
        }

        // Returning super's result leaves the volume key to default handling after the call volume
        // has changed.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Because the dialog is built with cancelable(false), only its positive button closes it,
        // so each resume during a call brings it back.
        if(CallService.isRunning){
            showCallWarning();
        }else{
            if(callWarningDialog != null && callWarningDialog.isShowing()) {
                callWarningDialog.dismiss();
            }
        }
    }

    public final void showCallWarning(){
        // The first call builds and shows the dialog; later calls reshow the same instance.
        if(callWarningDialog != null) {
            callWarningDialog.show();
        }else{
            callWarningDialog = new MaterialDialog.Builder(this)
                    .content(R.string.on_call_warning)
                    .cancelable(false)
                    .positiveText(R.string.dialog_positive)
                    .onPositive((dialog, action) -> startCallActivity(dialog, action))
                    .show();
        }
    }

    private void startCallActivity(MaterialDialog dialog, DialogAction which){
        Intent intent = new Intent(this, WebRtcCallActivity.class);
        startActivity(intent);
    }
}
