/*
 * Binds search results to search_list_item rows showing avatar, nickname, greeting, age and a
 * follow checkbox whose taps go to the adapter's child-click listener.
 */
package com.prineto.project.talkwoo.search;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.bean.Search;
import com.prineto.project.talkwoo.bean.User;

import app.di.ImageLoader;

public class SearchAdapter extends BaseQuickAdapter<Search, BaseViewHolder> {

    public SearchAdapter() {
        // Null data starts the adapter with an empty list until pages are set or added.
        super(R.layout.search_list_item, null);
    }

    public String getUserId(int position) {
        return getItem(position).getUser_info().getId();
    }

    @Override
    public void convert(BaseViewHolder helper, Search item) {
        User userProfile = item.getUser_info();
        // The thumbnail loads circle-cropped. The placeholder shows while it loads, and a
        // circle-cropped default background replaces it if loading fails.
        ImageLoader.with(mContext).load(userProfile.getProfile_picture_thumbnail())
                .placeholder(R.drawable.placeholder_avatar)
                .error(ImageLoader.with(mContext).load(R.drawable.bg_default).circleCrop())
                .circleCrop()
                .into((ImageView) helper.getView(R.id.iv_photo));

        // The checkbox state and its label both follow item.isLike() on every bind, so a recycled
        // row never keeps another user's follow state. addOnClickListener sends cb_follow taps to
        // the OnItemChildClickListener.
        helper.setText(R.id.tv_nickname, userProfile.getNickname())
                .setText(R.id.tv_greeting, userProfile.getGreeting())
                .setText(R.id.tv_age, String.format("%d\u6b72", userProfile.getAge()))
                .setChecked(R.id.cb_follow, item.isLike())
                .setText(R.id.cb_follow, item.isLike() ? "已關注" : "關注")
                .addOnClickListener(R.id.cb_follow);
    }


}
