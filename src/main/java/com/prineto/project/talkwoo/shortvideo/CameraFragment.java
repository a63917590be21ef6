/*
 * Records a short video with the legacy Camera API and MediaRecorder, showing the live preview
 * inside camera_preview. A progress bar doubles as the record button, and an animator fills it in
 * milliseconds over maxDurationMs. Opening the camera picks the device matching cameraFacing, sets
 * its orientation, and fills the shared profile and parameters that prepareRecorder later reads.
 * Recording is prepared and started in a background task. Stopping passes the saved file path to
 * the host activity through RecordingListener, then reopens the camera for a fresh preview.
 * onCreate must read maxDurationMs before onCreateView sizes the progress bar and animator from
 * it.
 */
package com.prineto.project.talkwoo.shortvideo;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import app.camera.CameraTextureView;
import app.common.MediaFileUtil;

import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.util.CameraUtils;
import com.prineto.project.talkwoo.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class CameraFragment extends Fragment implements MediaRecorder.OnInfoListener {
  public final static String ARG_MAX_DURATION_MS = "maxDurationMs";
  public Unbinder unbinder;
  @BindView(R.id.camera_preview) public FrameLayout camera_preview;
  @BindView(R.id.pb_record_video) public ProgressBar pb_record_video;
  @BindView(R.id.iv_stop) public ImageView iv_stop;
  @BindView(R.id.iv_switch_camera) public ImageView iv_switch_camera;

  public Handler handler;
  public Camera camera;
  public CamcorderProfile profile;
  public Camera.Parameters parameters;
  public MediaRecorder recorder;
  public RecordingListener listener;
  /**
   * Set by startRecording and cleared by stopRecording or onStop; it decides whether a tap starts
   * or stops recording and whether Back stops recording or finishes the activity.
   */
  public boolean recording;
  public File outputFile;
  /**
   * Written by configureDisplayOrientation and passed to the recorder as its orientation hint; for
   * front cameras it differs from the preview's display orientation.
   */
  public int recordOrientation;
  /**
   * Set to -1 when no camera faces cameraFacing, and openCamera then leaves camera null.
   */
  public int cameraId;
  /**
   * Starts at 0, the back-facing value, so the front-facing request in onCreateView is not dropped
   * by setCameraFacing's same-value check.
   */
  public int cameraFacing;
  public ObjectAnimator progressAnimator;
  /**
   * Stays 0 when no argument was given; it is the recorder's time limit, the progress bar's max
   * and the animator's length.
   */
  public int maxDurationMs;
  /**
   * Posted 500 ms after the camera opens and removed in onStop and onDestroyView.
   */
  public Runnable focusRunnable = () -> applyContinuousFocus();

  /**
   * The limit is stored in the arguments Bundle, so it is still there when the system re-creates
   * the fragment.
   */
  public static CameraFragment newInstance(int maxDurationMs) {
    CameraFragment fragment = new CameraFragment();
    Bundle args = new Bundle();
    args.putInt(ARG_MAX_DURATION_MS, maxDurationMs);
    fragment.setArguments(args);
    return fragment;
  }

  @Nullable @Override public View onCreateView(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.short_video_camera_fragment, container, false);
    unbinder = ButterKnife.bind(this, view);

    // A no-argument Handler uses the looper of the creating thread, here the main thread, so
    // focusRunnable runs there.
    handler = new Handler();
    // No camera is open yet, so this only stores the facing; onStart does the actual open.
    setCameraFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);

    pb_record_video.setMax(maxDurationMs);
    // Progress runs from 0 to maxDurationMs over maxDurationMs milliseconds, so the bar's value
    // equals elapsed recording time in ms; stopRecording's 2000 check depends on this.
    progressAnimator = ObjectAnimator.ofInt(pb_record_video, "progress", 0, maxDurationMs);
    progressAnimator.setDuration(maxDurationMs);
    progressAnimator.setInterpolator(new LinearInterpolator());
    return view;
  }

  @Override public void onAttach(Activity activity) {
    super.onAttach(activity);
    // The host activity must implement RecordingListener, or this cast throws ClassCastException.
    listener = (RecordingListener) activity;
  }

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      maxDurationMs = getArguments().getInt(ARG_MAX_DURATION_MS);
    }

    // Tying the callback to this fragment's lifecycle means it handles Back only while the
    // fragment is started.
    requireActivity().getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
      @Override public void handleOnBackPressed() {
        onBackPressed();
      }
    });
  }

  @Override public void onStart() {
    super.onStart();
    // With no camera, nothing opens and startRecording returns early because camera stays null.
    if (CameraUtils.hasCamera(requireActivity())) {
      openCamera();
    }
  }

  /**
   * Called when the limits set in prepareRecorder are reached; stopping here saves the file the
   * same way a tap would.
   */
  @Override public void onInfo(MediaRecorder mr, int what, int extra) {
    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED ||
        (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED)) {
      stopRecording();
    }
  }

  @OnClick(R.id.pb_record_video) public void onRecordClick() {
    LogUtil.d("ShortVideo", String.format("is recording: %b", recording));
    if (recording) {
      stopRecording();
    } else {
      startRecording();
    }
  }

  @Override public void onStop() {
    super.onStop();
    // The pending focus call is removed first so it cannot reach a released camera. The recorder
    // is released before the camera because releaseRecorder calls camera.lock.
    handler.removeCallbacks(focusRunnable);
    releaseRecorder();
    releaseCamera();
    recording = false;
    resetRecordingUi();
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    unbinder.unbind();
    handler.removeCallbacks(focusRunnable);
  }

  public void onBackPressed() {
    if (recording) {
      stopRecording();
    } else {
      requireActivity().finish();
    }
  }

  /**
   * Releases any open camera and opens the one matching cameraFacing. It then takes the supported
   * size closest to 720x480 and puts it into a 720p profile with H.264 video. It also schedules
   * the focus change and swaps in a new preview view.
   */
  public void openCamera() {
    if (camera != null) {
      releaseCamera();
    }

    chooseCameraId();
    if (cameraId == -1) {
      return;
    }
    camera = Camera.open(cameraId);
    configureDisplayOrientation();

    parameters = camera.getParameters();
    // getSupportedVideoSizes returns null when the device has no separate video sizes, so preview
    // sizes are used instead.
    List<Camera.Size> previewSizes = parameters.getSupportedVideoSizes() != null
        ? parameters.getSupportedVideoSizes()
        : parameters.getSupportedPreviewSizes();
    Camera.Size closestVideoSize =
        CameraUtils.findClosestSize(previewSizes, 720, 480);
    LogUtil.d("ShortVideo", closestVideoSize.width + "x" + closestVideoSize.height);
    // Only frame size and codec are overridden; the other settings, such as bitrates and audio,
    // come from the 720p profile.
    profile = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
    profile.videoFrameWidth = closestVideoSize.width;
    profile.videoFrameHeight = closestVideoSize.height;
    profile.videoCodec = MediaRecorder.VideoEncoder.H264;

    LogUtil.d("ShortVideo", "Using preview size: " + parameters.getPreviewSize().width + "x"
        + parameters.getPreviewSize().height);
    LogUtil.d("ShortVideo", "Using video size: " + closestVideoSize.width + "x"
        + closestVideoSize.height);

    handler.postDelayed(focusRunnable, 500);

    Camera.Size previewSize = parameters.getPreviewSize();
    CameraTextureView cameraTextureView = new CameraTextureView(requireActivity(), camera, previewSize.height,
        previewSize.width);
    // Clearing first stops a reopen after a switch or stop from stacking a second preview on the
    // old one.
    camera_preview.removeAllViews();
    camera_preview.addView(cameraTextureView);
  }

  public void releaseCamera() {
    if (camera != null) {
      camera.release();
      camera = null;
    }
  }

  /**
   * The reset and release free the recorder. Locking then takes the camera back from the recorder
   * after prepareRecorder unlocked it, so a camera must still be open whenever a recorder exists.
   */
  public final void releaseRecorder() {
    if (recorder != null) {
      recorder.reset();
      recorder.release();
      recorder = null;

      camera.lock();
    }
  }

  /**
   * Continuous video focus is set only when the camera lists it; otherwise the current parameters
   * are written back unchanged.
   */
  private void applyContinuousFocus() {
    if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
      parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
    }
    camera.setParameters(parameters);
  }

  public final void resetRecordingUi() {
    iv_stop.setVisibility(View.GONE);
    iv_switch_camera.setVisibility(View.VISIBLE);
    // Rewinding sets the bar's progress to 0 first, because cancel alone leaves the value where
    // the animation stopped.
    progressAnimator.setCurrentPlayTime(0);
    progressAnimator.cancel();
  }

  /**
   * Takes the first camera whose facing matches, using the shared cameraInfo as scratch space.
   */
  public final void chooseCameraId() {
    int numberOfCameras = Camera.getNumberOfCameras();
    for (int i = 0; i < numberOfCameras; i++) {
      Camera.getCameraInfo(i, cameraInfo);
      if (cameraInfo.facing == cameraFacing) {
        cameraId = i;
        return;
      }
    }
    cameraId = -1;
  }

  /**
   * Example: a front camera with sensor orientation 270 on a display at rotation 0 gives
   * recordOrientation (270+0)%360 = 270 and displayOrientation (360-270)%360 = 90. A back camera
   * with sensor 90 gives (90-0+360)%360 = 90 for both. The front preview is mirrored, which is why
   * its display value is the complement.
   */
  public final void configureDisplayOrientation() {
    Camera.getCameraInfo(cameraId, cameraInfo);

    WindowManager windowManager = requireActivity().getWindowManager();
    Display display = windowManager.getDefaultDisplay();

    int rotation = display.getRotation();
    LogUtil.d("ShortVideo", "Rotation: " + rotation);
    // Any rotation value not listed below leaves degrees at 0.
    int degrees = 0;
    switch (rotation) {
      case Surface.ROTATION_0:
        degrees = 0;
        break;
      case Surface.ROTATION_90:
        degrees = 90;
        break;
      case Surface.ROTATION_180:
        degrees = 180;
        break;
      case Surface.ROTATION_270:
        degrees = 270;
        break;
    }

    int displayOrientation;
    if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
      recordOrientation = (cameraInfo.orientation + degrees) % 360;
      displayOrientation = (360 - recordOrientation) % 360;
    } else {
      displayOrientation = (cameraInfo.orientation - degrees + 360) % 360;
      recordOrientation = displayOrientation;
    }

    camera.setDisplayOrientation(displayOrientation);
    LogUtil.d("ShortVideo", "set Display Orientation: " + displayOrientation);
  }

  /**
   * Releasing first makes camera null, so setCameraFacing only stores the new facing and the
   * explicit openCamera does the reopen.
   */
  @OnClick(R.id.iv_switch_camera) public void switchCamera() {
    releaseCamera();
    setCameraFacing(
        cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT ? Camera.CameraInfo.CAMERA_FACING_BACK
            : Camera.CameraInfo.CAMERA_FACING_FRONT);
    openCamera();
  }

  /**
   * Passing the current facing does nothing; a new facing reopens the camera only if one is
   * already open.
   */
  public void setCameraFacing(int facing) {
    if (this.cameraFacing == facing) {
      return;
    }

    this.cameraFacing = facing;
    if (camera != null) {
      releaseCamera();
      openCamera();
    }
  }

  /**
   * Steps follow MediaRecorder's required order: the camera is unlocked before setCamera, sources
   * are set before setProfile, and the output file and limits before prepare. This runs on
   * MediaPrepareTask's background thread and returns false when no file can be created or prepare
   * fails.
   */
  public final boolean prepareRecorder() {
    recorder = new MediaRecorder();
    recorder.setOnInfoListener(this);
    recorder.setOrientationHint(recordOrientation);
    camera.stopPreview();
    camera.unlock();

    recorder.setCamera(camera);

    recorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
    recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

    profile.fileFormat = MediaRecorder.OutputFormat.MPEG_4;
    recorder.setProfile(profile);

    // On a false return the recorder is still set, and doInBackground releases it.
    outputFile = MediaFileUtil.createTempImageFile(".mp4", MediaFileUtil.getUploadDir(requireContext()));
    if (outputFile == null) {
      return false;
    }
    recorder.setOutputFile(outputFile.getPath());
    recorder.setMaxDuration(maxDurationMs);
    // 100 * 1024 * 1024 = 104,857,600 bytes; reaching it fires onInfo, which stops the recording.
    recorder.setMaxFileSize(100 * 1024 * 1024L); // 100 MiB

    try {
      recorder.prepare();
    } catch (IOException e) {
      e.printStackTrace();
      // Releasing here leaves recorder null, so the caller's second releaseRecorder does nothing.
      releaseRecorder();
      return false;
    }

    return true;
  }

  public final void startRecording() {
    // No camera is open when none faces the chosen way; prepareRecorder would fail on it.
    if (camera == null) {
      return;
    }
    recording = true;
    iv_stop.setVisibility(View.VISIBLE);
    iv_switch_camera.setVisibility(View.GONE);
    LogUtil.d("ShortVideo", "----開始錄影----");
    // Preparing and starting the recorder run off the main thread; the UI already shows the stop
    // state.
    new MediaPrepareTask().execute(null, null, null);
  }

  /**
   * Taps are ignored until the bar passes 2000 ms. For example, a tap at 1,500 ms does nothing and
   * recording goes on. After stopping, the camera is released and reopened so the preview
   * restarts.
   */
  public final void stopRecording() {
    if (pb_record_video.getProgress() <= 2000) {
      return;
    }
    recording = false;
    resetRecordingUi();
    try {
      recorder.stop();
      LogUtil.d("ShortVideo", "停止錄影，儲存位置：" + outputFile.getAbsolutePath());
      listener.onRecordingSaved(outputFile.getAbsolutePath());
    } catch (Throwable e) {
      LogUtil.e("ShortVideo", "RuntimeException: stop() is called immediately after start()");
      //noinspection ResultOfMethodCallIgnored
      outputFile.delete();
    }

    releaseRecorder();
    camera.lock();
    releaseCamera();
    openCamera();
  }

  /**
   * doInBackground prepares and starts the recorder off the main thread. onPostExecute runs on the
   * main thread, finishing the activity on failure and starting the progress animator.
   */
  public class MediaPrepareTask extends AsyncTask<Void, Void, Boolean> {
    @Override public Boolean doInBackground(Void... voids) {
      if (prepareRecorder()) {
        recorder.start();
        return true;
      } else {
        releaseRecorder();
        return false;
      }
    }

    @Override public void onPostExecute(Boolean result) {
      if (result == false) {
        requireActivity().finish();
      }
      // The animator starts only after recorder.start has returned, so the bar tracks actual
      // recording time.
      progressAnimator.start();
    }
  }

  public interface RecordingListener {
    void onRecordingSaved(String path);
  }

  /**
   * Shared by chooseCameraId and configureDisplayOrientation; it holds whichever camera was
   * queried last.
   */
  public final Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
}
