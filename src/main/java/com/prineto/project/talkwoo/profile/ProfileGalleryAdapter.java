/*
 * Feeds a RecyclerView grid of Content items: it loads each item's thumbnail into a cell and marks
 * locked items and video items. The list is held by reference. getContents returns it, setData
 * swaps it whole, and unlockContent replaces one entry in place and redraws only that cell.
 */
package com.prineto.project.talkwoo.profile;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.bean.Content;

import app.di.ImageLoader;
import app.glide.blur.BlurTransformation;

import java.util.List;

public class ProfileGalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<Content> data;

    public ProfileGalleryAdapter(Context context, List<Content> data){
        this.context = context;
        this.data = data;
    }

    /**
     * Returns the adapter's own list, not a copy, so changes the caller makes show in the grid
     * once the adapter is notified.
     */
    public List<Content> getContents() {
        return data;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates ItemHolder.
        ItemHolder itemHolder = (ItemHolder) holder;
        Content item = data.get(position);

        // A null or empty thumbnail URL falls back to the full content URL, for both locked and
        // unlocked items.
        String thumbnailUrl = item.getThumbnailUrl();
        // Locked items are drawn blurred with the lock badge shown; unlocked items are
        // center-cropped with no blur.
        if(item.isLocked()){
            itemHolder.iv_lock.setVisibility(View.VISIBLE);
            ImageLoader.with(context)
                    .load(TextUtils.isEmpty(thumbnailUrl)? item.getUrl() : thumbnailUrl)
                    .placeholder(R.drawable.bg_default)
                    .override(Integer.MIN_VALUE)
                    .transform(new BlurTransformation(9, 7))
                    .into(itemHolder.iv_image);
        }else{
            itemHolder.iv_lock.setVisibility(View.GONE);
            ImageLoader.with(context)
                    .load(TextUtils.isEmpty(thumbnailUrl)? item.getUrl() : thumbnailUrl)
                    .placeholder(R.drawable.bg_default)
                    .centerCrop()
                    .into(itemHolder.iv_image);
        }

        // The literal comes first, so a null type just hides the video badge instead of throwing.
        if("video/mp4".equals(item.getType())){
            itemHolder.iv_video.setVisibility(View.VISIBLE);
        }else{
            itemHolder.iv_video.setVisibility(View.GONE);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view is inflated without a parent, so the layout's own params are dropped; the cell
        // is given full width and wrapped height here.
        View view = LayoutInflater.from(context).inflate(R.layout.profile_gallery_item, null);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ItemHolder(view);
    }


    public void setData(List<Content> data){
        this.data = data;
        notifyDataSetChanged();
    }

    /**
     * position must be a valid index into the current list, or set throws
     * IndexOutOfBoundsException.
     */
    public void unlockContent(int position, Content content) {
        data.set(position, content);
        notifyItemChanged(position);
    }

    public static class ItemHolder extends RecyclerView.ViewHolder{
        @BindView(R.id.iv_image)
        public ImageView iv_image;
        @BindView(R.id.iv_lock)
        public ImageView iv_lock;
        @BindView(R.id.iv_video)
        public ImageView iv_video;

        public ItemHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
