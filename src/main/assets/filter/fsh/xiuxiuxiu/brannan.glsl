precision mediump float;
varying vec2 vTextureCoord;
uniform sampler2D sTexture;
const vec3 W = vec3(0.299, 0.587, 0.114);
uniform sampler2D sTexture2;
const float saturation = 0.8;
void main() {
    vec4 original = texture2D(sTexture, vTextureCoord);
    vec3 t = vec3(texture2D(sTexture2, vec2(original.r, 0.5)).r, texture2D(sTexture2, vec2(original.g, 0.5)).g,
            texture2D(sTexture2, vec2(original.b, 0.5)).b);
    t = mix(vec3(dot(t, W)), t, saturation);
    gl_FragColor = vec4(clamp(t, 0.0, 1.0), original.a);
}
