precision mediump float;
varying vec2 vTextureCoord;
uniform sampler2D sTexture;
const vec3 W = vec3(0.299, 0.587, 0.114);
uniform float strength;
uniform vec2 singleStepOffset;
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
    vec2 s = singleStepOffset;
    float tl = dot(texture2D(sTexture, vTextureCoord + vec2(-s.x, s.y)).rgb, W);
    float tr = dot(texture2D(sTexture, vTextureCoord + vec2(s.x, s.y)).rgb, W);
    float bl = dot(texture2D(sTexture, vTextureCoord + vec2(-s.x, -s.y)).rgb, W);
    float br = dot(texture2D(sTexture, vTextureCoord + vec2(s.x, -s.y)).rgb, W);
    float edge = clamp(length(vec2(tr + br - tl - bl, tl + tr - bl - br)) * 2.0, 0.0, 1.0);
    t = mix(vec3(1.0), t * 1.2, 0.6) * (1.0 - edge);
    gl_FragColor = vec4(mix(original.rgb, t, strength), original.a);
}
