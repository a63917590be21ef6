package app.di;

import com.prineto.project.talkwoo.R;

/**
 * Attribute arrays of the custom views, read by index (res/values/attrs.xml).
 */
public final class Styleables {
    public static final int[] AUTO_SCROLL_VIEW_PAGER = R.styleable.AutoScrollViewPager;
    public static final int[] DRAWABLE_TEXT_VIEW = R.styleable.DrawableTextView;
    public static final int[] CIRCULAR_SLIDER = R.styleable.CircularSlider;
    public static final int[] STROKE_TEXT_VIEW = R.styleable.StrokeTextView;

    private Styleables() {
    }
}
