/*
 * Binds each User to a board_list_item row. The thumbnail goes through the image loader with a
 * center crop and rounded corners, and the text fields and guard badge are set from the user. A
 * dot drawn left of the nickname shows call status, and the coin icon shows depending on gender,
 * the display setting and points.
 */
package com.prineto.project.talkwoo.home.board;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.bean.User;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import app.di.ImageLoader;
import app.common.DateFormatter;

public class BoardAdapter extends BaseQuickAdapter<User, BaseViewHolder>
{

    public BoardAdapter() {
        // Passing null data means the adapter starts empty until data is supplied.
        super(R.layout.board_list_item, null);
    }

    public String getUserId(int position) {
        // Returns the id of the user at this adapter position.
        return getItem(position).getId();
    }


    @Override
    public void convert(BaseViewHolder helper, User item) {

        // 프로필 썸네일을 불러와 변환을 적용한다.
        ImageLoader
                .with(mContext)
                .load(item.getProfile_picture_thumbnail())
                .placeholder(R.drawable.bg_default)
                .transforms(new CenterCrop(), new RoundedCorners(15))

                .into((ImageView) helper.getView(R.id.iv_photo));


        // In this helper, the boolean given to setGone is the visible state, so the guard badge
        // shows when a guard value is present.
        helper
                .setText(R.id.tv_nickname, item.getNickname())
                .setText(R.id.tv_greeting, item.getGreeting())
                .setGone(R.id.iv_guard_badge, item.getGuard() != null);


        //통화 상태에 따라 닉네임 옆 점의 색을 정한다.
        int isOnCall = item.getIs_on_call();
        // This value is multiplied by 1000 below, so it is treated as seconds against the
        // millisecond clock. A value of 0 never exceeds the clock and falls through to the call
        // state.
        long isRejectCallingUntil = item.getReject_calling_until();

        int size = (int) DateFormatter.dpToPx(mContext, 12.0F);
        Drawable drawable ;
        // Gray takes priority over the call state. Red needs is_on_call to be exactly 1; any other
        // value gives green.
        if(isRejectCallingUntil*1000 > System.currentTimeMillis()) {
            drawable = ContextCompat.getDrawable(mContext, R.drawable.ic_point_gray);
        } else {
            if(isOnCall == 1) {
                drawable = ContextCompat.getDrawable(mContext, R.drawable.ic_point_red);
            } else {
                drawable = ContextCompat.getDrawable(mContext, R.drawable.ic_point_green);
            }
        }


        //coin항목 표시여부를 결정한다.
        if ("female".equals(item.getGender())) {
            // Female users never show the coin. Other users show it only when display is enabled
            // (1) and their points are above 0.
            helper.setGone(R.id.iv_coin, false);
        } else {
            helper.setGone(R.id.iv_coin, (item.getDisplayPointsEnabled() == 1 && item.getPoints() > 0) ? true : false);
        }

        // setCompoundDrawables uses the drawable's bounds as they are set, so the 12dp square must
        // be applied first.
        drawable.setBounds(0, 0, size, size);
        ((TextView)helper.getView(R.id.tv_nickname)).setCompoundDrawables(drawable,null,null,null);
    }


}
