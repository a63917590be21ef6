/*
 * Feeds a list of Content items to a RecyclerView of profile media, in a browse mode or an edit
 * mode that shows a selection check on each item. A null entry at position 0 stands for an upload
 * in progress. setProgress inserts it, later calls update its bar through a partial-bind payload,
 * and addData replaces it with the uploaded item. Selection is kept as a list of item ids, toggled
 * by position and consumed by removeSelectedData. Mode switches and toggles rebind only the check
 * icon through a payload, so images are not reloaded.
 */
package com.prineto.project.talkwoo.editprofile;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.bean.Content;

import app.di.ImageLoader;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class EditProfileGalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int MODE_BROWSE = 2;
    public static final int MODE_EDIT = 3;

    /**
     * Integer payloads given to notifyItem calls, so that the three-argument onBindViewHolder
     * touches only the check icon or the progress bar.
     */
    private static final int TOGGLE_PAYLOAD = 1;
    private static final int PROGRESS_PAYLOAD = 0;

    private List<Content> data;
    private List<String> selectedDataIds;
    private Context context;

    private int mode = MODE_BROWSE;
    /**
     * Upload percentage drawn on the placeholder's bar; it is reset to -1 once a value of 100 or
     * more has been drawn.
     */
    private int progress = -1;

    /**
     * True while data[0] is the null upload placeholder inserted by setProgress; every path that
     * swaps or replaces the list must reset it.
     */
    private boolean progressPlaceholder = false;

    public static class ItemHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_image)
        public ImageView iv_image;
        @BindView(R.id.iv_action_select)
        public ImageView iv_action_select;
        @BindView(R.id.iv_video)
        public ImageView iv_video;
        @BindView(R.id.pb_upload)
        public ProgressBar pb_upload;

        public ItemHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public EditProfileGalleryAdapter(Context context, List<Content> data) {
        this.context = context;
        this.data = data;
        selectedDataIds = new LinkedList<>();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the root's own layout attributes are ignored; the next
        // line gives it full width and wrap-content height instead.
        View dataView = LayoutInflater.from(context).inflate(R.layout.profile_gallery_item, null);
        dataView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        return new ItemHolder(dataView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        ItemHolder itemHolder = (ItemHolder) holder;

        Content item = data.get(position);

        // A null item is the upload placeholder: flat color, bar visible, no check icon, and a
        // return before image loading and the mode switch.
        if (item == null) {
            // image placeholder
            itemHolder.iv_action_select.setVisibility(View.GONE);
            itemHolder.iv_image.setImageDrawable(new ColorDrawable(Color.parseColor("#f1f1f2")));
            itemHolder.pb_upload.setVisibility(View.VISIBLE);

            return;
        }

        // check if thumbnail is available.
        String url = item.getThumbnailUrl();
        if (TextUtils.isEmpty(url)) {
            // no thumbnail: fallback on original content.
            url = item.getUrl();
        }

        ImageLoader.with(context).load(url).placeholder(R.drawable.bg_default).centerCrop().into(itemHolder.iv_image);

        // Hidden explicitly because a recycled holder may last have shown the placeholder's bar.
        itemHolder.pb_upload.setVisibility(View.GONE);

        if ("video/mp4".equals(item.getType())) {
            itemHolder.iv_video.setVisibility(View.VISIBLE);
        } else {
            itemHolder.iv_video.setVisibility(View.GONE);
        }

        switch (mode) {
            case MODE_BROWSE:
                itemHolder.iv_action_select.setVisibility(View.GONE);

                break;

            case MODE_EDIT:
                itemHolder.iv_action_select.setVisibility(View.VISIBLE);
                // The checked state is looked up by id, so it follows the item rather than the
                // position after inserts or removals.
                if (selectedDataIds.contains(item.getId())) {
                    itemHolder.iv_action_select
                            .setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_check));
                } else {
                    itemHolder.iv_action_select
                            .setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_hollow_check));
                }

                break;

        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {

        // An empty payload list means a full rebind.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
            return;
        }

        ItemHolder itemHolder = (ItemHolder) holder;

        Content item = data.get(position);
        // Only the first payload is read, so if RecyclerView merges several notifications for one
        // row, the rest are ignored.
        int payloadType = (int) payloads.get(0);
        switch (payloadType) {
            case TOGGLE_PAYLOAD:
                switch (mode) {
                    case MODE_BROWSE:

                        itemHolder.iv_action_select.setVisibility(View.GONE);

                        break;

                    case MODE_EDIT:

                        itemHolder.iv_action_select.setVisibility(View.VISIBLE);
                        if (selectedDataIds.contains(item.getId())) {
                            itemHolder.iv_action_select
                                    .setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_check));
                        } else {
                            itemHolder.iv_action_select
                                    .setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_hollow_check));
                        }

                        break;
                }
                break;
            case PROGRESS_PAYLOAD:
                itemHolder.iv_action_select.setVisibility(View.GONE);
                // Example: setProgress(100) redraws row 0 with 100, then progress drops to -1.
                itemHolder.pb_upload.setProgress(progress);

                if (progress >= 100) {
                    progress = -1;
                }
                break;
        }
    }

    public List<Content> getContents() {
        return data;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public int getMode() {
        return mode;
    }

    public void setData(List<Content> data) {
        this.data = data;
        // A new list holds no upload placeholder, so the next upload inserts its own.
        progressPlaceholder = false;
        notifyDataSetChanged();
    }

    /**
     * The uploaded item takes the placeholder's slot at 0 if there is one, or else is inserted at
     * the top; either way, no placeholder remains afterwards.
     */
    public void addData(Content data) {
        if (progressPlaceholder) {
            this.data.set(0, data);
            notifyItemChanged(0);
        } else {
            this.data.add(0, data);
            notifyItemInserted(0);
        }

        progressPlaceholder = false;
    }

    public void setMode(int mode) {
        this.mode = mode;
        // Every row gets the toggle payload, so only the check icon's visibility and state change.
        notifyItemRangeChanged(0, data.size(), TOGGLE_PAYLOAD);
    }

    /**
     * The first call with no placeholder only inserts the null row at 0 and stores the value; each
     * later call redraws row 0 with the progress payload.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        if (progressPlaceholder) {
            notifyItemChanged(0, PROGRESS_PAYLOAD);
        } else {
            this.data.add(0, null);
            notifyItemInserted(0);
            progressPlaceholder = true;
        }
    }

    /**
     * Flips the id's membership; an id is added only when absent, so the list holds no duplicates.
     */
    public void toggleSelection(int position) {
        String id = data.get(position).getId();
        if (selectedDataIds.contains(id)) {
            selectedDataIds.remove(id);
        } else {
            selectedDataIds.add(id);
        }

        notifyItemChanged(position, TOGGLE_PAYLOAD);
    }

    public List<String> getSelectedDataIds() {
        return selectedDataIds;
    }

    /**
     * Empties the id list without notifying, so rows keep their drawn check icons until they are
     * next rebound.
     */
    public void clearSelections() {
        selectedDataIds.clear();
    }

    public void removeData(int position) {
        data.remove(position);
        notifyItemRemoved(position);
        // Rows after a removed middle row are rebound so they see their new positions. Example:
        // with 5 items, removing position 2 leaves a size of 4, and positions 2 to 3 are rebound.
        // Removing the last row skips this.
        if (position != data.size()) {
            notifyItemRangeChanged(position, data.size() - position);
        }
    }

    public void removeSelectedData() {
        // Matching ids are removed as items are found, and the null placeholder is skipped. Ids
        // with no matching item stay selected.
        Iterator iterator = data.iterator();
        while (iterator.hasNext()) {
            Content item = (Content) iterator.next();
            if (item != null && selectedDataIds.contains(item.getId())) {
                selectedDataIds.remove(item.getId());
                iterator.remove();
            }
        }
        // A full refresh, because the removed rows may be scattered.
        notifyDataSetChanged();
    }
}
