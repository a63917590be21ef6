/*
 * Binds the playback screen's views, click handlers and drawables onto a PlaybackFragment, and
 * later clears them. The constructor looks up each required view by id in the inflated source and
 * assigns it to the fragment's field. It wires four clickable views to the fragment's play,
 * enableAudio, submit and reset methods through debouncing listeners. It also loads five drawables
 * from the source's context into fragment fields. unbind may be called only once, after which the
 * fragment's view fields are null and the four listeners are detached.
 */
package com.prineto.project.talkwoo.shortvideo;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.core.content.ContextCompat;

import butterknife.Unbinder;

import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.views.textureview.TextureVideoView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class PlaybackFragment_ViewBinding implements Unbinder {
    /**
     * unbind sets this to null, and a null value marks the bindings as already cleared.
     */
    public PlaybackFragment target;

    /**
     * The clicked views are kept in these fields so that unbind can still remove their listeners
     * after the fragment's own view fields are nulled.
     */
    public View playView;

    public View soundView;

    public View submitView;

    public View resetView;

    @UiThread
    public PlaybackFragment_ViewBinding(final PlaybackFragment target, View source) {
        this.target = target;

        View view;
        // Each required lookup throws with the quoted description if the id is missing or the view
        // has another type, so a mismatched layout fails here at bind time.
        target.texture_video_view = Utils.findRequiredViewAsType(source, R.id.texture_video_view, "field 'texture_video_view'", TextureVideoView.class);
        target.seekBar = Utils.findRequiredViewAsType(source, R.id.seekBar, "field 'seekBar'", SeekBar.class);
        view = Utils.findRequiredView(source, R.id.iv_play, "field 'iv_play' and method 'play'");
        target.iv_play = Utils.castView(view, R.id.iv_play, "field 'iv_play'", ImageView.class);
        playView = view;
        // The debouncing listener drops rapid repeat taps, so one double tap does not call play
        // twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.play();
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_sound, "field 'iv_sound' and method 'enableAudio'");
        target.iv_sound = Utils.castView(view, R.id.iv_sound, "field 'iv_sound'", ImageView.class);
        soundView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.enableAudio();
            }
        });
        target.tv_elapsed_time = Utils.findRequiredViewAsType(source, R.id.tv_elapsed_time, "field 'tv_elapsed_time'", TextView.class);
        target.tv_enable_audio = Utils.findRequiredViewAsType(source, R.id.tv_enable_audio, "field 'tv_enable_audio'", TextView.class);
        target.tv_duration = Utils.findRequiredViewAsType(source, R.id.tv_duration, "field 'tv_duration'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tv_submit, "field 'tv_submit' and method 'submit'");
        target.tv_submit = Utils.castView(view, R.id.tv_submit, "field 'tv_submit'", TextView.class);
        submitView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.submit();
            }
        });
        // The reset button has no fragment field; only its click listener and the reference in
        // resetView tie it to the fragment.
        view = Utils.findRequiredView(source, R.id.tv_reset, "method 'reset'");
        resetView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.reset();
            }
        });

        // The drawables are loaded here, and unbind does not clear them, unlike the view fields.
        Context context = source.getContext();
        target.ic_play_arrow_black_24dp = ContextCompat.getDrawable(context, R.drawable.ic_play_arrow_black_24dp);
        target.ic_pause_black_24dp = ContextCompat.getDrawable(context, R.drawable.ic_pause_black_24dp);
        target.ic_facetime = ContextCompat.getDrawable(context, R.drawable.ic_facetime);
        target.ic_volume = ContextCompat.getDrawable(context, R.drawable.ic_volume_up);
        target.ic_volume_mute = ContextCompat.getDrawable(context, R.drawable.ic_volume_off);
    }

    @Override
    @CallSuper
    public void unbind() {
        PlaybackFragment target = this.target;
        // A second unbind call fails here because the first call already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.texture_video_view = null;
        target.seekBar = null;
        target.iv_play = null;
        target.iv_sound = null;
        target.tv_elapsed_time = null;
        target.tv_enable_audio = null;
        target.tv_duration = null;
        target.tv_submit = null;

        // The listeners are detached before the references are dropped, so the views no longer
        // hold anonymous listeners that capture the fragment.
        playView.setOnClickListener(null);
        playView = null;
        soundView.setOnClickListener(null);
        soundView = null;
        submitView.setOnClickListener(null);
        submitView = null;
        resetView.setOnClickListener(null);
        resetView = null;
    }
}
