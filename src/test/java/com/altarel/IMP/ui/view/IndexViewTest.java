/*
 * Puts an IndexView of four date entries beside a 400-row TableView on the home screen and checks
 * how the two work together. When shown, the index slides in. It highlights the chapter and
 * section covering the table's first visible row and scrolls the table when touched. It hides
 * itself a while after the touch ends and never measures taller than its parent allows. The main
 * looper is idled after each step so that layout, scroll callbacks and posted animations have run
 * before anything is asserted.
 */
package com.altarel.IMP.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gallavio.android.activities.AndroidHomeScreen;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import sapi.standin.SapiStandIn;

@RunWith(RobolectricTestRunner.class)
public class IndexViewTest {

    @BeforeClass
    public static void startServer() throws Exception {
        SapiStandIn.start();
    }

    @Test
    public void indexBesideTheTableHighlightsScrollsScrubsAndSlides() {
        AndroidHomeScreen home = Robolectric.buildActivity(AndroidHomeScreen.class).setup().get();
        TableView table = new TableView(home);
        table.setAdapter(rows(400));
        IndexView index = new IndexView(home);
        index.setChapterTextSize(20);
        index.setSectionTextSize(20);
        index.setSectionHighlightColor(Color.RED);
        index.setChapterHighlightColor(Color.BLUE);
        // Date sections, 20 px each: a year (chapter) and a month (section) per 100 rows.
        index.setIndexEntries(Arrays.asList(entry("2024", true, 0), entry("Mar", false, 0),
                entry("2023", true, 100), entry("Dec", false, 100)));
        // Starts hidden so setVisibilityAnimated has a change to animate.
        index.setVisibility(View.INVISIBLE);
        table.setIndexView(index);
        ViewGroup content = home.findViewById(android.R.id.content);
        content.addView(table);
        content.addView(index, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END));
        ShadowLooper.idleMainLooper();

        index.setVisibilityAnimated(View.VISIBLE, true);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, index.getVisibility());
        // Shown means shifted left by its own width from where the END gravity placed it.
        assertEquals(-index.getWidth(), index.getTranslationX(), 0f);

        table.scrollToPosition(150, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(150, index.getCurrentPosition());
        Bitmap drawn = Bitmap.createBitmap(index.getWidth(), index.getHeight(), Bitmap.Config.ARGB_8888);
        index.draw(new Canvas(drawn));
        // Row 150 lies in the entries starting at 100. Their section row, 60 to 79 px, takes the
        // red highlight and their chapter row, 40 to 59 px, takes the blue one, while the first
        // section row at 20 px stays white.
        assertTrue(hasColor(drawn, 60, Color.RED));
        assertTrue(hasColor(drawn, 40, Color.BLUE));
        assertTrue(hasColor(drawn, 20, Color.WHITE));
        assertFalse(hasColor(drawn, 20, Color.RED));

        touch(index, MotionEvent.ACTION_DOWN, 50);
        // y 50 falls in the second chapter row, 40 to 59 px, whose entry starts at row 100.
        assertEquals(100, firstVisible(table));
        touch(index, MotionEvent.ACTION_MOVE, 75);
        // y 75 is 15 px into the section row at 60 px: 100 plus 15/20 of its 100 rows gives 175.
        assertEquals(175, firstVisible(table));
        touch(index, MotionEvent.ACTION_UP, 75);
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        // The index is still shown 1000 ms after the finger lifts, and hidden by 1800 ms with the
        // slide undone.
        assertEquals(View.VISIBLE, index.getVisibility());
        ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS);
        assertEquals(View.INVISIBLE, index.getVisibility());
        assertEquals(0f, index.getTranslationX(), 0f);

        // A parent with less room than the 80 px of entries gets its height, not more.
        index.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.AT_MOST));
        assertEquals(50, index.getMeasuredHeight());
    }

    /**
     * Every entry covers 100 table rows from its position.
     */
    private static IndexView.IndexEntry entry(String title, boolean chapter, int position) {
        IndexView.IndexEntry entry = new IndexView.IndexEntry();
        entry.title = title;
        entry.isChapter = chapter;
        entry.position = position;
        entry.length = 100;
        return entry;
    }

    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // x 5 lies just inside the index's left edge, and the looper is idled so the table's
        // scroll has happened before the caller reads it.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 5, y, 0));
        ShadowLooper.idleMainLooper();
    }

    private static int firstVisible(TableView table) {
        return ((LinearLayoutManager) table.getLayoutManager()).findFirstVisibleItemPosition();
    }

    /**
     * Looks for the color anywhere in the 20 px band starting at top, which is one entry's height.
     */
    private static boolean hasColor(Bitmap bitmap, int top, int color) {
        for (int y = top; y < top + 20; y++)
            for (int x = 0; x < bitmap.getWidth(); x++)
                if (bitmap.getPixel(x, y) == color)
                    return true;
        return false;
    }

    private static RecyclerView.Adapter<RecyclerView.ViewHolder> rows(int count) {
        return new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View row = new View(parent.getContext());
                // Plain 40 px rows; nothing is bound, since only positions matter here.
                row.setMinimumHeight(40);
                return new RecyclerView.ViewHolder(row) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return count;
            }
        };
    }
}
