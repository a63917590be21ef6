/*
 * Binds each Guard row of the guard_item layout: the thumbnail URL is loaded as a circle-cropped
 * avatar and the nickname is set as text, while getUserId maps a list position back to that row's
 * id.
 */
package com.prineto.project.talkwoo.guard;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.bean.Guard;

import app.di.ImageLoader;

public class GuardAdapter extends BaseQuickAdapter<Guard, BaseViewHolder> {

    public GuardAdapter() {
        super(R.layout.guard_item);
    }

    /**
     * Used by the fragment's row click to build the profile intent for the tapped position.
     */
    public String getUserId(int position) {
        return getItem(position).getId();
    }

    @Override
    public void convert(BaseViewHolder helper, Guard item) {
        ImageLoader.with(mContext).load(item.getThumbnailUrl()).circleCrop().into((ImageView) helper.getView(R.id.iv_avatar));
        helper.setText(R.id.tv_nickname, item.getNickname());
    }
}
