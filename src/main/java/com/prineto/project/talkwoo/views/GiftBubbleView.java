/*
 * Stacks gift notices in a relative layout. Each showGift call first fades the oldest tracked
 * bubble when two or more are tracked and lifts the rest by 56 dp. It then builds a new bubble
 * with the gift's asset icon, label and tint, and animates it in and later out. The bubbles list
 * holds bubbles in arrival order; a bubble leaves the list when its exit animation starts and
 * leaves the layout when that animation ends. Positions come from getWidth and getHeight, so the
 * view should be laid out before showGift runs.
 */
package com.prineto.project.talkwoo.views;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prineto.project.talkwoo.App;
import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.bean.Gift;

import com.orhanobut.logger.Logger;
import app.ui.common.GiftItemView;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class GiftBubbleView extends RelativeLayout {
  public LinkedList<GiftItemView> bubbles = new LinkedList<>();

  public GiftBubbleView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void showGift(Gift gift, int bubbleType) {
    fadeOldestAndShift();

    GiftItemView bubble = new GiftItemView(getContext());
    TextView tvContent = bubble.findViewById(R.id.tv_gift_message);
    ImageView ivIcon = bubble.findViewById(R.id.iv_gift_message);

    ivIcon.setImageDrawable(loadGiftDrawable(gift.getGiftId()));
    // type 1 means the gift was sent, anything else means it was received
    tvContent.setText(String.format("%s %s",
      bubbleType == 1 ? "已送出" : "已收到",
      gift.getGiftName()));

    // The list is read with indices 0 to 2 as red, green and blue and index 3 as alpha, which
    // Color.argb takes first; each value should lie in 0..255.
    List<Integer> c = gift.getBackgroundRgba();
    tvContent.setBackgroundTintList(ColorStateList.valueOf(Color.argb(
      c.get(3), c.get(0), c.get(1), c.get(2))));

    // -2 is WRAP_CONTENT for both dimensions; the new bubble goes to the tail of the list.
    addView(bubble, new RelativeLayout.LayoutParams(-2, -2));
    bubbles.offer(bubble);

    int height = getHeight();
    int width = getWidth();

    // Example: with a height of 1000 px, setY puts the bubble at 420, and the exit animation later
    // moves translationY to 200 while fading.
    bubble.setY(height * 0.42f);
    ObjectAnimator oax = ObjectAnimator.ofFloat(bubble, "translationX", -width, 0);
    ObjectAnimator oay = ObjectAnimator.ofFloat(bubble, "translationY", height * 0.2f)
      .setDuration(800);

    oay.addListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animation) {
        // Dropping the bubble as its exit begins keeps a later fadeOldestAndShift from fading or
        // shifting it again.
        bubbles.remove(bubble);
      }

      @Override
      public void onAnimationEnd(Animator animation) {
        // Faded out: the bubble leaves the layout.
        removeView(bubble);
      }

      @Override
      public void onAnimationCancel(Animator animation) {
      }

      @Override
      public void onAnimationRepeat(Animator animation) {
      }
    });

    ObjectAnimator oaAlpha = ObjectAnimator.ofFloat(bubble, "alpha", 0).setDuration(800);
    AnimatorSet set = new AnimatorSet();
    // The move and fade start only after the slide-in from -width to 0 has ended and 3000 ms have
    // passed since the set started; both then run for 800 ms.
    set.play(oax).before(oay);
    set.play(oay).with(oaAlpha).after(3000);
    set.start();
  }

  public final void fadeOldestAndShift() {
    // With one bubble tracked, nothing fades and that bubble is only lifted; translationYBy adds
    // to earlier offsets, so lifts stack across calls.
    if (!bubbles.isEmpty()) {
      if (bubbles.size() >= 2) {
        GiftItemView bubble = bubbles.poll();
        bubble.animate().alpha(0).translationY(getHeight() * 0.2f);
      }

      for (GiftItemView bubble : bubbles) {
        bubble.animate().translationYBy(dpToPx(-56));
      }
    }
  }

  public final int dpToPx(int dp) {
    // Adding 0.5 before the int cast rounds positive values to the nearest pixel; for -56 dp at
    // density 2.0, -112 + 0.5 = -111.5 truncates toward zero to -111.
    return (int) ((dp * getResources().getDisplayMetrics().density) + 0.5f);
  }

  public Drawable loadGiftDrawable(String giftId) {
    try {
      // The icon is an asset named after the gift id plus .png; if it cannot be opened, the
      // message is logged and null is returned, which leaves the image view empty.
      return Drawable.createFromStream(App.getInstance().getAssets().open(String.format("%s.png", giftId)), null);
    } catch (IOException e) {
      Logger.d(e.getMessage());
      return null;
    }
  }
}
