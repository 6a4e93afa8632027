/*
 * ViewPager subclass that layout XML can inflate; its one addition always gives null, so any
 * caller of it must handle null.
 */
package com.gallavio.android.activities.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/** The previewer's pager. */
public class SourceHolderViewPager extends ViewPager {

    public SourceHolderViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** A listener that follows the scrolls besides the screen's: none in this app. */
    public OnPageChangeListener getOnPageScrollListener() {
        return null;
    }
}
