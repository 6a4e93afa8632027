package com.altarel.IMP.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A vertical list of rows with an IndexView beside it as its table of contents, which scrolls the
 * rows to the entry the user touches.
 */
public class TableView extends RecyclerView
{
    private final LinearLayoutManager layoutManager;

    public TableView(Context context)
    {
        this(context, null);
    }

    public TableView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        layoutManager = new LinearLayoutManager(context);
        setLayoutManager(layoutManager);
    }

    /**
     * Shows the row at the position, offset pixels below the top.
     */
    public void scrollToPosition(int position, int offset)
    {
        layoutManager.scrollToPositionWithOffset(position, offset);
    }

    /**
     * Told by the index when the user's touch on it ends; the rows stay where the touch left them.
     */
    public void onIndexTrackingEnded(boolean animated, boolean delayed)
    {
    }
}
