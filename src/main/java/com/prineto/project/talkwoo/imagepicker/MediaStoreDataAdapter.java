/*
 * Binds media-store entries into picker cells that show a thumbnail, a video marker and a
 * checkbox, and allows at most one entry to be selected at a time. The checkbox listener keeps
 * that single choice in one field, which getSelectedMedia reads and clearSelectedMedia resets
 * before redrawing every cell.
 */
package com.prineto.project.talkwoo.imagepicker;

import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Priority;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.bean.MediaStoreData;

import app.di.ImageLoader;

public class MediaStoreDataAdapter extends BaseQuickAdapter<MediaStoreData, BaseViewHolder> {

    /**
     * The one chosen item, or null when nothing is picked; compared with equals against each bound
     * item to decide whether its checkbox is ticked.
     */
    private MediaStoreData selectedMedia;

    public MediaStoreDataAdapter() {
        super(R.layout.image_picker_item, null);
    }

    public void clearSelectedMedia() {
        selectedMedia = null;
        notifyDataSetChanged();
    }

    public MediaStoreData getSelectedMedia() {
        return selectedMedia;
    }

    @Override
    public void convert(BaseViewHolder helper, MediaStoreData item) {
        // The listener is removed before setChecked so that restoring a recycled cell's state
        // cannot fire the previous item's listener and change the selection; the video marker
        // shows only for MIME types starting with "video/".
        helper.setGone(R.id.iv_video, item.getMimeType().startsWith("video/"))
                .setOnCheckedChangeListener(R.id.cb_pick, null)
                .setChecked(R.id.cb_pick, item.equals(selectedMedia))
                .setOnCheckedChangeListener(R.id.cb_pick, (buttonView, isChecked) -> {
                    // A tap on the chosen item deselects it; a tap on another item while one is
                    // chosen is reverted and a limit toast is shown; otherwise the tapped item
                    // becomes the single selection.
                    if (item.equals(selectedMedia)) {
                        buttonView.setChecked(false);
                        selectedMedia = null;
                    } else if (selectedMedia != null) {
                        buttonView.setChecked(false);
                        Toast.makeText(mContext, R.string.picker_reached_limit, Toast.LENGTH_SHORT).show();
                    } else {
                        selectedMedia = item;
                    }
                })
                .addOnClickListener(R.id.cb_pick)
                .addOnClickListener(R.id.iv_image);

        ImageLoader.with(mContext)
                .load(item.getUri())
                .priority(Priority.HIGH)
                .placeholder(R.color.light_gray)
                .into((ImageView) helper.getView(R.id.iv_image));
    }
}
