/*
 * Renders the effect packs and mesh helpers under Robolectric with GlRecorder in place of GLES20,
 * so each glDrawArrays is captured with the program, texture and uniforms in force. frame draws
 * one segment of a pack at a chosen progress and returns only that frame's draws. Tests then count
 * draws, read translation from u_Matrix elements 12 and 13 and scale from elements 0 and 5, and
 * read colours through argb. GlRecorder.reset before each test restarts its id counter, so the
 * texture ids of a freshly built pack are predictable.
 */
package app.effects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.PointF;
import android.opengl.GLES20;

import com.altarel.IMP.realtimes.compositor.TransitionOverlaySection;
import com.altarel.IMP.realtimes.gles.EglVisualSurface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import sapi.standin.SapiStandIn;

/**
 * The shadow replaces GLES20's static methods for the code run in these tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GlRecorder.class)
public class EffectsTest {

    /** A 16:9 surface: the effects' aspect matrix is then diag(1, 16/9). */
    private static final EglVisualSurface.VisualData SCREEN = new EglVisualSurface.VisualData(0, 0, 1600, 900, 1600f, 900f);
    /**
     * The aspect matrix's y factor; y values read back from a matrix include it, so a y offset of
     * -0.45 is read as -0.8.
     */
    private static final float Y = 16f / 9f;

    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        SapiStandIn.start();
    }

    @Before
    public void clear() {
        GlRecorder.reset();
    }

    /** Draws the pack for the segment of that index, 1000 ms long, at progress t. */
    private static List<GlRecorder.Draw> frame(Renderer pack, int index, float t) {
        // Cleared first so the list holds only this frame's calls, and a copy is returned so the
        // next frame cannot change it.
        GlRecorder.draws.clear();
        // A section with the given index that starts at 0 and lasts 1000 ms; progress t = 0.05 is
        // drawn at 50 ms.
        pack.draw(new TransitionOverlaySection(index, 0, 1000), (long) (t * 1000), SCREEN);
        return new ArrayList<>(GlRecorder.draws);
    }

    private static void assertClose(float expected, float actual) {
        assertEquals(expected, actual, 1e-3f);
    }

    @Test
    public void meshBuilderPacksShapesIntoOneBufferWithADrawPerShape() {
        VertexBatch<TexturedVertex> batch = new MeshBuilder<>(new TexturedVertex())
                .addShape(new TexturedShape(new RoundedRectShape(-0.2f, -0.2f, 0.4f, 0.4f, 0.04f, 8)))
                .addShape(new TexturedShape(new CircleShape(new PointF(), 0.1f, 16)))
                .addShape(new TexturedShape(new TriangleShape(new PointF(0, 0), new PointF(1, 0), new PointF(0, 1))))
                .addShape(new TexturedShape(new GridMesh()))
                .addShape(new QuadMesh(-1f, -1f, 2f, 2f, 0f))
                .build();
        assertEquals(1, GlRecorder.buffers.size());
        // 87 vertices of four floats each (x, y, u, v), 348 floats in all: 34 for the rounded
        // rectangle, 16 for the circle, 3 for the triangle, 30 for the grid and 4 for the quad.
        assertEquals((34 + 16 + 3 + 30 + 4) * 4, GlRecorder.buffers.get(0).length);
        // TexturedShape maps x, y in -1..1 to u, v in 0..1: the triangle's (1, 0) gets (1, 0.5).
        float[] vertices = GlRecorder.buffers.get(0);
        // The triangle starts at vertex 50, so its second vertex's u and v are floats 206 and 207.
        assertEquals(1f, vertices[(50 + 1) * 4 + 2], 0f);
        assertEquals(0.5f, vertices[(50 + 1) * 4 + 3], 0f);

        // runAll issues one glDrawArrays per shape, in the order the shapes were added. Each draw
        // starts where the previous shape's vertices end: 0, 34, 50, 53 and 83.
        batch.runAll();
        int[][] expected = {{0, 34, GLES20.GL_TRIANGLE_FAN}, {34, 16, GLES20.GL_TRIANGLE_FAN},
                {50, 3, GLES20.GL_TRIANGLES}, {53, 30, GLES20.GL_TRIANGLES}, {83, 4, GLES20.GL_TRIANGLE_FAN}};
        for (int i = 0; i < expected.length; i++) {
            GlRecorder.Draw d = GlRecorder.draws.get(i);
            // Compared as strings so that a failure shows the whole first, count and mode row.
            assertEquals(Arrays.toString(expected[i]), Arrays.toString(new int[]{d.first, d.count, d.mode}));
        }
    }

    @Test
    public void easingInterpolatesWaypointsPointsAndValuesAsTheEffectsUseThem() {
        List<Waypoint> track = Arrays.asList(
                new Waypoint(0f, new PointF(0, 0), new PointF(1, 2), 0f),
                new Waypoint(1f, new PointF(4, 8), new PointF(3, 6), 90f));
        // Position eased with smoothstep (0.25 -> 0.15625), scale and rotation linear.
        Waypoint w = Easing.Companion.interpolateWaypoints(track, 0.25f, new Smoothing(true, false, false));
        // Position is 0.15625 of the way from (0, 0) to (4, 8), which is (0.625, 1.25). Scale is 1
        // + 0.25 * 2 = 1.5 and 2 + 0.25 * 4 = 3, and rotation is 0.25 * 90 = 22.5.
        assertClose(0.625f, w.getPosition().x);
        assertClose(1.25f, w.getPosition().y);
        assertClose(1.5f, w.getScale().x);
        assertClose(3f, w.getScale().y);
        assertClose(22.5f, w.getRotation());
        // Past the end holds the last waypoint.
        assertEquals(track.get(1), Easing.Companion.interpolateWaypoints(track, 1.5f, new Smoothing(true, true, true)));

        // TreeMap keeps the keys sorted by time. At 0.75, halfway between 0.5 (value 1) and 1
        // (value 0), the linear result is 0.5.
        Map<Float, Float> values = new TreeMap<>(Map.of(0f, 0f, 0.5f, 1f, 1f, 0f));
        assertClose(0.5f, Easing.Companion.interpolateValue(values, 0.75f));
        // 0.65 is halfway between the keys 0.3 and 1, so y goes halfway from 0 to 0.5, giving
        // 0.25.
        Map<Float, PointF> points = new TreeMap<>(Map.of(0f, new PointF(0, 0), 0.3f, new PointF(0, 0), 1f, new PointF(0, 0.5f)));
        assertClose(0.25f, Easing.Companion.interpolatePoint(points, 0.65f).y);
        // Both segments are equally long, so 0.75 of the path lies halfway along the second one,
        // from (2, 4) to (4, 0), at (3, 2).
        PointF sampled = Easing.Companion.samplePoint(Arrays.asList(new PointF(0, 0), new PointF(2, 4), new PointF(4, 0)), 0.75f);
        assertClose(3f, sampled.x);
        assertClose(2f, sampled.y);
    }

    @Test
    public void aTrackThatDoesNotEndAtOneIsRefused() {
        // The last waypoint is at 0.9 rather than 1.
        List<Waypoint> track = Arrays.asList(new Waypoint(0f, new PointF(), 1f, 0f), new Waypoint(0.9f, new PointF(), 1f, 0f));
        assertThrows(IllegalArgumentException.class, () -> Easing.Companion.interpolateWaypoints(track, 0.5f, new Smoothing(true, true, true)));
    }

    @Test
    public void particlesPackSweepsSnowBurstsRaysAndPulsesTheGrid() {
        TransitionRenderer pack = new TransitionRenderer();
        // Snow: 16 capsules of a bar and two caps; each moves 12 back along its 30° tilt.
        List<GlRecorder.Draw> start = frame(pack, 0, 0f);
        // The end is taken from segment 3 at progress 1, the start from segment 0 at progress 0.
        List<GlRecorder.Draw> end = frame(pack, 3, 1f);
        // Each of the 16 capsules takes three draws: a 4-vertex bar, then two 20-vertex caps.
        assertEquals(48, start.size());
        assertEquals("[4, 20, 20]", Arrays.toString(new int[]{start.get(0).count, start.get(1).count, start.get(2).count}));
        assertEquals(-16733916, argb(start.get(0).u("uColor")));
        float[] m0 = start.get(0).u("u_Matrix"), m1 = end.get(0).u("u_Matrix");
        // Moving 12 back along a 30° tilt shifts x by -12 cos 30° and y by -12 sin 30° = -6, which
        // reads as -6 * 16/9 through the aspect matrix.
        assertClose(-12f * (float) Math.cos(Math.PI / 6), m1[12] - m0[12]);
        assertClose(-12f * 0.5f * Y, m1[13] - m0[13]);

        // The second segment draws 24 shapes mid-way, and its first shape's x differs between the
        // segment's start and end.
        assertEquals(24, frame(pack, 1, 0.5f).size());
        assertNotEquals(frame(pack, 1, 0f).get(0).u("u_Matrix")[12], frame(pack, 1, 1f).get(0).u("u_Matrix")[12]);

        // At 0.5 every circle of the grid is at its peak, 1 quartered.
        List<GlRecorder.Draw> grid = frame(pack, 2, 0.5f);
        assertEquals(30, grid.size());
        for (GlRecorder.Draw d : grid) {
            // Scale sits in elements 0 and 5: 0.25 across and 0.25 * 16/9 up.
            assertClose(0.25f, d.u("u_Matrix")[0]);
            assertClose(0.25f * Y, d.u("u_Matrix")[5]);
        }
    }

    @Test
    public void heartsPackDrawsStartedHeartsAWallOfThemAndPulsingFrames() {
        HeartsSceneRenderer pack = new HeartsSceneRenderer(context);
        // These ids hold only if the pack's two textures are the first ids handed out after reset.
        int hearth = 1, inverted = 2;
        // A single draw at the very start, five by 0.05 and fourteen at the end.
        assertEquals(1, frame(pack, 0, 0f).size());
        List<GlRecorder.Draw> hearts = frame(pack, 0, 0.05f);
        assertEquals(5, hearts.size());
        assertEquals(hearth, hearts.get(0).texture);
        assertEquals(14, frame(pack, 0, 1f).size());

        // 85 draws for the wall of hearts at mid-segment.
        assertEquals(85, frame(pack, 1, 0.5f).size());

        // Frames started by 0.02, then the background.
        List<GlRecorder.Draw> pulse = frame(pack, 2, 0.02f);
        assertEquals(4, pulse.size());
        assertEquals(inverted, pulse.get(0).texture);
        assertEquals(hearth, pulse.get(3).texture);
        // The colour is read through argb from the RGBA floats of uColor.
        assertEquals(0xFFFAA4B8, argb(pulse.get(0).u("uColor")));
    }

    @Test
    public void celebrationPackSpinsStreaksFloatsBalloonsAndStopsSparksAtTheirStartup() {
        CelebrationSceneRenderer pack = new CelebrationSceneRenderer(context);
        int balloon = 1, gift = 2;
        // The first segment draws 25 mid-way; the balloon segment draws 11, the first of them with
        // the balloon texture.
        assertEquals(25, frame(pack, 0, 0.5f).size());
        List<GlRecorder.Draw> balloons = frame(pack, 1, 0.5f);
        assertEquals(11, balloons.size());
        assertEquals(balloon, balloons.get(0).texture);

        // At 0.6 every spark holds at its startup, 1.26 below its spawn: spark 0 from (0, 0.81).
        List<GlRecorder.Draw> sparks = frame(pack, 2, 0.6f);
        assertEquals(18, sparks.size());
        assertEquals(gift, sparks.get(0).texture);
        // Some spark sits at x = 0 and y = (0.81 - 1.26) * 16/9 = -0.8.
        assertTrue(sparks.stream().anyMatch(d -> Math.abs(d.u("u_Matrix")[12]) < 1e-3
                && Math.abs(d.u("u_Matrix")[13] - (0.81f - 1.26f) * Y) < 1e-3));
    }

    @Test
    public void filmPackDrawsBurstsAFramedBalloonAndAVignetteThatClosesMidway() {
        FrameEffectRenderer pack = new FrameEffectRenderer(context);
        int frameTexture = 1, film = 2;
        // The centre burst (backdrop, then its rounded square), 15 bursts, and the particles of 0.1's window.
        List<GlRecorder.Draw> confetti = frame(pack, 0, 0.1f);
        // 19 draws at 0.1; the first, the backdrop, starts at vertex 83 of its buffer and the
        // second at vertex 0.
        assertEquals(2 + 15 + 2, confetti.size());
        assertEquals(83, confetti.get(0).first);
        assertEquals(0, confetti.get(1).first);
        assertEquals(film, confetti.get(0).texture);

        List<GlRecorder.Draw> balloon = frame(pack, 1, 0.5f);
        assertEquals(1, balloon.size());
        assertEquals(frameTexture, balloon.get(0).texture);
        // The balloon segment draws with a different program from the backdrop and sets
        // txt3Transform.
        assertNotEquals(confetti.get(0).program, balloon.get(0).program);
        assertTrue(balloon.get(0).uniforms.containsKey("txt3Transform"));
        // The body settles where its swing ends: no jump as the time passes 0.5.
        float[] swinging = frame(pack, 1, 0.4999f).get(0).u("txt2Transform"), settled = frame(pack, 1, 0.5f).get(0).u("txt2Transform");
        // The translation elements of txt2Transform just before 0.5 and at 0.5 agree to within
        // 1e-3.
        assertClose(swinging[12], settled[12]);
        assertClose(swinging[13], settled[13]);

        // The vignette size falls from 12.95 at the start to 0.55 at 0.4 and is 0 at 0.5. At that
        // point the frame texture is drawn after it, and the vignette uses the backdrop's program.
        assertClose(12.95f, frame(pack, 2, 0f).get(0).u("uVignetteSize")[0]);
        assertClose(0.55f, frame(pack, 2, 0.4f).get(0).u("uVignetteSize")[0]);
        List<GlRecorder.Draw> closed = frame(pack, 2, 0.5f);
        assertClose(0f, closed.get(0).u("uVignetteSize")[0]);
        assertEquals(frameTexture, closed.get(1).texture);
        assertEquals(confetti.get(0).program, closed.get(0).program);
    }

    @Test
    public void comicPackPopsBubblesEarlyCloudsMidwayAndAllItsShapes() {
        TextureEffectRenderer pack = new TextureEffectRenderer(context);
        // Back plane, background and two outline passes, plus four passes per bubble before 0.4.
        assertEquals(4 + 4 * 9, frame(pack, 0, 0.1f).size());
        assertEquals(4, frame(pack, 0, 0.5f).size());
        // Drops, banner, and a shadow and body per cloud from 0.2 to 0.8.
        assertEquals(18, frame(pack, 1, 0.1f).size());
        // 28 = the 18 fixed draws plus a shadow and a body for each of five clouds.
        assertEquals(18 + 2 * 5, frame(pack, 1, 0.5f).size());
        // At 0.3 the third segment draws 23, that is 5 * 3 + 4 * 2.
        assertEquals(5 * 3 + 4 * 2, frame(pack, 2, 0.3f).size());
        // The first dot at its peak: its black outline, 2% larger, then the white dot over it.
        List<GlRecorder.Draw> dots = frame(pack, 2, 0.17f);
        GlRecorder.Draw outline = dots.get(15), dot = dots.get(16);
        assertEquals(0xFF000000, argb(outline.u("uDotColor")));
        assertEquals(0xFFFFFFFF, argb(dot.u("uDotColor")));
        // The outline's x scale is 1.02 times the dot's.
        assertClose(1.02f * dot.u("u_Matrix")[0], outline.u("u_Matrix")[0]);
    }

    private static int argb(float[] c) {
        // Packs RGBA floats in 0..1 into an ARGB int, rounding each channel after multiplying by
        // 255. For example, (0, 0, 0, 1) gives 0xFF000000, which as a Java int is negative, the
        // same as the literal it is compared with.
        return Math.round(c[3] * 255) << 24 | Math.round(c[0] * 255) << 16 | Math.round(c[1] * 255) << 8 | Math.round(c[2] * 255);
    }
}
