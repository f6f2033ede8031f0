precision mediump float;
varying vec2 vTextureCoord;
uniform sampler2D sTexture;
uniform float strength;
void main() {
    vec4 color = texture2D(sTexture, vTextureCoord);
    float shade = smoothstep(0.3, 0.85, distance(vTextureCoord, vec2(0.5))) * strength;
    gl_FragColor = vec4(color.rgb * (1.0 - shade), color.a);
}
