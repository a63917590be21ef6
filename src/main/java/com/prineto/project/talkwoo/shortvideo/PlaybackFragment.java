/*
 * Plays a recorded video from the path argument, with play/pause, a seek bar in milliseconds and a
 * mute toggle. A one-second Rx ticker moves the bar and elapsed time while playback runs, and the
 * CompositeDisposable that holds it is cleared on pause and view teardown. Submit passes the file
 * to the host through PlaybackListener, after writing an audio-free copy if sound was muted. Reset
 * and a confirmed Back both delete the file.
 */
package com.prineto.project.talkwoo.shortvideo;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindDrawable;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.util.CameraUtils;
import com.prineto.project.talkwoo.views.textureview.TextureVideoView;

import app.common.DateFormatter;
import app.di.Injection;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class PlaybackFragment extends Fragment {
  private final static String ARG_PATH = "path";
  @BindView(R.id.texture_video_view) public TextureVideoView texture_video_view;
  @BindView(R.id.iv_play) public ImageView iv_play;
  @BindView(R.id.iv_sound) public ImageView iv_sound;
  @BindView(R.id.tv_enable_audio) public TextView tv_enable_audio;
  @BindView(R.id.tv_elapsed_time) public TextView tv_elapsed_time;
  @BindView(R.id.tv_duration) public TextView tv_duration;
  @BindView(R.id.seekBar) public SeekBar seekBar;
  @BindView(R.id.tv_submit) public TextView tv_submit;
  public CompositeDisposable disposable;
  /**
   * Read only by submit, which strips audio from the file when this is false.
   */
  public boolean audioEnabled = true;
  /**
   * submit replaces this with the path of the audio-free copy.
   */
  public String videoPath;
  public PlaybackListener callback;

  @BindDrawable(R.drawable.ic_play_arrow_black_24dp) public Drawable ic_play_arrow_black_24dp;
  @BindDrawable(R.drawable.ic_pause_black_24dp) public Drawable ic_pause_black_24dp;
  @BindDrawable(R.drawable.ic_volume_up) public Drawable ic_volume;
  @BindDrawable(R.drawable.ic_volume_off) public Drawable ic_volume_mute;
  @BindDrawable(R.drawable.ic_facetime) public Drawable ic_facetime;

  public static PlaybackFragment newInstance(String path) {
    PlaybackFragment fragment = new PlaybackFragment();
    Bundle args = new Bundle();
    args.putString(ARG_PATH, path);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Volume affects playback only; the file itself changes only at submit.
   */
  @OnClick(2131296764) public void enableAudio() {
    audioEnabled = !audioEnabled;
    if (audioEnabled) {
      tv_enable_audio.setText("影\n片\n音\n效\n已\n開\n啟");
      texture_video_view.setVolume(1f);
    } else {
      tv_enable_audio.setText("影\n片\n音\n效\n已\n關\n閉");
      texture_video_view.setVolume(0f);
    }
    iv_sound.setImageDrawable(audioEnabled ? ic_volume : ic_volume_mute);
  }

  @Override public void onAttach(Context context) {
    super.onAttach(context);
    // The host must implement PlaybackListener, or this cast throws.
    callback = (PlaybackListener) context;
  }

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    videoPath = requireArguments().getString(ARG_PATH);

    requireActivity().getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
      @Override public void handleOnBackPressed() {
        onBackPressed();
      }
    });
  }

  @Nullable @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      Bundle savedInstanceState) {
    final View view = inflater.inflate(R.layout.short_video_playback_fragment, container, false);
    ButterKnife.bind(this, view);
    disposable = new CompositeDisposable();
    // Mutating gives this drawable its own state, so the bounds and tint set next don't reach
    // other users of the same resource.
    ic_facetime.mutate();
    // setCompoundDrawables draws with the drawable's own bounds, so an 18 dp square is set here.
    int size = (int) DateFormatter.dpToPx(requireContext(), 18f);
    ic_facetime.setBounds(0, 0, size, size);
    ic_facetime.setTint(Color.WHITE);
    tv_submit.setCompoundDrawables(ic_facetime, null, null, null);
    texture_video_view.setDataSource(videoPath);
    texture_video_view.setListener(new TextureVideoView.ListenerAdapter() {
      @Override public void onPrepared() {
        iv_play.setVisibility(View.VISIBLE);
        // Max is rounded down to whole seconds; for example, 12,345 ms becomes 12,000.
        seekBar.setMax(texture_video_view.getDuration() / 1000 * 1000);
        // Example: 12,345 ms gives 12 seconds, shown as "0:12".
        tv_duration.setText(String.format("0:%02d", texture_video_view.getDuration() / 1000));
        texture_video_view.seekTo(1);
        Log.d("ShortVideo", "影片總長：" + Integer.toString(texture_video_view.getDuration()));
      }

      @Override public void onCompletion() {
        //播放完成回调
        iv_play.setImageDrawable(ic_play_arrow_black_24dp);
        // Filling the bar marks the end, so play() will restart from 0.
        seekBar.setProgress(seekBar.getMax());
      }

      @Override public void onPlayingChanged(boolean playing) {

      }
    });

    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek the video; updateProgress's setProgress calls arrive with fromUser
        // false and don't trigger seeks.
        if (fromUser) {
          texture_video_view.seekTo(progress);
          int sec = progress / 1000;
          Log.d("ShortVideo", "快轉至：" + Integer.toString(sec));
          tv_elapsed_time.setText(String.format("0:%02d", sec));
        }
      }

      @Override public void onStartTrackingTouch(SeekBar seekBar) {

      }

      @Override public void onStopTrackingTouch(SeekBar seekBar) {

      }
    });

    return view;
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    disposable.clear();
    texture_video_view.release();
  }

  /**
   * Toggles playback and swaps the icon. Resuming seeks to the bar's position, or to 0 when the
   * bar is full. A new ticker is added after every call and ends at the first tick where isPlaying
   * is false, so one added on pause stops at once.
   */
  @OnClick(R.id.iv_play) public void play() {
    if (texture_video_view.isPlaying()) {
      texture_video_view.pause();
      disposable.clear();
    } else {
      if (seekBar.getMax() == seekBar.getProgress()) {
        seekBar.setProgress(0);
      }
      texture_video_view.start();
      // start runs before seekTo, so playback resumes from the bar's position.
      texture_video_view.seekTo(seekBar.getProgress());
    }
    iv_play.setImageDrawable(texture_video_view.isPlaying() ? ic_pause_black_24dp : ic_play_arrow_black_24dp);
    disposable.add(Observable.interval(1, TimeUnit.SECONDS, Injection.provideSchedulerProvider().computation())
        .takeWhile(this::isPlaying)
        .observeOn(Injection.provideSchedulerProvider().mainThread())
        .subscribe(this::updateProgress));
  }

  @OnClick(R.id.tv_reset) public void reset() {
    // The file is deleted before the host is told to reset.
    new File(videoPath).delete();
    callback.onVideoReset();
  }

  @OnClick(R.id.tv_submit) public void submit() {
    // When muted, a copy without audio tracks replaces the original file. If that throws
    // IOException, the original path, audio included, is submitted.
    if (!audioEnabled) {
      try {
        String newPath = CameraUtils.createVideoFile(requireContext()).getAbsolutePath();
        CameraUtils.removeAudioTracks(videoPath, newPath);
        new File(videoPath).delete();
        videoPath = newPath;
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    callback.onVideoSubmitted(Uri.fromFile(new File(videoPath)));
  }

  private boolean isPlaying(Long aLong) throws Exception {
    return texture_video_view.isPlaying();
  }

  private void updateProgress(Long aLong) throws Exception {
    int progress = texture_video_view.getCurrentPosition();
    // One second is added to the shown time; for example, 2,400 ms shows "0:03".
    int elapsedSec = (int) (progress / 1000) + 1;//多顯示一秒
    tv_elapsed_time.setText(String.format("0:%02d", elapsedSec));
    seekBar.setProgress(progress);
  }

  /**
   * Asks before discarding. The positive button deletes the file and finishes the activity, and
   * the negative button only dismisses the dialog.
   */
  public void onBackPressed() {
    new MaterialDialog.Builder(requireActivity()).content("要放棄這段影片嗎？")
        .positiveText("放棄")
        .negativeText("繼續")
        .onPositive((dialog, which) -> deleteVideoAndExit(dialog, which))
        .onNegative((dialog, which) -> dialog.dismiss())
        .show();
  }

  private void deleteVideoAndExit(MaterialDialog dialog, DialogAction which) {
    //noinspection ResultOfMethodCallIgnored
    new File(videoPath).delete();
    requireActivity().finish();
  }

  public interface PlaybackListener {
    void onVideoSubmitted(Uri uri);

    void onVideoReset();
  }
}
