precision mediump float;
varying vec2 vTextureCoord;
uniform sampler2D sTexture;
uniform float tone;
void main() {
    vec4 color = texture2D(sTexture, vTextureCoord);
    float beta = max(1.0 + tone * 8.0, 1.001);
    gl_FragColor = vec4(log(color.rgb * (beta - 1.0) + 1.0) / log(beta), color.a);
}
