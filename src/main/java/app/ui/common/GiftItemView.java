/*
 * Inflates the video gift item layout straight into this RelativeLayout, so that layout's views
 * become its children.
 */
package app.ui.common;

import android.content.Context;
import android.widget.RelativeLayout;

import com.prineto.project.talkwoo.R;

/**
 * 视频中的礼物条目视图
 */
public class GiftItemView extends RelativeLayout {

    public GiftItemView(Context context) {
        super(context);
        inflate(getContext(), R.layout.video_gift_item, this);
    }
}
