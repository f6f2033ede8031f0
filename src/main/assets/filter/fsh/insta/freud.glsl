precision mediump float;
varying vec2 vTextureCoord;
uniform sampler2D sTexture;
const vec3 W = vec3(0.299, 0.587, 0.114);
uniform sampler2D sTexture2;
uniform float strength;
uniform int inputImageTextureWidth;
uniform int inputImageTextureHeight;
vec3 curve(sampler2D map, vec3 c) {
    return vec3(texture2D(map, vec2(c.r, 0.16666)).r, texture2D(map, vec2(c.g, 0.5)).g,
            texture2D(map, vec2(c.b, 0.83333)).b);
}
vec3 overlay(sampler2D map, vec3 layer, vec3 c) {
    return vec3(texture2D(map, vec2(layer.r, c.r)).r, texture2D(map, vec2(layer.g, c.g)).g,
            texture2D(map, vec2(layer.b, c.b)).b);
}
void main() {
    vec4 original = texture2D(sTexture, vTextureCoord);
    vec3 t = original.rgb;
    vec2 grain = vTextureCoord * vec2(float(inputImageTextureWidth), float(inputImageTextureHeight)) / 256.0;
    float noise = texture2D(sTexture2, fract(grain)).r - 0.5;
    float l = dot(t, W);
    t = clamp(vec3(l * 1.07, l * 0.94, l * 0.78) + noise * 0.12, 0.0, 1.0);
    gl_FragColor = vec4(mix(original.rgb, t, strength), original.a);
}
