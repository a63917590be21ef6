/*
 * Hosts a ProfileFragment for the user id carried in the launching intent, and covers the screen
 * with a warning dialog that leads back to the call while the call service is flagged as running.
 * onCreate takes the id from an "angel_user_id" extra or else from "user_id", logs
 * push-notification opens, and adds the fragment to the content frame. onResume shows or dismisses
 * the one shared dialog according to CallService.isRunning, and the volume keys change call volume
 * through CallAudioManager.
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

public class MyProfileActivity extends AppCompatActivity {

    /**
     * Starts null, and null is not an instance of ProfileFragment, so onCreate adds a new fragment
     * whenever this is unset.
     */
    public Fragment fragment;
    public Unbinder unbinder;
    public MaterialDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setStatusBarColor(Color.TRANSPARENT);
        setContentView(R.layout.profile_activity);

        // The binder is kept so that onDestroy can release the bindings.
        unbinder = ButterKnife.bind(this);

        // This event is logged separately from the angel_user_id check below, so an intent
        // carrying both extras logs it twice.
        if(this.getIntent().getBooleanExtra("notify_click", false)){
            AppEventsLogger logger = AppEventsLogger.newLogger(this);
            logger.logEvent("mobile_opened_from_push_notification");
        }

        String userId = null;
        Bundle extras = getIntent().getExtras();
        // getExtras returns null when the intent has no extras, so the null check has to come
        // before containsKey; without the key, the id comes from "user_id" and may be null.
        if(extras != null && extras.containsKey("angel_user_id")){
            userId = getIntent().getExtras().getString("angel_user_id");

            AppEventsLogger logger = AppEventsLogger.newLogger(this);
            logger.logEvent("mobile_opened_from_push_notification");
        }else{
            userId = getIntent().getStringExtra("user_id");
        }

        if(!(fragment instanceof ProfileFragment)) {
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

        // The key is not consumed here: after the call volume is adjusted, the event still goes to
        // the default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The dialog comes back on every resume while the call service runs, and is taken down on
        // the first resume after it stops.
        if(CallService.isRunning){
            showCallWarning();
        }else{
            if(dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Once built, the dialog is reused, so repeated resumes show one dialog and do not stack new
     * ones.
     */
    public final void showCallWarning(){
        if(dialog != null) {
            dialog.show();
        }else{
            dialog = new MaterialDialog.Builder(this)
                    .content(R.string.on_call_warning)
                    .cancelable(false)
                    .positiveText(R.string.dialog_positive)
                    .onPositive((dialog, action) -> startCallActivity(dialog, action))
                    .show();
        }
    }

    /**
     * Both parameters are unused; the dialog tap only opens the call screen.
     */
    private void startCallActivity(MaterialDialog dialog, DialogAction which){
        Intent intent = new Intent(this, WebRtcCallActivity.class);
        startActivity(intent);
    }
}
