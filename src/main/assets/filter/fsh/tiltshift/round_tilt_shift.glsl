precision mediump float;
varying vec2 vTextureCoord;
uniform sampler2D sTexture;
uniform vec2 center;
uniform float radius;
uniform float aspectRatio;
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
    vec2 offset = vTextureCoord - center;
    offset.y *= aspectRatio;
    float amount = smoothstep(radius * 0.6, radius * 1.2, length(offset));
    gl_FragColor = vec4(mix(color.rgb, blurred(singleStepOffset), amount), color.a);
}
