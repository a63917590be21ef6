package com.prineto.project.talkwoo.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SquareFrameLayout extends FrameLayout {
  public SquareFrameLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  // The width spec is used for both dimensions so the layout stays square.
  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Any height from XML or the parent is ignored; height follows the width spec.
    super.onMeasure(widthMeasureSpec, widthMeasureSpec);
  }
}
