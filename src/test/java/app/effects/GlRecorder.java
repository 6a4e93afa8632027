/*
 * Replaces GLES20's static methods in tests and keeps the state a draw depends on in static
 * fields: the program last used, the texture last bound and the latest value of every uniform.
 * glDrawArrays snapshots that state into a Draw, glBufferData copies the uploaded floats, and
 * deletions are logged as text. One counter hands out ids for textures, buffers, shaders and
 * programs alike. Status queries report 1 so that compile and link checks pass.
 */
package app.effects;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Test shadow of GLES20 that records what is drawn: for each glDrawArrays the program, texture and
 * uniforms in force; buffer data; deletions. Names get distinct ids and locations.
 */
@Implements(GLES20.class)
public class GlRecorder {

    /**
     * One recorded glDrawArrays call, with the state in force at that moment.
     */
    public static class Draw {
        public int program, texture, mode, first, count;
        public Map<String, float[]> uniforms;

        public float[] u(String name) {
            return uniforms.get(name);
        }
    }

    public static final List<Draw> draws = new ArrayList<>();
    public static final List<float[]> buffers = new ArrayList<>();
    public static final List<String> deleted = new ArrayList<>();
    /**
     * Names in first-seen order, where a name's index is its location. Locations are shared by the
     * uniforms and attributes of all programs, so values are recorded per name.
     */
    private static final List<String> locations = new ArrayList<>();
    private static final Map<String, float[]> uniforms = new HashMap<>();
    private static int ids, program, texture;

    @Resetter
    public static void reset() {
        draws.clear();
        buffers.clear();
        deleted.clear();
        locations.clear();
        uniforms.clear();
        ids = program = texture = 0;
    }

    private static void gen(int n, int[] out, int offset) {
        // Pre-increment, so the first id after reset is 1 and 0 is never handed out.
        for (int i = 0; i < n; i++) out[offset + i] = ++ids;
    }

    private static int location(String name) {
        if (!locations.contains(name)) locations.add(name);
        // The first name seen gets 0 and the next gets 1; asking for a name again returns the same
        // index.
        return locations.indexOf(name);
    }

    private static void set(int location, float... values) {
        // Replaces any earlier value for the name; glUniform1i's int is stored widened to a float.
        uniforms.put(locations.get(location), values);
    }

    @Implementation protected static void glGenTextures(int n, int[] out, int offset) { gen(n, out, offset); }
    @Implementation protected static void glGenBuffers(int n, int[] out, int offset) { gen(n, out, offset); }
    @Implementation protected static int glCreateShader(int type) { return ++ids; }
    @Implementation protected static int glCreateProgram() { return ++ids; }
    @Implementation protected static void glGetShaderiv(int s, int p, int[] out, int o) { out[o] = 1; }
    @Implementation protected static void glGetProgramiv(int s, int p, int[] out, int o) { out[o] = 1; }
    @Implementation protected static int glGetUniformLocation(int p, String name) { return location(name); }
    @Implementation protected static int glGetAttribLocation(int p, String name) { return location(name); }
    @Implementation protected static void glUseProgram(int p) { program = p; }
    @Implementation protected static void glBindTexture(int target, int t) { texture = t; }
    @Implementation protected static void glUniform4f(int l, float x, float y, float z, float w) { set(l, x, y, z, w); }
    @Implementation protected static void glUniform1i(int l, int v) { set(l, v); }
    @Implementation protected static void glUniform1f(int l, float v) { set(l, v); }

    /**
     * Copies the 16 floats at offset, so a caller that reuses its array does not alter what was
     * recorded.
     */
    @Implementation
    protected static void glUniformMatrix4fv(int l, int n, boolean transpose, float[] m, int offset) {
        set(l, Arrays.copyOfRange(m, offset, offset + 16));
    }

    @Implementation
    protected static void glBufferData(int target, int size, Buffer data, int usage) {
        // duplicate reads the floats without moving the caller's buffer position; data must be a
        // FloatBuffer for the cast to succeed.
        FloatBuffer floats = ((FloatBuffer) data).duplicate();
        float[] copy = new float[floats.remaining()];
        floats.get(copy);
        buffers.add(copy);
    }

    @Implementation
    protected static void glDrawArrays(int mode, int first, int count) {
        Draw d = new Draw();
        d.program = program;
        d.texture = texture;
        d.mode = mode;
        d.first = first;
        d.count = count;
        // Stores a copy of the map, so later uniform calls do not change this draw's record.
        d.uniforms = new HashMap<>(uniforms);
        draws.add(d);
    }

    @Implementation protected static void glDeleteTextures(int n, int[] t, int o) { deleted.add("textures " + n); }
    /**
     * Logs the first buffer id given; textures are logged only by count.
     */
    @Implementation protected static void glDeleteBuffers(int n, int[] b, int o) { deleted.add("buffer " + b[o]); }
    @Implementation protected static void glDeleteProgram(int p) { deleted.add("program " + p); }
}
