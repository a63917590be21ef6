package com.prineto.project.talkwoo.gallery;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Priority;
import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.bean.Content;
import com.prineto.project.talkwoo.gallery.recyclergallery.ImageAdapter;

import app.di.ImageLoader;
import app.glide.blur.BlurTransformation;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager page that shows one image Content. An unlocked image is loaded through ImageAdapter (full
 * image, thumbnail first); a locked one shows only its thumbnail, blurred, until updateContent
 * hands it back unlocked.
 */
public class ImagePagerFragment extends Fragment {

    public ImageView iv_image;

    public Content content;
    /**
     * The one-item list that adapter shows; it always holds the current content.
     */
    public final List<Content> page = new ArrayList<>();
    public ImageAdapter adapter;
    public ImageAdapter.ImageViewHolder holder;

    /**
     * Use this factory. content goes in the arguments so it is restored with the fragment.
     */
    public static ImagePagerFragment newInstance(Content content) {
        ImagePagerFragment fragment = new ImagePagerFragment();
        Bundle args = new Bundle();
        args.putSerializable("content", content);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            content = (Content) getArguments().getSerializable("content");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gallery_image_fragment, container, false);

        page.clear();
        page.add(content);
        adapter = new ImageAdapter(requireContext(), page);
        // The adapter's holder looks up iv_image in this page's view.
        holder = adapter.new ImageViewHolder(view);
        iv_image = holder.image;

        showImage();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        holder = null;
        iv_image = null;
    }

    /**
     * Called by the gallery after an unlock. Without a view the new content is only kept, and the
     * next onCreateView shows it.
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
        showImage();
    }

    public final void showImage() {
        if (content.isLocked()) {
            // Same blur as the locked video pages: a 100x100 cut of the thumbnail, or of the image
            // itself when there is no thumbnail.
            String thumbnailUrl = content.getThumbnailUrl();
            ImageLoader.with(this)
                    .load(TextUtils.isEmpty(thumbnailUrl) ? content.getUrl() : thumbnailUrl)
                    .placeholder(R.drawable.bg_default)
                    .override(100, 100)
                    .priority(Priority.HIGH)
                    .transform(new BlurTransformation(25, 5))
                    .into(iv_image);
        } else {
            adapter.onBindViewHolder(holder, 0);
        }
    }
}
