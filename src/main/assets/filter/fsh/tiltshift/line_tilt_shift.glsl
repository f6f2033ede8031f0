precision mediump float;
varying vec2 vTextureCoord;
uniform sampler2D sTexture;
uniform vec2 center;
uniform float bandWidth;
uniform vec2 singleStepOffset;
vec3 blurred(vec2 stepSize) {
    vec3 sum = vec3(0.0);
    for (int i = -3; i <= 3; i++) {
        for (int j = -3; j <= 3; j++) {
            sum += texture2D(sTexture, vTextureCoord + vec2(float(i), float(j)) * stepSize * 3.0).rgb;
        }
    }
    return sum / 49.0;
}
void main() {
    vec4 color = texture2D(sTexture, vTextureCoord);
    float amount = smoothstep(bandWidth * 0.5, bandWidth * 1.2, abs(vTextureCoord.y - center.y));
    gl_FragColor = vec4(mix(color.rgb, blurred(singleStepOffset), amount), color.a);
}
