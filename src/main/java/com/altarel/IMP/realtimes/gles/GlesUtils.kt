package com.altarel.IMP.realtimes.gles

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.opengl.GLES20
import android.opengl.GLUtils
import com.altarel.util.Logger
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

object GlesUtils {

    private const val TAG = "RT-GLES-UTIL"


    /**
     * Throws instead of returning -1. GL gives -1 when the name is not an active attribute, which
     * includes one that exists in the source but is unused.
     */
    @JvmStatic
    fun getAttribLocation(program:Int, attribute:String) = GLES20.glGetAttribLocation(program, attribute).apply {
        if (this < 0) {
            Logger.e(TAG, "GL Error: invalid attribute $attribute for program $program")
            throw RuntimeException("GL Error: invalid attribute $attribute for program $program")
        }
    }


    /**
     * Same contract as getAttribLocation: an inactive or misspelled uniform throws instead of
     * returning -1.
     */
    @JvmStatic
    fun getUniformLocation(program: Int, uniform: String) = GLES20.glGetUniformLocation(program, uniform).apply {
        if (this < 0) {
            Logger.e(TAG, "GL Error: invalid uniform $uniform for program $program")
            throw RuntimeException("GL Error: invalid uniform $uniform for program $program")
        }
    }


    /**
     * GL needs a direct buffer in native byte order for client-side data. Resetting position to 0
     * makes GL read from the first float.
     */
    @JvmStatic
    fun toFloatBuffer(data:FloatArray) : FloatBuffer {
        val buffer = ByteBuffer.allocateDirect(data.size * Float.SIZE_BYTES)
            .order(ByteOrder.nativeOrder())
            .asFloatBuffer()

        buffer.put(data)
        buffer.position(0)

        return buffer
    }

    /**
     * Returns 0 on any failure, so callers must check for 0. Leaves GL_TEXTURE_2D bound to 0 and
     * does not restore an earlier binding.
     */
    @JvmStatic
    fun loadTexture(context:Context, resId:Int) : Int {
        val bitmap = decodeBitmap(context, resId)

        if(bitmap === null) {
            Logger.w(TAG, "Could not load texture with id=$resId")
            return 0
        }

        return loadTexture(bitmap)
    }

    /**
     * Uploads the bitmap into a new texture and recycles it; 0 when no texture can be created.
     */
    @JvmStatic
    fun loadTexture(bitmap: Bitmap) : Int {
        val textureHandles = IntArray(1)
        GLES20.glGenTextures(1, textureHandles, 0)

        if(textureHandles[0] == 0) {
            Logger.w(TAG, "Could not create new texture")
            return 0
        }

        // Bind to the texture in OpenGL
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandles[0])

        // Set default parameters for scaling the texture
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_LINEAR)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)

        // Load the bitmap into the bound texture.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0)

        // Required because the min filter uses mipmaps. Without them the texture is incomplete and
        // samples as black.
        GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D)

        // Recycle the bitmap, since its data has been loaded into OpenGL.
        bitmap.recycle()

        // Unbind the texture so that it will not be modified.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)

        return textureHandles[0]
    }


    /**
     * Generates the points of a full circle (0 to 360 degrees), starting with the center point
     *
     * @see arcPoints
     */
    fun arcPoints(centerX: Float, centerY: Float, radius: Float, arcPointsCount: Int): FloatArray {
        require(arcPointsCount >= 4) {
            "arcPointsCount must be >= 4 "
        }

        return arcPoints(centerX, centerY, radius, 0f, 360f, arcPointsCount)
    }



    /**
     * @param centerX - center x coordinate
     * @param centerY - center y coordinate
     * @param arcPointsCount - total number of points, including the center of the arc,
     *                         which is the first point
     *
     * @return Interleaved coordinates in the format of [x0, y0, ..., xN, yN]
     */
    @JvmStatic
    fun arcPoints(
        centerX: Float,
        centerY: Float,
        radius: Float,
        startAngle: Float,
        endAngle: Float,
        arcPointsCount: Int
    ): FloatArray {
        require(arcPointsCount >= 3) {
            "arcPointsCount must be >= 3 "
        }

        // Center point + arc points
        val data = FloatArray(2 * arcPointsCount)

        data[0] = centerX
        data[1] = centerY

        // Radians
        val arcDegrees = (endAngle - startAngle).toDouble()
        // The step divides by (n - 2) so the n - 1 arc points include both ends. For example,
        // 0..90 degrees with 5 points gives 0, 30, 60 and 90. Spans above 360 are reduced modulo
        // 360, while exactly 360 stays a full circle.
        val arcRads = ((if (arcDegrees > 360) arcDegrees % 360 else arcDegrees) / (arcPointsCount-2)) * PI / 180
        val startRads = startAngle * PI / 180

        val lastPoint = arcPointsCount - 1

        for (i in 0 until lastPoint) {
            val rad = startRads + i * arcRads
            val index = i * 2 + 2
            // Using sin for x and cos for y puts angle 0 on +y, with angles turning toward +x.
            data[index] = centerX + radius * sin(rad).toFloat()
            data[index + 1] = centerY + radius * cos(rad).toFloat()
        }

        return data
    }

    /**
     * Rotates a 2D point around the origin (0, 0) using Matrix.postRotate().
     *
     * @param degrees to rotate around the origin
     */
    fun rotatePoint(x: Float, y: Float, degrees: Float): FloatArray {
        val points = floatArrayOf(x, y)
        val matrix = Matrix()

        // Positive degrees turn from +x toward +y.
        matrix.postRotate(degrees)
        matrix.mapPoints(points)

        return points
    }

    /**
     * Creates a rectangle and rotates it around the origin (0, 0) using Matrix.postRotate().
     *
     * @param x x coordinate of a point in which the rectangle originates (top left x coordinate)
     * @param y y coordinate of a point in which the rectangle originates (top left y coordinate)
     * @param width width of the rectangle
     * @param height height of the rectangle
     * @param degrees to rotate around the origin
     *
     * @return A rotated rectangle in the rectangle format [(x0,y0), (x1,y1), (x2, y2), (x3, y3)]
     */
    fun rotatedRectangle(x: Float, y: Float, width: Float, height: Float, degrees: Float): FloatArray {
        val data = rectangle(x, y, width, height)

        // At zero degrees the matrix is skipped, so the corners stay exact.
        if (degrees != 0f) {
            val matrix = Matrix()
            matrix.postRotate(degrees)
            matrix.mapPoints(data)
        }

        return data
    }

    /**
     * Will return normal rectangle
     *
     *   (x0,y0 ) ---- (x1, y1)
     *      |             |
     *   (x3,y3) ---- (x2, y2)
     *
     * Total number of points is 4
     */
    @JvmStatic
    fun rectangle(x: Float, y: Float, width: Float, height: Float): FloatArray {
        require(!(width <= 0 || height <= 0)) {
            "Rectangle width and height must be greater than zero"
        }

        val data = FloatArray(8)

        // Top left
        data[0] = x
        data[1] = y

        // Top right
        data[2] = x + width
        data[3] = y

        // Bottom right
        data[4] = x + width
        data[5] = y + height

        // Bottom left
        data[6] = x
        data[7] = y + height

        return data
    }

   

    /**
     * Creates a rectangle with texture coordinates, interleaved per vertex as [x, y, s, t]
     *
     * Total number of vertexes is 4
     */
    @JvmStatic
    fun texturedRectangle(x: Float, y: Float, width: Float, height: Float, textureMin: Float, textureMax: Float): FloatArray {
        require(!(width <= 0 || height <= 0)) {
            "Rectangle width and height must be greater than zero"
        }

        // Each vertex takes 4 floats (16 bytes), so the stride is 16.
        val data = FloatArray(16)

        // Top left
        data[0] = x
        data[1] = y
        data[2] = textureMin
        data[3] = textureMax

        // Top right
        data[4] = x + width
        data[5] = y
        data[6] = textureMax
        data[7] = textureMax


        // Bottom right
        data[8] = x + width
        data[9] = y + height
        data[10] = textureMax
        data[11] = textureMin

        // Bottom left
        data[12] = x
        data[13] = y + height
        data[14] = textureMin
        data[15] = textureMin

        return data
    }


    private fun decodeBitmap(context:Context, resId: Int): Bitmap? {
        val options = BitmapFactory.Options()
        // Keeps the bitmap at its stored pixel size instead of scaling it for screen density.
        options.inScaled = false

        return BitmapFactory.decodeResource(context.resources, resId, options)
    }
}
