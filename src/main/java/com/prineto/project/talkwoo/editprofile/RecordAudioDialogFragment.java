/*
 * Records a short microphone clip into a temporary file, lets the user play it back, and hands the
 * file to the parent fragment through RecordCallback. The progress bar is both the record/stop
 * button and, through an ObjectAnimator running from 0 to 20000 over 20000 ms, a count of the
 * elapsed recording milliseconds, which stopRecording reads to enforce a minimum length.
 * prepareRecorder must succeed before recorder.start, and releaseRecorder discards the recorder
 * after each stop and when the view is destroyed. The dialog owns the recorded file: it is deleted
 * before every new recording and again in onDestroyView, so the callback has to use or copy it
 * before then.
 */
package com.prineto.project.talkwoo.editprofile;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import butterknife.BindDrawable;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.util.AudioPlayer;

import app.common.MediaFileUtil;
import app.common.PrefsHelper;

import java.io.File;

/**
 * Implements OnInfoListener so the recorder's maximum-duration event can end a recording through
 * the same path as a tap.
 */
public class RecordAudioDialogFragment extends DialogFragment implements MediaRecorder.OnInfoListener {

    @BindView(R.id.layout_play)
    public View layout_play;
    @BindView(R.id.layout_update)
    public View layout_update;
    @BindView(R.id.iv_play)
    public ImageView iv_play;
    @BindView(R.id.tv_play)
    public TextView tv_play;
    @BindView(R.id.timer)
    public Chronometer timer;
    @BindView(R.id.progressBar)
    public ProgressBar progressBar;
    @BindView(R.id.iv_status_icon)
    public ImageView iv_status_icon;
    @BindDrawable(R.drawable.ic_profile_sound_stop_normal)
    public Drawable ic_profile_sound_stop_normal;
    @BindDrawable(R.drawable.ic_play_circle_filled_black_24dp)
    public Drawable ic_play_circle_filled_black_24dp;
    @BindDrawable(R.drawable.ic_pause_circle_filled_black_24dp)
    public Drawable ic_pause_circle_filled_black_24dp;
    @BindDrawable(R.drawable.ic_profile_sound_mic_normal)
    public Drawable ic_profile_sound_mic_normal;
    /**
     * Returned by ButterKnife.bind; unbinding in onDestroyView nulls the bound view fields.
     */
    public Unbinder unbinder;
    /**
     * Output of the current recording; null until the first prepareRecorder, and replaced by a new
     * temp file on each recording.
     */
    public File audioFile;
    public MediaRecorder recorder;
    /**
     * Drives the record/stop toggle in onRecordClick; true from startRecording until a
     * stopRecording call gets past the minimum-length check.
     */
    public boolean recording = false;
    public ObjectAnimator progressAnimator;
    public AudioPlayer audioPlayer;
    /**
     * Set in onAttach from the parent fragment and used by submit and onConfirmed to deliver the
     * file.
     */
    public RecordCallback callback;

    public static RecordAudioDialogFragment newInstance() {
        return new RecordAudioDialogFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Precondition: the dialog must be shown by a fragment that implements RecordCallback,
        // otherwise this cast throws ClassCastException during attach.
        callback = (RecordCallback) getParentFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_record_audio, container, false);
        unbinder = ButterKnife.bind(this, view);
        audioPlayer = new AudioPlayer();
        // Linear interpolation over 20000 ms makes progress equal elapsed milliseconds, e.g. 2.5 s
        // into a recording the bar reads 2500.
        progressAnimator = ObjectAnimator.ofInt(progressBar, "progress", 0, 20000);
        progressAnimator.setDuration(20000);
        progressAnimator.setInterpolator(new LinearInterpolator());
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        // The player and recorder are released and the clip deleted here, so a clip that was never
        // submitted is removed from the upload directory when the dialog closes.
        audioPlayer.release();
        releaseRecorder();
        if (audioFile != null) {
            audioFile.delete();
        }
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        // Fires when the 20-second cap set in prepareRecorder is reached; the progress then reads
        // about 20000, so the minimum-length check passes.
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
            stopRecording();
        }
    }

    /**
     * Returns false if the temp file can't be created or prepare throws; the setters follow the
     * order MediaRecorder requires: source, output format, encoder and its parameters, output
     * file, then prepare.
     */
    public final boolean prepareRecorder() {
        recorder = new MediaRecorder();
        recorder.setOnInfoListener(this);
        // 20 * 1000 ms matches the 20000 ms progress animation, so the bar fills just as the
        // recorder stops itself.
        recorder.setMaxDuration(20 * 1000);

        // Step 2: Set sources
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);

        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setAudioSamplingRate(44100);
        recorder.setAudioEncodingBitRate(128000);

        // Step 4: Set output file
        if (audioFile != null) {
            // Discards the previous clip so only one recording file exists at a time.
            audioFile.delete();
        }
        audioFile = MediaFileUtil.createTempImageFile(".aac", MediaFileUtil.getUploadDir(requireContext()));
        if (audioFile == null) {
            return false;
        }
        recorder.setOutputFile(audioFile.getPath());

        // Step 6: Prepare configured MediaRecorder
        try {
            recorder.prepare();
        } catch (Exception e) {
            // Releasing and nulling the recorder here means later calls to releaseRecorder see no
            // recorder to clean up.
            releaseRecorder();
            return false;
        }
        return true;
    }

    public final void releaseRecorder() {
        if (recorder != null) {
            // Nulling the field after release makes repeated calls do nothing, which lets both
            // stopRecording and onDestroyView call this.
            recorder.reset();   // clear recorder configuration
            recorder.release(); // release the recorder object
            recorder = null;
        }
    }

    public final void startRecording() {
        boolean prepared = prepareRecorder();
        if (!prepared) {
            // When preparation fails the dialog closes and a short toast is shown instead of
            // recording.
            dismiss();
            Toast.makeText(requireContext(), "初始化發生錯誤！", Toast.LENGTH_SHORT).show();
            return;
        }

        recording = true;
        recorder.start();
        // Resetting the base to the current elapsed time makes the chronometer count up from zero
        // for this recording.
        timer.setBase(SystemClock.elapsedRealtime());
        timer.start();
        progressAnimator.start();
        iv_status_icon.setImageDrawable(ic_profile_sound_stop_normal);
        // Play and submit controls are hidden while recording so the previous clip can't be played
        // or submitted mid-recording.
        layout_play.setVisibility(View.INVISIBLE);
        layout_update.setVisibility(View.INVISIBLE);
        iv_play.setImageDrawable(ic_play_circle_filled_black_24dp);
    }

    public final void stopRecording() {
        // the progress bar is animated in step with the recording time in milliseconds
        int currentDuration = progressBar.getProgress();
        // A tap at 2.9 s gives progress about 2900, which is at most 3000, so a toast is shown and
        // the method returns while the recorder, timer and animator keep running.
        if (currentDuration <= 3000) {
            Toast.makeText(requireContext(), "至少需錄製三秒", Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            recorder.stop();
        } catch (Throwable e) {
            // If stop throws, the partial file is deleted.
            audioFile.delete();
        }
        recording = false;
        timer.stop();
        progressAnimator.cancel();
        iv_status_icon.setImageDrawable(ic_profile_sound_mic_normal);

        // The submit control reappears right away, while the play control waits for the player's
        // onPrepared callback.
        layout_update.setVisibility(View.VISIBLE);
        audioPlayer.setDataSource(audioFile.getPath());
        audioPlayer.setListener(new AudioPlayer.PlaybackListener() {
            @Override
            public void onPrepared() {
                layout_play.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCompleted() {
                // On playback completion the button returns to its play icon and label.
                iv_play.setImageDrawable(ic_play_circle_filled_black_24dp);
                tv_play.setText("播放");
            }
        });
        // The recorder is released after every stop; the next startRecording builds and prepares a
        // new one.
        releaseRecorder();
    }

    @OnClick(R.id.progressBar)
    public void onRecordClick() {
        if (recording) {
            stopRecording();
        } else {
            startRecording();
        }
    }

    @OnClick(R.id.layout_update)
    public void submit() {
        // gender_int defaults to -1 when unset; only the value 1 gets a confirmation dialog, every
        // other value delivers the file at once.
        int gender = (int) PrefsHelper.get(requireContext(), "gender_int", -1);
        if (gender == 1) {
            new MaterialDialog.Builder(requireContext())
                    .content(R.string.check_record)
                    .positiveText(R.string.dialog_positive)
                    .negativeText(R.string.dialog_negative)
                    .onPositive(this::onConfirmed)
                    .show();
        } else {
            callback.onRecorded(audioFile);
        }

    }

    /**
     * Bound only to the positive button, so the negative button just closes the confirmation and
     * leaves the recording in place.
     */
    private void onConfirmed(MaterialDialog dialog, DialogAction which) {
        callback.onRecorded(audioFile);
    }

    @OnClick(R.id.layout_play)
    public void play() {
        // Toggles playback, keeping the icon and label in step with the player's state.
        if (audioPlayer.isPlaying()) {
            audioPlayer.pause2();
            iv_play.setImageDrawable(ic_play_circle_filled_black_24dp);
            tv_play.setText("播放");
        } else {
            audioPlayer.play2();
            iv_play.setImageDrawable(ic_pause_circle_filled_black_24dp);
            tv_play.setText("暫停");
        }
    }

    /**
     * The receiver gets a file that this dialog deletes in onDestroyView.
     */
    public interface RecordCallback {
        void onRecorded(File audioFile);
    }
}
