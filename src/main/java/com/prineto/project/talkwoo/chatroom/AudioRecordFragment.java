/*
 * Records a short voice clip while the record button is held, then asks whether to send it.
 * Pressing starts the recorder into a new .aac file and starts an 11-second countdown. Releasing
 * the button, or the recorder reporting its maximum duration, stops both and runs the countdown's
 * finish check by hand. That check either opens a send-confirm dialog or deletes the file as too
 * short. Messages go through a ViewModel shared with the host activity and come back as toasts,
 * and a confirmed file is handed to the same ViewModel for posting.
 */
package com.prineto.project.talkwoo.chatroom;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnTouch;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.util.LogUtil;

import app.common.MediaFileUtil;
import app.media.ui.AudioRecorder;
import app.media.ui.UploadViewModel;

import java.io.File;
import java.util.Locale;

public class AudioRecordFragment extends Fragment implements AudioRecorder.MaxDurationListener,
    AudioRecorder.RecorderErrorListener {

  @BindView(R.id.tv_count_down_timer) public TextView tv_count_down_timer;
  @BindView(R.id.ib_recorder) public ImageButton ib_recorder;
  @BindView(R.id.gp_record_time) public Group gp_record_time;

  public File recordFile;

  public AudioRecorder recorder;
  /**
   * Holds the milliseconds left on the countdown at its last tick, not the time recorded.
   * showSendConfirmDialog and onDestroyView reset it to 0.
   */
  public long recordDuration;

  public UploadViewModel viewModel;

  public AudioRecordFragment() {
    recorder = new AudioRecorder();
  }

  /**
   * Counts down 11 s in 1 s steps. stopRecording also calls onFinish directly, so onFinish is the
   * one place where a stopped recording is accepted or discarded.
   */
  public CountDownTimer countDownTimer = new CountDownTimer(11000, 1000) {
    @Override
    public void onFinish() {
      // Example: releasing about 4 s after pressing leaves roughly 7000 ms, which is at most 8000,
      // so the dialog opens. Releasing after 1 s leaves roughly 10000 ms, so the file is deleted.
      // A value of 0 also counts as too short.
      if (recordDuration != 0 && recordDuration <= 8000) {
        // 錄音成功
        showSendConfirmDialog();
      } else {
        viewModel.postMessage("錄製時間過短");
        deleteRecordFile();
      }
    }

    @Override
    public void onTick(long millisUntilFinished) {
      recordDuration = millisUntilFinished;
      // Integer division truncates, so 9999 ms shows as 00:09.
      long secondsUntilFinished = millisUntilFinished / 1000;
      tv_count_down_timer.setText(
          String.format(Locale.getDefault(), "00:%02d", secondsUntilFinished));
    }
  };

  private void showToast(String message) {
    Toast.makeText(requireActivity(), message, Toast.LENGTH_SHORT).show();
  }

  private void onSendConfirmed(MaterialDialog dialog, DialogAction dialogAction) {
    // 發送邏輯
    viewModel.postFile(recordFile);
  }

  private void onSendCancelled(MaterialDialog dialog, DialogAction dialogAction) {
    deleteRecordFile();
  }

  @Override public void onError(String message) {
  }

  /**
   * Clears the pressed state first, so the later ACTION_UP is skipped by onRecordPress and
   * recording is not stopped twice. The stop then still passes through the countdown's finish
   * check.
   */
  @Override
  public void onMaxDurationReached() {
    // 停止錄音
    ib_recorder.setPressed(false);
    tv_count_down_timer.setText("00:00");
    viewModel.postMessage("錄製時間過長");

    stopRecording();
  }

  public final void deleteRecordFile() {
    if (recordFile != null) {
      // The delete result is ignored. Nulling the field makes later calls do nothing.
      recordFile.delete();
      recordFile = null;
    }
  }

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Registering this fragment lets the recorder call back onMaxDurationReached and onError.
    recorder.setInfoListener(this);
    recorder.setErrorListener(this);
  }

  @Override public void onDestroyView() {
    // Ends a recording still in progress without offering it for sending.
    if (ib_recorder != null && ib_recorder.isPressed() && recordFile != null) {
      ib_recorder.setPressed(false);
      countDownTimer.cancel();
      recorder.stopRecording();
      recordDuration = 0;
      deleteRecordFile();
    }
    super.onDestroyView();
  }

  @Nullable @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.audio_record_fragment, container, false);
  }

  @OnTouch(R.id.ib_recorder) public boolean onRecordPress(View view, MotionEvent event) {
    // Actions are compared exactly, so move, cancel and any other action fall through and only
    // return true.
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      LogUtil.d("按下錄音按鈕");
      ib_recorder.setPressed(true);
      startRecording();
    } else if (MotionEvent.ACTION_UP == event.getAction()) {
      // Skips a release whose press was already cleared, as onMaxDurationReached does, so
      // stopRecording runs once per recording.
      if (!view.isPressed()) {
        return true;
      }
      LogUtil.d("釋放錄音按鈕");
      ib_recorder.setPressed(false);
      stopRecording();
    }
    // Returning true consumes every event, which keeps ACTION_UP arriving after ACTION_DOWN.
    return true;
  }

  @Override public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    ButterKnife.bind(this, view);

    // The ViewModel is scoped to the activity, so components of the same activity share this
    // instance. Observing with the view lifecycle owner stops toasts once the view is destroyed.
    viewModel = new ViewModelProvider(requireActivity()).get(UploadViewModel.class);
    viewModel.getMessageLiveData().observe(getViewLifecycleOwner(), this::showToast);
  }

  public final void showSendConfirmDialog() {

    new MaterialDialog.Builder(requireActivity()).content("確定傳送嗎？")
        .positiveText(R.string.dialog_positive)
        .negativeText(R.string.dialog_negative)
        .onPositive(this::onSendConfirmed)
        .onNegative(this::onSendCancelled)
        .show();

    // The dialog does not block, so this reset runs right after the dialog appears, before the
    // user answers.
    recordDuration = 0;
  }

  public final void startRecording() {
    LogUtil.d("開始錄音");
    recordFile =
        MediaFileUtil.createTempImageFile(".aac", MediaFileUtil.getUploadDir(requireContext()));
    // Without a file, neither the recorder nor the countdown starts.
    if (recordFile == null) {
      LogUtil.e("outputFile is null");
      return;
    }

    recorder.startRecording(recordFile.getPath());

    gp_record_time.setVisibility(View.VISIBLE);
    countDownTimer.start();
  }

  public final void stopRecording() {
    LogUtil.d("結束錄音");
    recorder.stopRecording();
    gp_record_time.setVisibility(View.GONE);
    countDownTimer.cancel();

    // Calling onFinish right after cancel makes the release decide at once, using the last tick's
    // recordDuration, instead of waiting for the timer to run out.
    countDownTimer.onFinish();
  }
}
