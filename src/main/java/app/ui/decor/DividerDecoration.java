package app.ui.decor;

import android.content.Context;

import androidx.recyclerview.widget.DividerItemDecoration;

/**
 * A divider line between the rows of a linear list: orientation 1 (vertical) draws it under each
 * row, 0 (horizontal) to the right of each column. The line is the theme's android:listDivider.
 */
public class DividerDecoration extends DividerItemDecoration {

    public DividerDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
