/*
 * Runs the short-video flow in one full-screen activity, swapping a recording fragment and a
 * playback fragment into the contentFrame container. On start with an empty container, it requests
 * camera permission; after that grant it requests audio permission, and after that grant it adds a
 * CameraFragment limited to maxDuration. As the listener for both fragments, it adds a
 * PlaybackFragment for a saved recording path and a fresh CameraFragment on reset. On submit it
 * returns the video URI to the caller under "EXTRA_URI" with RESULT_OK and finishes. A denied
 * permission shows a dialog whose negative action finishes the activity.
 */
package com.prineto.project.talkwoo.shortvideo;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.prineto.project.talkwoo.R;

import app.common.FragmentHelper;
import app.session.dialog.PermissionDialogs;

import java.util.Map;

public class ShortVideoActivity extends AppCompatActivity implements CameraFragment.RecordingListener, PlaybackFragment.PlaybackListener {
    /**
     * onCreate reads this from the "maxDuration" intent extra, with 10000 when the extra is
     * absent, and passes it unchanged to each new CameraFragment.
     */
    public int maxDuration;

    /**
     * Both launchers are registered in field initializers, so registration happens before the
     * activity is started, as the Activity Result API requires.
     */
    public ActivityResultLauncher<String[]> cameraPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
            map -> onCameraPermissionResult(map));

    public ActivityResultLauncher<String[]> audioPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
            map -> onAudioPermissionResult(map));

    private void onCameraPermissionResult(Map map) {
        // The result maps each requested permission to whether it was granted, so any false value
        // means the permission was denied.
        if(map.containsValue(false))
            PermissionDialogs.showPermissionDialogWithNegative(
                    ShortVideoActivity.this,
                    getString(R.string.permission_camera_photo, "\u804a\u7aa9"),
                    null,
                    (dialog, action)->finishOnCameraDenied(dialog, action));
        else
            requestAudioPermission();
    }

    private void finishOnCameraDenied(MaterialDialog dialog, DialogAction action) {
        finish();
    }

    /**
     * The audio grant is the last step of the chain, so it opens the camera screen through the
     * same path as a reset.
     */
    private void onAudioPermissionResult(Map map) {
        if(map.containsValue(false))
            PermissionDialogs.showPermissionDialogWithNegative(
                    ShortVideoActivity.this,
                    getString(R.string.permission_movie_record, "\u804a\u7aa9"),
                    null,
                    (dialog, action)->finishOnAudioDenied(dialog, action));
        else
            onVideoReset();
    }

    private void finishOnAudioDenied(MaterialDialog dialog, DialogAction action) {
        finish();
    }

    public final void requestCameraPermission() {
        cameraPermissionLauncher.launch(new String[]{Manifest.permission.CAMERA});
    }

    public final void requestAudioPermission() {
        audioPermissionLauncher.launch(new String[]{Manifest.permission.RECORD_AUDIO});
    }

    @OnClick(R.id.iv_back)
    public void back() {
        onBackPressed();
    }

    @Override
    public void onVideoSubmitted(Uri uri) {
        Intent intent = new Intent();
        intent.putExtra("EXTRA_URI", uri);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onVideoReset() {
        // Each call adds a new CameraFragment instance rather than reusing one, so the camera
        // screen starts a new recording.
        FragmentHelper.addFragmentWithAnimation(getSupportFragmentManager(), CameraFragment.newInstance(maxDuration), R.id.contentFrame);
    }

    @Override
    public void onRecordingSaved(String filePath) {
        FragmentHelper.addFragmentWithAnimation(getSupportFragmentManager(), PlaybackFragment.newInstance(filePath), R.id.contentFrame);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // full screen, kept on and shown over the lock screen
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        setContentView(R.layout.short_video_activity);
        ButterKnife.bind(this);

        maxDuration = getIntent().getIntExtra("maxDuration", 10000);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs the permission chain only while no fragment is shown yet, so returning to the
        // foreground keeps the current screen.
        if (getSupportFragmentManager().findFragmentById(R.id.contentFrame) == null)
            requestCameraPermission();
    }
}
