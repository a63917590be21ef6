/*
 * Shows one gallery video inside a pager page. onCreate reads the Content from the fragment
 * arguments, and onCreateView binds the views and loads the thumbnail. Playback is rebuilt through
 * setupPlayer each time the page becomes visible, and stopped when it becomes invisible. While the
 * video buffers or starts, the spinner and thumbnail are switched by callbacks on the texture
 * view.
 */
package com.prineto.project.talkwoo.gallery.editgallery;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.bean.Content;
import com.prineto.project.talkwoo.views.foretree.media.SimpleGLTextureView;

import app.di.ImageLoader;
import app.common.SharedInstanceHolder;
import app.ui.common.LazyPauseFragment;

public class EditVideoPagerFragment extends LazyPauseFragment {

    @BindView(R.id.play_view)
    public SimpleGLTextureView playerView;
    @BindView(R.id.iv_thumbnail)
    public ImageView iv_thumbnail;
    @BindView(R.id.pb_loading)
    public ProgressBar pb_loading;

    public Content content;

    /**
     * The content is stored as a Serializable argument so it can be read back in onCreate. content
     * is assigned only from these arguments, so setupPlayer and onCreateView rely on the fragment
     * being created here.
     */
    public static EditVideoPagerFragment newInstance(Content content) {
        EditVideoPagerFragment fragment = new EditVideoPagerFragment();
        Bundle args = new Bundle();
        args.putSerializable("content", content);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onInvisible() {

        // Playback is stopped while the page is hidden. onVisible does not resume it; it sets the
        // video source again from scratch.
        playerView.stopPlayback();
        playerView.pauseRendering();
    }

    @Override
    public void onVisible() {

        setupPlayer();
        playerView.resumeRendering();
    }

    public final void setupPlayer() {

        playerView.setFitFullView(true);
        // The initialize callback hands over the MediaPlayer so the buffering listener can be
        // attached to it. This happens before the source is set.
        playerView.setPlayerInitializeCallback(mediaPlayer -> {
            setupInfoListener(mediaPlayer);
        });

        // The content URL is passed through the shared proxy, and the player receives the proxied
        // URL, not the original.
        String url = SharedInstanceHolder.getSharedInstance(requireContext()).getProxyUrl(content.getUrl());
        playerView.setVideoSource(url, mediaPlayer -> {
            startPlayback(mediaPlayer);
        });
    }

    private void startPlayback(MediaPlayer mediaPlayer) {

        pb_loading.setVisibility(View.GONE);
        // The thumbnail fades to fully transparent instead of being removed, so the video shows
        // through once it is drawing.
        iv_thumbnail.animate().alpha(0.0f);

        mediaPlayer.setLooping(true);
        mediaPlayer.start();
    }

    private void setupInfoListener(MediaPlayer mediaPlayer) {
        mediaPlayer.setOnInfoListener((mp, what, extra) -> {
            return onPlayerInfo(mp, what, extra);
        });
    }

    /**
     * Only buffering start and end change the spinner; every other info code is ignored. Returning
     * false reports the event as not handled.
     */
    private boolean onPlayerInfo(MediaPlayer mp, int what, int extra) {

        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                pb_loading.setVisibility(View.VISIBLE);
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                pb_loading.setVisibility(View.GONE);
                break;
        }

        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            content = (Content) getArguments().getSerializable("content");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gallery_edit_video_fragment, container, false);
        ButterKnife.bind(this, view);
        ImageLoader.with(this).load(content.getThumbnailUrl()).centerCrop().into(iv_thumbnail);
        return view;
    }
}
