/*
 * Stand-in for ViewPagerBottomSheet's ViewPagerBottomSheetBehavior (biz.laenger.android.vpbs, not
 * served here): material's BottomSheetBehavior under the library's name, so that the sheet that
 * ViewPagerBottomSheetDialog installs it on can be cast to it (setHideable and the rest are
 * BottomSheetBehavior's own). Nested scrolling is material's: it follows the first scrolling view
 * the sheet holds, not the ViewPager's current page.
 */
package biz.laenger.android.vpbs;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public class ViewPagerBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {

    public ViewPagerBottomSheetBehavior() {
        super();
    }
}
