package app.ui.decor;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.common.DateFormatter;

/**
 * Spacing, given in dp, before the first item, between items and after the last item of a linear
 * list, along its orientation: 1 (vertical) adds it above and below, 0 (horizontal) to the left
 * and right. Nothing is added across the list.
 */
public class EdgeSpacingDecoration extends RecyclerView.ItemDecoration {
    public int spacing;
    public int orientation;

    public EdgeSpacingDecoration(Context context, int spacingDp, int orientation) {
        this.spacing = Math.round(DateFormatter.dpToPx(context, spacingDp));
        this.orientation = orientation;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // Every item has the gap before it; the last one also has it after, for the far edge.
        boolean last = position == state.getItemCount() - 1;
        if (orientation == RecyclerView.HORIZONTAL) {
            outRect.left = spacing;
            outRect.right = last ? spacing : 0;
        } else {
            outRect.top = spacing;
            outRect.bottom = last ? spacing : 0;
        }
    }
}
