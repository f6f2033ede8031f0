precision mediump float;
varying vec2 vTextureCoord;
uniform sampler2D sTexture;
uniform float texelWidthOffset;
uniform float texelHeightOffset;
const float level = 0.7;
void main() {
    vec4 color = texture2D(sTexture, vTextureCoord);
    vec2 stepSize = vec2(texelWidthOffset, texelHeightOffset);
    vec3 sum = color.rgb;
    float weights = 1.0;
    for (int i = -2; i <= 2; i++) {
        for (int j = -2; j <= 2; j++) {
            vec3 tap = texture2D(sTexture, vTextureCoord + vec2(float(i), float(j)) * stepSize).rgb;
            float weight = 1.0 - clamp(distance(tap, color.rgb) * 4.0, 0.0, 1.0);
            sum += tap * weight;
            weights += weight;
        }
    }
    vec3 smoothed = sum / weights;
    gl_FragColor = vec4(mix(color.rgb, smoothed, level) + level * 0.04, color.a);
}
