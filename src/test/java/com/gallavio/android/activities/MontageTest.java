/*
 * Robolectric tests of montage playback: how OverlayTransitionsTrack places transition windows
 * around the cuts of a CompositionTrack, how the montage screen is reached and fed pictures, and
 * what EglVisualSurface draws and frees over time. GL work is captured by the GlRecorder shadow,
 * whose static draws and deleted lists every test reads, so they are reset before each test. The
 * playback test drives the surface in the order a GL view would: onSurfaceCreated, then
 * onSurfaceChanged, then onDrawFrame at chosen moments reached by moving the shadow clock forward,
 * and finally close.
 */
package com.gallavio.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;

import app.effects.GlRecorder;

import com.altarel.IMP.realtimes.RealTimesTransition;
import com.altarel.IMP.realtimes.compositor.CompositionTrack;
import com.altarel.IMP.realtimes.compositor.CompositionTrackSection;
import com.altarel.IMP.realtimes.compositor.OverlayTransitionsTrack;
import com.altarel.IMP.realtimes.gles.EglVisualSurface;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;
import pk.com.onecloud.cloud.R;
import sapi.standin.SapiStandIn;

/**
 * With GlRecorder installed as a shadow, the GL calls the surface makes land in GlRecorder.draws
 * and GlRecorder.deleted, which the assertions inspect.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GlRecorder.class)
public class MontageTest {

    /**
     * The application context gives pictures() its cache directory for the PNG files.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the whole class, before the first test runs.
        SapiStandIn.start();
    }

    @Before
    public void clear() {
        // Clears the draws and deletions left by an earlier test; the check that closing an
        // unstarted player deletes nothing depends on this.
        GlRecorder.reset();
    }

    /**
     * Start and end are in the same milliseconds as the expected window bounds below.
     */
    private static CompositionTrackSection section(RealTimesTransition transition, int start, int end) {
        return new CompositionTrackSection(transition, start, end);
    }

    @Test
    public void transitionWindowsAreCentredOnTheCutsAfterTheFirstAndAtMost3000MsWide() {
        RealTimesTransition hearts = RealTimesTransition.HEARTS;
        // Worked numbers: the cuts at 5000 and 6000 are 1000 apart, so each window gets 500 on
        // either side and the two meet at 5500; the cut at 12000 has room for the full 3000,
        // giving 10500 to 13500.
        OverlayTransitionsTrack track = OverlayTransitionsTrack.fromComposition(new CompositionTrack(Arrays.asList(
                section(RealTimesTransition.BLEND, 0, 1000), section(hearts, 1000, 5000), section(hearts, 5000, 6000),
                section(RealTimesTransition.COMIC, 6000, 12000), section(hearts, 12000, 20000), section(hearts, 20000, 22000))));
        // Cuts at 5000, 6000 and 12000, each window limited by its neighbours; none at 1000 nor at 20000.
        assertEquals(" Overlay transitions (3): TransitionOverlaySection(index=0, start=4500, end=5500), "
                + "TransitionOverlaySection(index=1, start=5500, end=6500), "
                + "TransitionOverlaySection(index=2, start=10500, end=13500)", track.toString());
        // The track reports HEARTS as its transition, though BLEND and COMIC sections are in the
        // composition too.
        assertEquals(hearts, track.getTransition());
        assertEquals(0, track.sectionAt(5000).getIndex());
        // 5500 is where window 0 ends and window 1 starts, and the lookup is expected to find no
        // section there.
        assertNull(track.sectionAt(5500));
        // 13499 is one below window 2's end of 13500, so it still belongs to index 2.
        assertEquals(2, track.sectionAt(13499).getIndex());
        assertNull(track.sectionAt(20000));
    }

    /** Pictures of the given sizes, as file URIs. */
    private ArrayList<String> pictures(int... sizes) throws Exception {
        ArrayList<String> uris = new ArrayList<>();
        // The varargs are read as width, height pairs, so i steps by two and the files are named
        // picture0, picture2 and so on; a later call overwrites files of the same names.
        for (int i = 0; i < sizes.length; i += 2) {
            File file = new File(context.getCacheDir(), "picture" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(sizes[i], sizes[i + 1], Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // The file URI string is the form the EXTRA_PICTURES list carries.
            uris.add(Uri.fromFile(file).toString());
        }
        return uris;
    }

    /** Draws the frame ms into the montage (counted from its surface's creation). */
    private static List<GlRecorder.Draw> frameAt(EglVisualSurface montage, long startMs, long ms) {
        // Moves the shadow clock so uptimeMillis becomes startMs + ms; the amount is the gap from
        // the current time, so successive calls must ask for later moments, as the test does.
        ShadowSystemClock.advanceBy(Duration.ofMillis(startMs + ms - SystemClock.uptimeMillis()));
        // Emptied first so the returned list holds only this frame's draws.
        GlRecorder.draws.clear();
        montage.onDrawFrame(null);
        // Copied because the next call clears the shared list.
        return new ArrayList<>(GlRecorder.draws);
    }

    @Test
    public void theMontagePlaysThePicturesInTurnWithTheTransitionPackAtTheCuts() throws Exception {
        AndroidHomeScreen home = Robolectric.buildActivity(AndroidHomeScreen.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.menu_play_montage);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AndroidMontageScreen.class.getName(), intent.getComponent().getClassName());
        // From the home screen it plays the device's pictures, once the user lets it read them.
        AndroidMontageScreen devicePlayer = Robolectric.buildActivity(AndroidMontageScreen.class, intent).setup().get();
        // With no EXTRA_PICTURES in the intent, the screen asks for READ_MEDIA_IMAGES.
        assertTrue(Arrays.asList(shadowOf(devicePlayer).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.READ_MEDIA_IMAGES));

        // An album's pictures, as its montage action hands them over: 4 s each, windows at 4 s and 8 s.
        intent.putStringArrayListExtra(AndroidMontageScreen.EXTRA_PICTURES, pictures(200, 100, 50, 50, 50, 50, 50, 50));
        EglVisualSurface montage = Robolectric.buildActivity(AndroidMontageScreen.class, intent).setup().get().getMontage();
        montage.onSurfaceCreated(null, null);
        // Start is read after onSurfaceCreated and frame times below count from it; the 1600 by
        // 900 surface is 16:9.
        long start = SystemClock.uptimeMillis();
        montage.onSurfaceChanged(null, 1600, 900);

        List<GlRecorder.Draw> first = frameAt(montage, start, 1000);
        // At 1000 ms no window is open, so only the first picture is drawn.
        assertEquals(1, first.size());
        // The 2:1 picture fits the 16:9 surface's width.
        assertEquals(1f, first.get(0).u("u_Matrix")[0], 1e-3f);
        // Worked: the y scale is (1600 / 900) / (200 / 100), about 0.889, the picture's height as
        // a share of the surface's, while the x scale stays 1.
        assertEquals(16f / 9f / 2f, first.get(0).u("u_Matrix")[5], 1e-3f);
        // The first cut is at 4000 and its window reaches 1500 either side, 2500 to 5500, so at
        // 3000 the transition is drawn over the first picture, which stays the first draw.
        List<GlRecorder.Draw> cut = frameAt(montage, start, 3000);
        assertTrue(cut.size() > 1);
        assertEquals(first.get(0).texture, cut.get(0).texture);
        // 6000 lies between the windows 2500 to 5500 and 6500 to 9500, so the second picture is
        // drawn alone.
        List<GlRecorder.Draw> second = frameAt(montage, start, 6000);
        assertEquals(1, second.size());
        assertNotEquals(first.get(0).texture, second.get(0).texture);
        // 7000 is inside the window around the cut at 8000.
        assertTrue(frameAt(montage, start, 7000).size() > 1);
        // Four pictures of 4000 ms make a 16000 ms round, so 17000 shows the first picture again.
        assertEquals(first.get(0).texture, frameAt(montage, start, 16000 + 1000).get(0).texture);

        montage.close();
        // Four textures freed, one for each picture passed in.
        assertTrue(GlRecorder.deleted.contains("textures 4"));
        assertTrue(GlRecorder.deleted.stream().filter(s -> s.startsWith("program")).count() >= 2);
    }

    @Test
    public void pausingThePlayerBeforeItsSurfaceExistsFreesNothing() throws Exception {
        // Built directly and closed without onSurfaceCreated ever being called.
        EglVisualSurface montage = new EglVisualSurface(context, pictures(50, 50), RealTimesTransition.COMIC);
        montage.close();
        assertEquals(0, GlRecorder.deleted.size());
    }
}
