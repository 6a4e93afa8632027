package com.altarel.IMP.ui.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Table of Contents for a TableView.
 */
public final class IndexView extends View
{
    /**
     * Index entry for representing each chapter and section on the index.
     */
    public static final class IndexEntry
    {
        /**
         * height, offsetY and textWidth are written by layoutEntries; callers set only the public
         * fields. An entry covers table positions [position, position + length).
         */
        private int height;
        
        public boolean isChapter;
        
        public int length;
        
        private int offsetY;
        
        public int position;
        
        public String title;
        
        private float textWidth;
    }

    // A visibility value of -1 means no visibility change is pending
    private final Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationCancel(Animator animation) {
            // Intentionally blank
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Cleared first so that getTargetVisibility reports the plain view visibility once the
            // animation is over.
            animator = null;

            // Hiding: the visibility is applied only after the slide finishes, so the view stays
            // drawn while it moves out.
            if (endVisibility != -1) {
                applyVisibility(endVisibility);
            }
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            // Intentionally blank
        }

        @Override
        public void onAnimationStart(Animator animation) {
            // Showing: the view becomes visible as the slide begins, so it is seen moving in.
            if (startVisibility != -1) {
                applyVisibility(startVisibility);
            }
        }
    };
    
    private Animator animator;
    
    private int chapterHighlightColor;

    private float chapterSpacing;
    
    private int chapterTextColor;

    private int contentHeight;
    
    private int currentPosition;
    
    private int endVisibility;
    
    private float entryFraction;
    
    /**
     * Never null; setIndexEntries replaces null with an empty list.
     */
    private List<IndexEntry> indexEntries = new ArrayList<>();
    
    private boolean isDragging;
    
    private int maxTextWidth;
    
    private TextPaint chapterPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
    
    private Runnable pendingRunnable;
    
    private int sectionHighlightColor;

    private float sectionSpacing;
    
    private TextPaint sectionPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
    
    private int sectionTextColor = Color.WHITE;
    
    private int startVisibility;
    
    private TableView tableView;
    
    private float touchStartY;
    
    /**
     * Class initializer.
     * 
     * @param context
     *            Context to use.
     */
    public IndexView(Context context)
    {
        this(context, null);
    }

    /**
     * Class initializer.
     * 
     * @param context
     *            Context to use.
     * @param attrs
     *            Attribute set specifying the view attributes.
     */
    public IndexView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }
    
    /**
     * Class initializer.
     * 
     * @param context
     *            Context to use.
     * @param attrs
     *            Attribute set specifying the view attributes.
     * @param defStyle
     *            Default attributes to apply to this view if not provided by
     *            the attributes.
     */
    public IndexView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        
        chapterPaint.setTypeface(Typeface.DEFAULT_BOLD);
        
        chapterTextColor = Color.WHITE;
        
        // -1 means no touch in progress. getTouchY never returns a negative value, so a real touch
        // cannot collide with it.
        touchStartY = -1.0f;
    }
    
    public int getChapterHighlightColor()
    {
        return chapterHighlightColor;
    }

    public int getChapterSpacing()
    {
        return (int) chapterSpacing;
    }

    public int getChapterTextColor()
    {
        return chapterTextColor;
    }

    public float getChapterTextSize()
    {
        return chapterPaint.getTextSize();
    }

    public int getCurrentPosition()
    {
        return currentPosition;
    }

    public List<IndexEntry> getIndexEntries()
    {
        return indexEntries;
    }

    public int getSectionHighlightColor()
    {
        return sectionHighlightColor;
    }

    public int getSectionSpacing()
    {
        return (int) sectionSpacing;
    }

    public int getSectionTextColor()
    {
        return sectionTextColor;
    }

    public float getSectionTextSize()
    {
        return sectionPaint.getTextSize();
    }

    public TableView getTableView()
    {
        return tableView;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        
        final int paddingLeft = getPaddingLeft();
        final int paddingTop = getPaddingTop();
        // Clamped so padding wider than the view cannot give a negative width.
        final int width = Math.max(getWidth() - getPaddingLeft()
                - getPaddingRight(), 0);
        final float sectionTextSize = sectionPaint.getTextSize();
        final float chapterTextSize = chapterPaint.getTextSize();
        
        for (IndexEntry entry : indexEntries)
        {
            TextPaint p;
            float textSize;
            int highlightColor;
            int textColor;
            
            if (entry.isChapter)
            {
                p = chapterPaint;
                textSize = chapterTextSize;
                highlightColor = chapterHighlightColor;
                textColor = chapterTextColor;
                
            }
            else
            {
                p = sectionPaint;
                textSize = sectionTextSize;
                highlightColor = sectionHighlightColor;
                textColor = sectionTextColor;
            }
            
            // Highlighted when currentPosition lies in [position, position + length). For example,
            // position 10 with length 5 covers 10 to 14.
            p.setColor(currentPosition >= entry.position && currentPosition < (entry.position + entry.length) ? highlightColor
                    : textColor);
            
            // Right-aligned: x = paddingLeft + width - textWidth. The baseline sits textSize below
            // the entry's top.
            canvas.drawText(entry.title, paddingLeft + width - entry.textWidth,
                    paddingTop + entry.offsetY + textSize, p);
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom)
    {
        // The real content height is passed, so spare room is spread over the entries.
        layoutEntries(Math.max(getHeight() - getPaddingTop()
                - getPaddingBottom(), 0));
        
        invalidate();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // -1 skips stretching, so contentHeight is the plain sum of entry heights.
        layoutEntries(-1);
        
        final int width = Math.max(maxTextWidth, 0);
        final int height = Math.max(contentHeight, 0);
        
        final int h = height + getPaddingTop() + getPaddingBottom();
        final int w = width + getPaddingLeft() + getPaddingRight();
        
        setMeasuredDimension(resolveSize(Math.max(w, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(h, getSuggestedMinimumHeight()), heightMeasureSpec));
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (!isEnabled())
            return false;
        
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
            {
                handleTouchDown(event);
                return true;
            }
            case MotionEvent.ACTION_MOVE:
            {
                handleTouchMove(event);
                return true;
            }
            case MotionEvent.ACTION_UP:
            {
                finishTouch(event, false);
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
            {
                finishTouch(event, true);
                return true;
            }
        }
        
        return false;
    }
    
    public void setChapterHighlightColor(int color)
    {
        chapterHighlightColor = color;
        
        invalidate();
    }

    public void setChapterSpacing(int spacing)
    {
        chapterSpacing = spacing;
        
        requestLayout();
    }

    public void setChapterTextColor(int color)
    {
        chapterTextColor = color;
        
        invalidate();
    }

    public void setChapterTextSize(float size)
    {
        chapterPaint.setTextSize(size);
        
        requestLayout();
    }

    public void setCurrentPosition(int position)
    {
        // Table updates are ignored while a finger is down, so the user's own selection is not
        // overwritten.
        if (isTouching())
            return;
        
        updatePosition(position, true);
    }

    /**
     * The list is kept by reference; layoutEntries writes into its entries.
     */
    public void setIndexEntries(List<IndexEntry> entries)
    {
        if (entries != null)
        {
            indexEntries = entries;
        }
        else
        {
            indexEntries = new ArrayList<>();
        }
        
        requestLayout();
    }

    public void setSectionHighlightColor(int color)
    {
        sectionHighlightColor = color;
        
        invalidate();
    }

    public void setSectionSpacing(int spacing)
    {
        sectionSpacing = spacing;
        
        requestLayout();
    }

    public void setSectionTextColor(int color)
    {
        sectionTextColor = color;
        
        invalidate();
    }

    public void setSectionTextSize(float size)
    {
        sectionPaint.setTextSize(size);
        
        requestLayout();
    }

    public void setTableView(TableView tableView)
    {
        this.tableView = tableView;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void setVisibility(int visibility)
    {
        // Goes through the same path as the other setters, so a pending delayed change is
        // cancelled and any running animation is stopped.
        setVisibilityDelayed(visibility, false, 0L);
    }

    public void setVisibilityAnimated(int visibility, boolean animated)
    {
        setVisibilityDelayed(visibility, animated, 0L);
    }

    public void setVisibilityDelayed(final int visibility,
            final boolean animated, long delayMillis)
    {
        // A newer request always drops a pending delayed one, even if it returns early below.
        if (pendingRunnable != null)
        {
            removeCallbacks(pendingRunnable);
        }
        
        // Compared against the target rather than the current visibility, so repeating a call
        // during an animation does not restart it.
        if (getTargetVisibility() == visibility)
            return;
        
        if (delayMillis > 0L)
        {
            postDelayed(pendingRunnable = new Runnable() {
                @Override
                public void run()
                {
                    applyVisibilityChange(visibility, animated);
                    
                    pendingRunnable = null;
                }
            }, delayMillis);
            
        }
        else
        {
            applyVisibilityChange(visibility, animated);
        }
    }

    /**
     * Apply a view visibility using the provided information. Before applying
     * it cancels any running visibility animation.
     * 
     * @param visibility
     *            View visibility to be applied.
     * @param animated
     *            Indicates if the transition should be animated or not.
     */
    private void applyVisibilityChange(int visibility, boolean animated)
    {
        cancelAnimation();
        
        if (animated)
        {
            animateVisibility(visibility);
            
        }
        else
        {
            // Visible rests at -width and hidden at 0, the same end points the animation uses.
            setTranslationX(visibility == View.VISIBLE ? -getTransitionDistance()
                    : 0.0f);
            super.setVisibility(visibility);
        }
    }
    
    /**
     * Indicates whether or not the table is being touched.
     * 
     * @return {@code true} if it is being touched, {@code false} otherwise.
     */
    private boolean isTouching()
    {
        return touchStartY != -1.0f;
    }
    
    /**
     * Applies the visibility specified to the view.
     * 
     * @param visibility
     *            Visibility to apply.
     */
    private void applyVisibility(int visibility)
    {
        super.setVisibility(visibility);
    }

    /**
     * Runs a transition animation to show or hide the view. When the animation
     * finishes it ensures the proper visibility is applied.
     * 
     * @param visibility
     *            {@code View.VISIBLE} to start the animation showing the view,
     *            any other visibility to start the animation hiding the view.
     */
    private void animateVisibility(int visibility)
    {
        if (visibility == View.VISIBLE)
        {
            startVisibility = visibility;
            endVisibility = -1;
            animator = ObjectAnimator.ofFloat(this, "translationX",
                    getTranslationX(), -getTransitionDistance());
            
        }
        else
        {
            startVisibility = -1;
            endVisibility = visibility;
            animator = ObjectAnimator.ofFloat(this, "translationX",
                    getTranslationX(), 0.0f);
        }
        
        // 200 ms slide.
        animator.setDuration(200L);
        animator.addListener(animatorListener);
        animator.start();
    }

    /**
     * Cancels any in progress animation.
     */
    private void cancelAnimation()
    {
        if (animator != null)
        {
            // Animator.cancel() also calls onAnimationEnd. Clearing both values first stops it
            // from applying the cancelled animation's target.
            startVisibility = -1;
            endVisibility = -1;
            
            animator.cancel();
            animator = null;
        }
    }

    /**
     * Obtains the target visibility. If the view is being animated, this
     * method returns the visibility the animation leads to.
     * 
     * @return The visibility the view is in or is transitioning to.
     */
    private int getTargetVisibility()
    {
        if (animator == null)
            return getVisibility();
        
        // While animating, exactly one of the two is set; see animateVisibility.
        return startVisibility != -1 ? startVisibility : endVisibility;
    }
    
    /**
     * Obtains the distance used by the animation to transition the table view.
     * 
     * @return Distance in pixels.
     */
    private int getTransitionDistance()
    {
        // Before the first layout the width is 0, so the shown and hidden positions coincide.
        return getWidth();
    }
    
    private void handleTouchDown(MotionEvent event)
    {
        // A touch shows the index at once, without animation.
        setVisibility(View.VISIBLE);
        
        touchStartY = getTouchY(event);
        isDragging = false;
        
        // Entry offsets are in content coordinates, so the scroll offset is added to the
        // view-relative touch.
        final IndexEntry entry = findEntryAt(touchStartY + getScrollY());
        if (entry != null)
        {
            updatePosition(entry.position, false);
            
            tableView.scrollToPosition(entry.position, 0);
        }
    }

    private void handleTouchMove(MotionEvent event)
    {
        if (!isDragging)
        {
            // A negative value means DOWN was not seen; the first move is then taken as the start.
            if (touchStartY < 0.0f)
                touchStartY = getTouchY(event);
            
            // A 20 px threshold, in raw pixels, keeps small jitter during a tap from counting as a
            // drag.
            if (!isDragging
                    && Math.abs(getTouchY(event) - touchStartY) > 20.0f)
                isDragging = true;
        }
        
        if (isDragging)
        {
            setVisibility(View.VISIBLE);
            
            // Scroll the content along with the drag
            final float touchY = getTouchY(event);
            final float height = getHeight();
            // Maps touch fraction to scroll offset. For example, contentHeight 1000, height 400
            // and touchY 200 give 600 * 0.5 = 300. The result is clamped to [0, contentHeight].
            final float y = Math.max(Math.min((contentHeight - height)
                    * (touchY / height), contentHeight), 0.0f);
            scrollTo(0, (int) y);
            
            final IndexEntry entry = findEntryAt(touchY + getScrollY());
            if (entry != null)
            {
                // A chapter selects its first position, a section selects a
                // position proportional to the touch offset within the entry
                int pos = entry.position;
                // entryFraction comes from the findEntryAt call just above. For example, length 10
                // touched 40% down gives position + 4.
                if (!entry.isChapter)
                    pos = pos + (int) (entry.length * entryFraction);
                
                updatePosition(pos, false);
                
                // Scroll the rows table
                tableView.scrollToPosition(pos, 0);
            }
        }
    }

    private IndexEntry findEntryAt(float y)
    {
        // Search for the section tapped, if any
        final int paddingTop = getPaddingTop();
        for (IndexEntry entry : indexEntries)
        {
            final int top = paddingTop + entry.offsetY;
            final int bottom = paddingTop + entry.offsetY + entry.height;
            
            if (y >= top && y < bottom)
            {
                // In [0, 1). An entry with height 0 can never match, so bottom - top is never zero
                // here.
                this.entryFraction = (y - top) / (bottom - top);
                
                return entry;
            }
        }
        
        // Reset so that a stale fraction is never reused after a miss.
        this.entryFraction = 0.0f;
        
        return null;
    }
    
    /**
     * Finishes the user touch processing.
     * 
     * @param event
     *            Motion event to process.
     * @param canceled
     *            Indicates if the touch operation is being canceled or not.
     */
    private void finishTouch(MotionEvent event, boolean canceled)
    {
        // Resetting the sentinel lets setCurrentPosition take effect again.
        touchStartY = -1.0f;
        isDragging = false;
        
        tableView.onIndexTrackingEnded(true, true);
    }

    /**
     * Associates the current user position on the table of contents.
     * 
     * @param position
     *            User position on the table.
     * @param scroll
     *            Indicates if the index should scroll to the position.
     */
    private void updatePosition(int position, boolean scroll)
    {
        // An unchanged position skips both the scroll and the redraw.
        if (currentPosition != position)
        {
            currentPosition = position;
            
            if (scroll)
            {
                // Clamped to [0, contentHeight - height]. When the content is shorter than the
                // view, the outer max gives 0.
                scrollTo(0, Math.max(Math.min(getScrollForPosition(position),
                        contentHeight - getHeight()), 0));
            }
            
            invalidate();
        }
    }
    
    /**
     * Obtains the table of contents scroll position associated with the
     * provided user position on the table view.
     * 
     * @param position
     *            User position on the table view.
     * @return An offset representing the origin on the top of the scrollable
     *         table of contents.
     */
    private int getScrollForPosition(int position)
    {
        // Positions before the first entry scroll to the top. Positions inside no entry fall
        // through to contentHeight, which the caller clamps to the bottom.
        if (!indexEntries.isEmpty() && position < indexEntries.get(0).position)
            return 0;
        
        for (IndexEntry entry : indexEntries)
        {
            if (position >= entry.position
                    && position < entry.position + entry.length)
            {
                return entry.offsetY;
            }
        }
        
        return contentHeight;
    }
    
    /**
     * Returns the vertical position of the user touch.
     * 
     * @param event
     *            Motion event corresponding to the user touch.
     * @return Vertical position.
     */
    private float getTouchY(MotionEvent event)
    {
        // Clamped to [0, height], so the drag mapping and the touch sentinel stay valid when the
        // finger leaves the view.
        return Math.min(Math.max(event.getY(), 0.0f), getHeight());
    }
    
    /**
     * Performs the layout for all the entries in the table of contents.
     * 
     * @param viewHeight
     *            Height of the view. This value is only used to fill the view
     *            correctly, but can be provided as {@code -1} if done at
     *            measure time.
     */
    private void layoutEntries(int viewHeight)
    {
        // Rounded up, so a 13.5 px size takes 14 px of height.
        final int sectionTextSize = (int) Math.ceil(sectionPaint.getTextSize());
        final int chapterTextSize = (int) Math.ceil(chapterPaint.getTextSize());
        final int count = indexEntries.size();
        
        int offsetY = 0;
        
        maxTextWidth = 0;
        contentHeight = 0;

        // Layout the entries
        int height;
        IndexEntry nextEntry;
        
        for (int i = 0; i < count; i++)
        {
            final IndexEntry entry = indexEntries.get(i);
            
            if (entry.isChapter)
            {
                entry.textWidth = chapterPaint.measureText(entry.title);
                
                height = (int) (chapterTextSize + chapterSpacing);
                
            }
            else
            {
                entry.textWidth = sectionPaint.measureText(entry.title);
                
                height = sectionTextSize;
                
                // A section followed by a chapter gets chapterSpacing below it instead of
                // sectionSpacing, so every chapter is preceded by the larger gap.
                nextEntry = i < count - 1 ? indexEntries.get(i + 1) : null;
                if (nextEntry != null && nextEntry.isChapter)
                {
                    height += chapterSpacing;
                }
                else
                {
                    height += sectionSpacing;
                }
            }
            
            maxTextWidth = (int) Math.ceil(Math.max(entry.textWidth,
                    maxTextWidth));
            
            entry.offsetY = offsetY;
            entry.height = height;
            
            offsetY += height;
        }
        
        // Stays the unstretched sum even after the stretching below; measuring and scroll clamping
        // use this value.
        contentHeight = offsetY;
        
        // Stretch the entry heights if there is more room available
        if (count > 0 && viewHeight != -1)
        {
            final int avail = Math.max(viewHeight - contentHeight, 0);
            if (avail > 0)
            {
                // Spare room is split evenly. For example, avail 10 over 3 entries gives 3 each,
                // and the excess of 1 goes to the last entry.
                int h = avail / count;
                int excess = avail - h * count;
                int y = 0;
                
                for (int i = 0; i < count; i++)
                {
                    final IndexEntry entry = indexEntries.get(i);
                    
                    entry.offsetY = y;
                    entry.height += h;
                    
                    y += entry.height;
                }
                
                // The remainder is added after all offsets are set, so it changes no entry's
                // position.
                IndexEntry entry = indexEntries.get(count - 1);
                entry.height += excess;
            }
        }
    }
}
