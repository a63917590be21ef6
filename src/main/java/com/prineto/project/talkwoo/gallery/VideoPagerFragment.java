package com.prineto.project.talkwoo.gallery;

import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.bean.Content;
import com.prineto.project.talkwoo.gallery.editgallery.EditVideoPagerFragment;
import com.prineto.project.talkwoo.gallery.recyclergallery.VideoAdapter;
import com.prineto.project.talkwoo.util.LogUtil;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Pager page for one video Content of the galleries. Playback is EditVideoPagerFragment's (plays
 * while visible, stops while hidden); the cover comes from VideoAdapter, which blurs a locked
 * video's thumbnail. A locked video is not played until updateContent hands it back unlocked. A
 * video without a sound track gets the no-audio mark.
 */
public class VideoPagerFragment extends EditVideoPagerFragment {

    /**
     * The one-item list that adapter shows; it always holds the current content.
     */
    public final List<Content> page = new ArrayList<>();
    public VideoAdapter adapter;
    public VideoAdapter.ViewHolder holder;
    public Disposable audioCheck;

    /**
     * Use this factory. content goes in the arguments under "content", where
     * EditVideoPagerFragment.onCreate reads it back.
     */
    public static VideoPagerFragment newInstance(Content content) {
        VideoPagerFragment fragment = new VideoPagerFragment();
        Bundle args = new Bundle();
        args.putSerializable("content", content);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gallery_video_fragment, container, false);

        page.clear();
        page.add(content);
        adapter = new VideoAdapter(requireContext(), page);
        // The holder binds all five views of gallery_video_fragment; the player part uses three.
        holder = adapter.new ViewHolder(view);
        playerView = holder.play_view;
        iv_thumbnail = holder.iv_thumbnail;
        pb_loading = holder.pb_loading;

        showNoAudio(false);
        showCover();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (audioCheck != null) {
            audioCheck.dispose();
            audioCheck = null;
        }
        holder = null;
    }

    @Override
    public void onVisible() {
        // Nothing plays under the blur.
        if (content.isLocked()) {
            return;
        }
        super.onVisible();
        checkAudioTrack();
    }

    /**
     * Called by the gallery after an unlock. With a view the cover is shown again unblurred and, if
     * this page is the visible one, playback starts; without one the next onCreateView shows it.
     */
    public void updateContent(Content content) {
        this.content = content;
        if (getArguments() != null) {
            getArguments().putSerializable("content", content);
        }
        if (holder == null) {
            return;
        }
        page.clear();
        page.add(content);
        showCover();
        if (isVisibleToUser) {
            onVisible();
        }
    }

    /**
     * The thumbnail covers the player until playback fades it out. The spinner only shows for a
     * video that will play.
     */
    public final void showCover() {
        adapter.onBindViewHolder(holder, 0);
        iv_thumbnail.setAlpha(1.0f);
        pb_loading.setVisibility(content.isLocked() ? View.GONE : View.VISIBLE);
    }

    public final void showNoAudio(boolean noAudio) {
        if (holder == null) {
            return;
        }
        int visibility = noAudio ? View.VISIBLE : View.GONE;
        holder.iv_no_audio.setVisibility(visibility);
        holder.tv_no_audio.setVisibility(visibility);
    }

    /**
     * Clips can be submitted muted, which drops their sound track. The file is read once per view,
     * off the main thread; a source that can't be read leaves the mark hidden.
     */
    public final void checkAudioTrack() {
        if (audioCheck != null) {
            return;
        }
        String url = content.getUrl();
        audioCheck = Single.fromCallable(() -> hasNoAudioTrack(url))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showNoAudio, error -> LogUtil.e(error.getMessage()));
    }

    /**
     * true only when the retriever read a video track and no audio track. Both keys read null when
     * the source tells nothing, which counts as having sound.
     */
    public static boolean hasNoAudioTrack(String url) throws Exception {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(url, new HashMap<>());
            String hasVideo = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);
            String hasAudio = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
            return "yes".equals(hasVideo) && !"yes".equals(hasAudio);
        } finally {
            retriever.release();
        }
    }
}
