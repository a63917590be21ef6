/*
 * Adapter for a list of video Content items that fills only each row's thumbnail. It chooses the
 * thumbnail URL, or the proxied video URL when there is no thumbnail. Locked items load blurred at
 * a small size; all others load center-cropped. Rows are inflated from gallery_video_fragment, and
 * their views are bound in the holder constructor.
 */
package com.prineto.project.talkwoo.gallery.recyclergallery;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Priority;
import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.bean.Content;
import com.prineto.project.talkwoo.views.foretree.media.SimpleGLTextureView;

import app.di.ImageLoader;
import app.common.SharedInstanceHolder;
import app.glide.blur.BlurTransformation;

import java.util.List;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.ViewHolder> {

    private List<Content> data;
    private Context context;

    public VideoAdapter(Context context, List<Content> data) {
        this.data = data;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int i) {
        Content content = data.get(i);

        // TextUtils.isEmpty is true for both null and an empty string. In that case the video URL
        // itself, routed through the shared proxy, is given to the image loader instead.
        String uri = null;
        if (TextUtils.isEmpty(content.getThumbnailUrl()))
            uri = SharedInstanceHolder.getSharedInstance(context).getProxyUrl(data.get(i).getUrl());
        else
            uri = content.getThumbnailUrl();

        // Locked items are loaded downscaled to 100 by 100 and passed through BlurTransformation.
        // Unlocked items are center-cropped to fill the view. Both branches use the same
        // placeholder and Priority.HIGH.
        if (content.isLocked()) {

            ImageLoader.with(context)
                    .load(uri)
                    .placeholder(R.drawable.bg_default)
                    .override(100, 100)
                    .priority(Priority.HIGH)
                    .transform(new BlurTransformation(25, 5))
                    .into(holder.iv_thumbnail);
        }else
            ImageLoader.with(context)
                    .load(uri)
                    .placeholder(R.drawable.bg_default)
                    .priority(Priority.HIGH)
                    .centerCrop()
                    .into(holder.iv_thumbnail);
    }

    @NonNull
    @Override
    public VideoAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.gallery_video_fragment, viewGroup, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.play_view)
        public SimpleGLTextureView play_view;
        @BindView(R.id.iv_thumbnail)
        public ImageView iv_thumbnail;
        @BindView(R.id.pb_loading)
        public ProgressBar pb_loading;
        @BindView(R.id.tv_no_audio)
        public TextView tv_no_audio;
        @BindView(R.id.iv_no_audio)
        public ImageView iv_no_audio;

        /**
         * Binding in the constructor resolves each holder's views once, when the row is created.
         * They are then reused across every onBindViewHolder call.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this,itemView);
        }
    }
}
