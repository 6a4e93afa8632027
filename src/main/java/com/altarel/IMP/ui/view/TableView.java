/*
 * A RecyclerView with its own LinearLayoutManager. setIndexView links an IndexView, after which
 * the scroll callbacks drive it: onScrolled reports the first visible row, and
 * onScrollStateChanged shows the index while the list moves and hides it, animated and delayed,
 * once the list is idle. Before setIndexView, both callbacks do only RecyclerView's own work.
 */
package com.altarel.IMP.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A vertical list of rows with an IndexView beside it as its table of contents. Scrolling the rows
 * moves the index to the first visible row and slides it in; once the scrolling or the index
 * tracking ends, the index slides out after a pause.
 */
public class TableView extends RecyclerView
{
    /**
     * How long the index stays after tracking ends, when delayed.
     */
    private static final long INDEX_HIDE_DELAY = 1500L;

    /**
     * Kept so that scrolling and the first-visible query both use the manager set in the
     * constructor.
     */
    private final LinearLayoutManager layoutManager;

    private IndexView indexView;

    public TableView(Context context)
    {
        // A table created in code takes no attributes.
        this(context, null);
    }

    public TableView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        layoutManager = new LinearLayoutManager(context);
        setLayoutManager(layoutManager);
    }

    /**
     * Joins the index to this table both ways.
     */
    public void setIndexView(IndexView indexView)
    {
        this.indexView = indexView;
        // Linking both ways; calling this again replaces the index this table drives.
        indexView.setTableView(this);
    }

    /**
     * Shows the row at the position, offset pixels below the top.
     */
    public void scrollToPosition(int position, int offset)
    {
        // Unlike scrollToPosition(int), this puts the row at an exact offset from the top.
        layoutManager.scrollToPositionWithOffset(position, offset);
    }

    public void onIndexTrackingEnded(boolean animated, boolean delayed)
    {
        // INVISIBLE keeps the index's space in the layout; when delayed, it hides after 1.5 s,
        // otherwise at once.
        indexView.setVisibilityDelayed(View.INVISIBLE, animated,
                delayed ? INDEX_HIDE_DELAY : 0L);
    }

    @Override
    public void onScrolled(int dx, int dy)
    {
        super.onScrolled(dx, dy);

        // When no row is shown, findFirstVisibleItemPosition gives -1, and that value is passed on
        // unchanged.
        if (indexView != null)
            indexView.setCurrentPosition(layoutManager.findFirstVisibleItemPosition());
    }

    @Override
    public void onScrollStateChanged(int state)
    {
        super.onScrollStateChanged(state);

        if (indexView == null)
            return;

        // When idle, the index hides after the pause; while dragging or settling, it is shown with
        // animation.
        if (state == SCROLL_STATE_IDLE)
            onIndexTrackingEnded(true, true);
        else
            indexView.setVisibilityAnimated(View.VISIBLE, true);
    }
}
