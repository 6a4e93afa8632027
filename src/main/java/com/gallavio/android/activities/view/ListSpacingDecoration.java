/*
 * Item decoration that adds one fixed bottom offset under every item, the last one included.
 */
package com.gallavio.android.activities.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves a space of 8 dp below each row of a list.
 */
public class ListSpacingDecoration extends RecyclerView.ItemDecoration {

    private final int space;

    public ListSpacingDecoration(Context context) {
        // Turns dp into px once: on a screen with density 2.75, 8 × 2.75 = 22 px.
        space = Math.round(8 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.bottom = space;
    }
}
