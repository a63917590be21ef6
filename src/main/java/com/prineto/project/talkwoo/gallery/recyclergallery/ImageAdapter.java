/*
 * Shows each Content of a list as a full image. The thumbnail URL is loaded as a preview while the
 * full URL loads. Rows are inflated from gallery_image_fragment, and the holder finds its image
 * view by id.
 */
package com.prineto.project.talkwoo.gallery.recyclergallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.bean.Content;

import app.di.ImageLoader;

import java.util.List;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {

    /**
     * The list is kept by reference, so changes to it appear only after the adapter is notified.
     */
    private List<Content> data;
    private Context context;

    public ImageAdapter(Context context, List<Content> data) {
        this.data = data;
        this.context =context;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ImageViewHolder holder, int i) {
        Content content = data.get(i);

        // The nested request passed to thumbnail loads the thumbnail URL, which is shown until the
        // full URL has loaded. Both requests use the adapter's context, not the holder's view.
        ImageLoader.with(context)
                .load(content.getUrl())
                .thumbnail(ImageLoader.with(context).load(content.getThumbnailUrl()))
                .into(holder.image);
    }

    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.gallery_image_fragment, viewGroup, false);
        return new ImageViewHolder(view);
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;

        public ImageViewHolder(View itemView) {
            super(itemView);

            // The image view is found once per holder and reused each time the row is rebound to
            // another position.
            image = itemView.findViewById(R.id.iv_image);
        }
    }
}
