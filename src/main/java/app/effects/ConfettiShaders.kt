/*
 * Holds GLSL source. The vertex stage transforms aConfettiPosition by u_Matrix and passes aUV
 * through. The fragment stage multiplies the texel by uColor component by component, so a white
 * uColor leaves the texture unchanged.
 */
package app.effects

/**
 * A textured sprite tinted by uColor.
 */
object ConfettiShaders {

    fun vertexShader() = """
    uniform mat4 u_Matrix;
    attribute vec4 aConfettiPosition;
    attribute vec2 aUV;
    varying vec2 vUV;
    void main()
    {
        vUV = aUV;
        gl_Position = u_Matrix * aConfettiPosition;
    }"""

    fun fragmentShader() = """
    precision mediump float;
    uniform vec4 uColor;
    uniform sampler2D uTextureUnit;
    varying vec2 vUV;
    void main()
    {
        gl_FragColor = texture2D(uTextureUnit, vUV) * uColor;
    }"""
}
