/*
 * Stand-in for BottomNavigationViewEx (com.ittianyu.bottomnavigationviewex, not served here): a
 * material BottomNavigationView (1.4.0) with the members the app calls. Each setter maps onto the
 * view's own API where there is one (label visibility, item translation, selected item), or onto
 * the item views in the menu view (icon margin, label sizes); the getters find those item views.
 */
package com.ittianyu.bottomnavigationviewex;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarMenuView;

public class BottomNavigationViewEx extends BottomNavigationView {
    /** The label mode to go back to when setTextVisibility(true) follows setTextVisibility(false). */
    private int visibleLabelMode = LABEL_VISIBILITY_LABELED;

    public BottomNavigationViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * With false, a selected item's label keeps the size of the others (it no longer grows when
     * selected).
     */
    public BottomNavigationViewEx enableAnimation(boolean enable) {
        if (enable) {
            return this;
        }
        for (int i = 0; i < getMenu().size(); i++) {
            BottomNavigationItemView item = getBottomNavigationItemView(i);
            if (item == null) {
                continue;
            }
            TextView small = item.findViewById(com.google.android.material.R.id.navigation_bar_item_small_label_view);
            TextView large = item.findViewById(com.google.android.material.R.id.navigation_bar_item_large_label_view);
            if (small != null && large != null) {
                large.setTextSize(TypedValue.COMPLEX_UNIT_PX, small.getTextSize());
            }
        }
        return this;
    }

    /** Shifting mode shows only the selected item's label; without it every label shows. */
    public BottomNavigationViewEx enableShiftingMode(boolean enable) {
        setLabelVisibilityMode(enable ? LABEL_VISIBILITY_SELECTED : LABEL_VISIBILITY_LABELED);
        return this;
    }

    /** Whether the selected item widens and the others move aside. */
    public BottomNavigationViewEx enableItemShiftingMode(boolean enable) {
        setItemHorizontalTranslationEnabled(enable);
        return this;
    }

    /** Hides (false) or shows again (true) the item labels; icons only when hidden. */
    public BottomNavigationViewEx setTextVisibility(boolean visible) {
        if (visible) {
            setLabelVisibilityMode(visibleLabelMode);
        } else {
            if (getLabelVisibilityMode() != LABEL_VISIBILITY_UNLABELED) {
                visibleLabelMode = getLabelVisibilityMode();
            }
            setLabelVisibilityMode(LABEL_VISIBILITY_UNLABELED);
        }
        return this;
    }

    /** The height of the row of items, in pixels. */
    public BottomNavigationViewEx setItemHeight(int height) {
        setMinimumHeight(height);
        ViewGroup menuView = menuView();
        ViewGroup.LayoutParams params = menuView.getLayoutParams();
        if (params != null) {
            params.height = height;
            menuView.setLayoutParams(params);
        }
        menuView.setMinimumHeight(height);
        requestLayout();
        return this;
    }

    /**
     * The distance, in pixels, from the top of each item to its icon. The material item view sets
     * its own icon margins again when its label mode or selection changes.
     */
    public BottomNavigationViewEx setIconsMarginTop(int marginTop) {
        for (int i = 0; i < getMenu().size(); i++) {
            ImageView icon = getIconAt(i);
            if (icon == null || !(icon.getLayoutParams() instanceof FrameLayout.LayoutParams)) {
                continue;
            }
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) icon.getLayoutParams();
            params.topMargin = marginTop;
            params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            icon.setLayoutParams(params);
        }
        return this;
    }

    /** Selects the item at index, as a tap on it would (the item-selected listener hears it). */
    public BottomNavigationViewEx setCurrentItem(int index) {
        setSelectedItemId(getMenu().getItem(index).getItemId());
        return this;
    }

    /** The item view of the menu item at index, or null before the menu view has it. */
    public BottomNavigationItemView getBottomNavigationItemView(int index) {
        return (BottomNavigationItemView) menuView().findItemView(getMenu().getItem(index).getItemId());
    }

    /** The icon view of the item at index. */
    public ImageView getIconAt(int index) {
        BottomNavigationItemView item = getBottomNavigationItemView(index);
        return item == null ? null : item.findViewById(com.google.android.material.R.id.navigation_bar_item_icon_view);
    }

    private NavigationBarMenuView menuView() {
        return (NavigationBarMenuView) getMenuView();
    }
}
