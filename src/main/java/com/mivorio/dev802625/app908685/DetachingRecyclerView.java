/*
 * A RecyclerView that, once taken off its window, swaps in a null adapter so it stops referring to
 * the adapter it was showing.
 */
package com.mivorio.dev802625.app908685;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class DetachingRecyclerView extends RecyclerView {

    public DetachingRecyclerView(Context context) {
        super(context);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Passing true removes and recycles the child views already on screen while the adapter is
        // cleared.
        this.swapAdapter(null, true);
    }
}
