/*
 * Checks that the share intent built for a content URI is ACTION_SEND, with the URI as its stream
 * and the type the resolver reports, which MediaStoreStandIn takes from the row's mime_type.
 */
package com.gallavio.client.share.intent.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.gallavio.contentprovider.media.MediaStoreStandIn;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import sapi.standin.SapiStandIn;

@RunWith(RobolectricTestRunner.class)
public class ShareIntentProviderTest {

    @BeforeClass
    public static void startServer() throws Exception {
        SapiStandIn.start();
    }

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void sendsTheStreamWithItsTypeOrWithNoTypeWhenTheResolverHasNone() {
        MediaStoreStandIn.install();
        Uri photo = MediaStoreStandIn.addImage(context.getContentResolver(), "beach.jpg", 1, "Camera", 10);

        Intent intent = send(photo);
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals(photo, intent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("image/jpeg", intent.getType());

        // Appending "0" gives a URI whose last segment, 0, matches no row id, so getType yields
        // null and the intent gets no type, while the stream is still sent.
        Uri gone = Uri.withAppendedPath(photo, "0");
        assertEquals(gone, send(gone).getParcelableExtra(Intent.EXTRA_STREAM));
        assertNull(send(gone).getType());
    }

    private Intent send(Uri uri) {
        // blockingGet waits for the provider's result before the intent is taken from it.
        return ShareIntentProvider.Companion.create(uri, context).getIntent().blockingGet().get().getIntent();
    }
}
