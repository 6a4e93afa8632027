/*
 * Compiles a shader pair that places a 2D vertex buffer with u_Matrix and samples one texture
 * three times, each through its own transform, to layer frame borders over a color. The third
 * sample decides first. A transparent texel gives the plain color, and a bright or zero-green
 * texel tints that texel. Other texels fall back to the first two samples, which choose
 * transparent, black, full color or a vertical gradient of the color. Before drawing, callers set
 * the color, texture and four matrices, then bind the vertex attributes, and unbind them
 * afterwards.
 */
package app.effects

import android.graphics.Color
import android.opengl.GLES20.*
import com.altarel.IMP.realtimes.gles.GlesUtils
import com.altarel.IMP.realtimes.gles.ShaderProgram

/**
 * The vertex shader maps clip-space y from -1 to 1 onto a gradient from 0.667 to 1.0. For example,
 * the bottom edge gives 0/6 + 0.66667 and the top gives 2/6 + 0.66667. Every sample coordinate is
 * clamped to 0..1, so points outside a transformed frame read the texture's edge texels.
 */
class FrameBorderShader :
        ShaderProgram(
            """
    uniform mat4 u_Matrix;
    uniform mat4 txt1Transform;
    uniform mat4 txt2Transform;
    uniform mat4 txt3Transform;
    attribute vec4 aConfettiPosition;
    varying vec2 vPos1;
    varying vec2 vPos2;
    varying vec2 vPos3;
    varying float gradient;
    void main()
    {
        gl_Position = u_Matrix * aConfettiPosition;
        vPos1 = (txt1Transform * aConfettiPosition).xy;
        vPos2 = (txt2Transform * aConfettiPosition).xy;
        vPos3 = (txt3Transform * aConfettiPosition).xy;
        gradient = (gl_Position.y + 1.0) / 6.0 + 0.66667;
    }""",
            """
    precision mediump float;
    uniform vec4 uColor;
    uniform sampler2D uTextureUnit;
    varying vec2 vPos1;
    varying vec2 vPos2;
    varying vec2 vPos3;
    varying float gradient;
    void main()
    {
        vec4 map3 = texture2D( uTextureUnit, clamp( vPos3, 0.0, 1.0 ) );
        // 3rd frame should show white color inside not transparent
        if( map3.a == 0.0 )
        {
            gl_FragColor = uColor;
        }
        // white and black parts of 3rd frame border
        else if( map3.g > 0.6 || map3.g == 0.0 )
        {
            gl_FragColor = map3 * uColor;
        }        
        else
        {
            vec4 map1 = texture2D( uTextureUnit, clamp( vPos1, 0.0, 1.0 ) );
            vec4 map2 = texture2D( uTextureUnit, clamp( vPos2, 0.0, 1.0 ) );
            
            // If any alpha=0, keep fragment transparent.
            // If any is black, keep it black (black part of any frame)
            // If any is white, use uColor
            // Else, if both are gray, we are on area outside of any frame, so show gradient of color
            //if( map1.a < 0.3 || map2.a < 0.3 || map1.g < 0.3 || map2.g < 0.3 || map1.g > 0.6 || map2.g > 0.6 )
            if( map1.a < 0.3 || map2.a < 0.3 )
                gl_FragColor =  vec4( 0.0, 0.0, 0.0, 0.0 );
            else if( map1.g < 0.3 || map2.g < 0.3 )
                gl_FragColor =  vec4( 0.0, 0.0, 0.0, 1.0 );
            else if( map1.g > 0.6 || map2.g > 0.6 )
                gl_FragColor =  uColor;
            else
                gl_FragColor =  uColor * vec4( gradient, gradient, gradient, 1.0 );
        }        
     }"""), AttributeBinder {

    // Uniform locations are looked up once from the linked program and reused by the setters
    // below.
    private val matrixLocation: Int
    private val txt1TransformLocation: Int
    private val txt2TransformLocation: Int
    private val txt3TransformLocation: Int
    private val colorLocation: Int
    private val textureLocation: Int
    // This is public so callers can reach the position attribute directly.
    val positionLocation: Int

    init {
        matrixLocation = GlesUtils.getUniformLocation(program, "u_Matrix")
        txt1TransformLocation = GlesUtils.getUniformLocation(program, "txt1Transform")
        txt2TransformLocation = GlesUtils.getUniformLocation(program, "txt2Transform")
        txt3TransformLocation = GlesUtils.getUniformLocation(program, "txt3Transform")
        colorLocation = GlesUtils.getUniformLocation(program, "uColor")
        textureLocation = GlesUtils.getUniformLocation(program, "uTextureUnit")

        positionLocation = GlesUtils.getAttribLocation(program, "aConfettiPosition")
    }

    // Each 0..255 ARGB channel is divided by 255. For example, 0xFF808080 becomes (0.502, 0.502,
    // 0.502, 1.0).
    fun setColor(color: Int) {
        glUniform4f(
                colorLocation,
                Color.red(color) / 255.0f,
                Color.green(color) / 255.0f,
                Color.blue(color) / 255.0f,
                Color.alpha(color) / 255.0f
        )
    }

    // The sampler is pinned to unit 0, so the texture is only seen if GL_TEXTURE0 is the active
    // unit when this runs.
    fun bindTexture(textureId: Int) {
        glBindTexture(GL_TEXTURE_2D, textureId)
        glUniform1i(textureLocation, 0) // TEXTURE0
    }

    // Each array is read as one 16-float column-major matrix from offset 0 without transposing.
    // Like the other setters, this writes to the program currently in use.
    fun setTransformMatrices(matrix: FloatArray, txt1MatrixLocation: FloatArray, txt2MatrixLocation: FloatArray, txt3MatrixLocation: FloatArray) {
        glUniformMatrix4fv(matrixLocation, 1, false, matrix, 0)
        glUniformMatrix4fv(txt1TransformLocation, 1, false, txt1MatrixLocation, 0)
        glUniformMatrix4fv(txt2TransformLocation, 1, false, txt2MatrixLocation, 0)
        glUniformMatrix4fv(txt3TransformLocation, 1, false, txt3MatrixLocation, 0)
    }

    // Two floats per vertex are read from the start of the buffer with the layout's stride. GL
    // fills the vec4 attribute's z and w with 0 and 1.
    override fun bindVertexAttributes(vertexDef: VertexDef, bufferId: Int) {
        glBindBuffer(GL_ARRAY_BUFFER, bufferId)
        glEnableVertexAttribArray(positionLocation)
        glVertexAttribPointer(
                positionLocation,
                2,
                GL_FLOAT,
                false,
                vertexDef.stride,
                0)
    }

    // This clears the array-buffer binding and disables the attribute that bindVertexAttributes
    // enabled.
    override fun unbindVertexAttributes() {
        glBindBuffer(GL_ARRAY_BUFFER, 0)
        glDisableVertexAttribArray(positionLocation)
    }
}
