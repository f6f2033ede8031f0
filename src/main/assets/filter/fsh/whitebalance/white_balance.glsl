precision mediump float;
varying vec2 vTextureCoord;
uniform sampler2D sTexture;
uniform float temperature;
void main() {
    vec4 color = texture2D(sTexture, vTextureCoord);
    vec3 shift = vec3(temperature * 0.5, temperature * 0.1, -temperature * 0.5);
    gl_FragColor = vec4(clamp(color.rgb + shift, 0.0, 1.0), color.a);
}
