/*
 * Lists the users of a relation tab, one row each, with a round avatar, nickname, greeting and
 * age.
 */
package com.prineto.project.talkwoo.home.mypage.info.relation;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.bean.User;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import app.di.ImageLoader;

public class RelationAdapter extends BaseQuickAdapter<User, BaseViewHolder> {

    public RelationAdapter() {
        // Starts with no data list; rows arrive later through setNewData or addData from the
        // fragment.
        super(R.layout.info_relation_list_item, null);
    }

    /**
     * Maps a tapped row position to the user id that the profile screen is opened with.
     */
    public String getUserId(int position) {
        return getItem(position).getId();
    }

    @Override
    public void convert(BaseViewHolder holder, User item) {
        // The placeholder shows while the thumbnail loads. If loading fails, a second request
        // draws bg_default circle-cropped, and the main image is circle-cropped too, so both cases
        // look alike.
        ImageLoader.with(mContext).load(item.getProfile_picture_thumbnail()).placeholder(R.drawable.placeholder_avatar).error(
                ImageLoader.with(mContext).load(R.drawable.bg_default).circleCrop())
                .transforms(new CircleCrop())
                .into((ImageView) holder.getView(R.id.iv_photo));
        holder.setText(R.id.tv_nickname, item.getNickname())
                .setText(R.id.tv_greeting, item.getGreeting())
                .setText(R.id.tv_age, String.format("%d歲", item.getAge()));
    }

}
