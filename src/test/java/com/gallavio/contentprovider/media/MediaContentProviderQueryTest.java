/*
 * Checks MediaContentProviderQuery's bucket queries against MediaStoreStandIn: four images in
 * three buckets, selected by bucket id or by name, sorted by date_added and cut to a limit. The
 * last query runs with SDK_INT forced to Android 10 to cover a limit with no sort column.
 */
package com.gallavio.contentprovider.media;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.provider.MediaStore;

import com.gallavio.contentprovider.ContentProviderQuery.SortDirection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import sapi.standin.SapiStandIn;

@RunWith(RobolectricTestRunner.class)
public class MediaContentProviderQueryTest {

    @BeforeClass
    public static void startServer() throws Exception {
        SapiStandIn.start();
    }

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void picksTheBucketsItemsByIdAndByNameSortedAndLimited() {
        MediaStoreStandIn.install();
        ContentResolver resolver = context.getContentResolver();
        // Buckets: 1 Camera (beach 10, party 30), 2 Tom's (cake 20), 3 Screenshots (memo 40); a
        // bucket name with an apostrophe must still match.
        MediaStoreStandIn.addImage(resolver, "beach.jpg", 1, "Camera", 10);
        MediaStoreStandIn.addImage(resolver, "party.jpg", 1, "Camera", 30);
        MediaStoreStandIn.addImage(resolver, "cake.jpg", 2, "Tom's", 20);
        MediaStoreStandIn.addImage(resolver, "memo.png", 3, "Screenshots", 40);
        MediaContentProviderQuery query = new MediaContentProviderQuery(context);
        String[] names = {"_display_name"};

        // Buckets 1 and 2 hold dates 10, 30 and 20; descending with limit 2 gives party (30) and
        // cake (20), dropping beach.
        assertEquals(Arrays.asList("party.jpg", "cake.jpg"), names(query.queryByBucketIds(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, names, "date_added", SortDirection.DESCENDING, 2,
                Arrays.asList(1, 2))));
        // No limit: the two named buckets give cake at 20, then memo at 40.
        assertEquals(Arrays.asList("cake.jpg", "memo.png"), names(query.queryByBucketNames(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, names, "date_added", SortDirection.ASCENDING, null,
                Arrays.asList("Tom's", "Screenshots"))));
        assertEquals(Collections.singletonList("beach.jpg"), names(query.queryByBucketNames(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, names, "date_added", SortDirection.ASCENDING, 1,
                Collections.singletonList("Camera"))));

        // Before Android 11 the limit holds without a sort column too.
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is final, so it is set by reflection and restored in finally for the code that
        // runs after.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.Q);
        try {
            // Without a sort column, the limit of 1 still returns one row, beach.jpg, the first
            // inserted into Camera.
            assertEquals(Collections.singletonList("beach.jpg"), names(query.queryByBucketNames(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, names, null, null, 1, Collections.singletonList("Camera"))));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    private static List<String> names(Cursor cursor) {
        List<String> names = new ArrayList<>();
        while (cursor.moveToNext())
            names.add(cursor.getString(0));
        cursor.close();
        return names;
    }
}
