/*
 * Supplies a two-color GLSL program. The vertex stage is ConfettiShaders', so it uses the same
 * u_Matrix, aConfettiPosition and aUV names. In the fragment stage, an alpha of 0.25 gives three
 * quarters uColor.
 */
package app.effects

/**
 * The texture is a mask: uDotColor where it is opaque, uColor where it is transparent.
 */
object ComicShaderSource {

    fun vertexShader() = ConfettiShaders.vertexShader()

    fun fragmentShader() = """
    precision mediump float;
    uniform vec4 uColor;
    uniform vec4 uDotColor;
    uniform sampler2D uTextureUnit;
    varying vec2 vUV;
    void main()
    {
        gl_FragColor = mix(uColor, uDotColor, texture2D(uTextureUnit, vUV).a);
    }"""
}
