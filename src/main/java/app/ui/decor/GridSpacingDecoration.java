package app.ui.decor;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.common.DateFormatter;

/**
 * Equal gaps between the cells of a grid of spanCount columns, each cell taking one span. With
 * includeEdge the same gap also runs along the outer edges; without it the outer cells touch the
 * RecyclerView's edges. The gap is given in dp.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    public int spanCount;
    public int spacing;
    public boolean includeEdge;

    public GridSpacingDecoration(Context context, int spanCount, int spacingDp, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = Math.round(DateFormatter.dpToPx(context, spacingDp));
        this.includeEdge = includeEdge;
    }

    /**
     * Each column gets the same share of the gaps, so all cells keep the same width.
     */
    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int column = position % spanCount;

        if (includeEdge) {
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;
            // Only the first row has a gap above it; every row has one below.
            if (position < spanCount) {
                outRect.top = spacing;
            }
            outRect.bottom = spacing;
        } else {
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            // Rows after the first are pushed down by the gap.
            if (position >= spanCount) {
                outRect.top = spacing;
            }
        }
    }
}
