/*
 * Holds GLSL source strings; the vertex shader is taken unchanged from ConfettiShaders.
 */
package app.effects

/**
 * A tinted texture, or with uVignette set, uColor that fades in from the edges: none at a
 * uVignetteSize past the corners, all of it at 0.
 */
object VignetteShaders {

    fun getVertexShader() = ConfettiShaders.vertexShader()

    /**
     * edge is 0 at the centre, 1 at the middle of a side and about 1.41 in a corner. With
     * uVignetteSize 1, alpha is 0 at the centre and full at the middle of a side.
     */
    fun getFragmentShader() = """
    precision mediump float;
    uniform vec4 uColor;
    uniform sampler2D uTextureUnit;
    uniform int uVignette;
    uniform float uVignetteSize;
    varying vec2 vUV;
    void main()
    {
        if (uVignette == 1) {
            float edge = length(vUV - vec2(0.5)) * 2.0;
            gl_FragColor = vec4(uColor.rgb, uColor.a * (1.0 - clamp(uVignetteSize - edge, 0.0, 1.0)));
        } else {
            gl_FragColor = texture2D(uTextureUnit, vUV) * uColor;
        }
    }"""
}
