/*
 * Converts a dp spacing to pixels once, then pads every grid cell by half of it on all four sides.
 */
package com.mivorio.dev802625.app908685;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/**
 * Spaces the grid cells: half the spacing on each side of a cell puts the whole spacing between
 * two neighbours.
 */
public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int halfSpacing;

    public ItemSpacingDecoration(Context context, float spacingDp) {
        // The int cast truncates. At density 2.0, 4 dp is 8 px and each side gets 4. At 0.75 it is
        // 3 px and each side gets 1, so neighbours sit 2 px apart. The grid's outer edges get only
        // the half.
        halfSpacing = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacingDp,
                context.getResources().getDisplayMetrics()) / 2);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(halfSpacing, halfSpacing, halfSpacing, halfSpacing);
    }
}
