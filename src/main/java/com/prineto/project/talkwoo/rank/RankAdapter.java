/*
 * Renders a ranking list. Row 0 is a header whose layout depends on whether its user has a guard,
 * and every later row uses the item layout. Each row gets points, nickname and a circle-cropped
 * avatar, plus the guard avatar when the rank has one. Item rows also show a 1-based rank number,
 * and positions 1 and 2 get their own background and text colors.
 */
package com.prineto.project.talkwoo.rank;

import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseViewHolder;
import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.bean.Rank;
import com.prineto.project.talkwoo.bean.User;

import app.di.ImageLoader;

public class RankAdapter extends BaseMultiItemAdapter<Rank> {
  public RankAdapter() {
    super(null);
    // Registration order sets the view types: 0 is the plain header, 1 the guard header and 2 an
    // item row.
    registerItemType(
        R.layout.rank_single_header, R.layout.rank_single_guard_header, R.layout.rank_single_item);
  }

  @Override public int getItemType(int position) {
    // Example: if the first user has a guard, position 0 gives 1; position 5 always gives 2.
    if (position == 0) {
      Rank user = getItem(0);
      if (user.getUser().getGuard() == null) {
        return 0;
      } else {
        return 1;
      }
    } else {
      return 2;
    }
  }

  public String getUserId(int position) {
    return getItem(position).getUser().getId();
  }

  @Override public void convert(BaseViewHolder helper, Rank item) {
    User user = item.getUser();
    helper.setText(R.id.tv_top_points, Integer.toString(item.getTopPoints()))
        .setText(R.id.tv_nickname, user.getNickname());

    ImageLoader.with(mContext).load(user.getProfile_picture_thumbnail())
        .placeholder(R.drawable.placeholder_avatar)
        .error(ImageLoader.with(mContext).load(R.drawable.bg_default).circleCrop())
        .circleCrop()
        .into((ImageView) helper.getView(R.id.iv_photo));

    if (item.hasGuard()) {
      ImageLoader.with(mContext)
          .load(item.getGuardThumbnail()) // The guard thumbnail.
          .placeholder(R.drawable.placeholder_avatar)
          .error(ImageLoader.with(mContext).load(R.drawable.bg_default).circleCrop())
          .circleCrop()
          .into((ImageView) helper.getView(R.id.iv_guard_avatar));
    }

    if (helper.getItemViewType() == 2) {
      // Only positions 1 and 2 set colors and nothing resets them, so keeping these holders from
      // recycling stops those colors from reaching other rows.
      helper.setIsRecyclable(false);
      // Position 1 shows rank 2, because the header at position 0 holds rank 1.
      helper.setText(R.id.tv_rank, Integer.toString(helper.getAdapterPosition() + 1))
          .setGone(R.id.group_guard, item.hasGuard());

      switch (helper.getAdapterPosition()) {
        case 1:
          helper.setBackgroundColor(
              R.id.layout, ContextCompat.getColor(mContext, R.color.very_light_pink_two))
              .setImageDrawable(R.id.iv_bg, ContextCompat.getDrawable(mContext, R.drawable.bg_top_02))
              .setTextColor(
                  R.id.tv_rank, ContextCompat.getColor(mContext, R.color.rankTextPinkColor));
          break;
        case 2:
          helper.setBackgroundColor(
              R.id.layout, ContextCompat.getColor(mContext, R.color.very_light_blue))
              .setImageDrawable(R.id.iv_bg, ContextCompat.getDrawable(mContext, R.drawable.bg_top_03))
              .setTextColor(
                  R.id.tv_rank, ContextCompat.getColor(mContext, R.color.rankTextPurpleColor));
          break;
      }
    }
  }
}
