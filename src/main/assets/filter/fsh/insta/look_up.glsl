precision mediump float;
varying vec2 vTextureCoord;
uniform sampler2D sTexture;
uniform sampler2D sTexture2;
vec4 lookup(sampler2D table, vec4 color) {
    float blue = color.b * 63.0;
    vec2 quad1 = vec2(mod(floor(blue), 8.0), floor(floor(blue) / 8.0));
    vec2 quad2 = vec2(mod(ceil(blue), 8.0), floor(ceil(blue) / 8.0));
    vec2 inner = 0.5 / 512.0 + (0.125 - 1.0 / 512.0) * color.rg;
    vec4 first = texture2D(table, quad1 * 0.125 + inner);
    vec4 second = texture2D(table, quad2 * 0.125 + inner);
    return vec4(mix(first, second, fract(blue)).rgb, color.a);
}
void main() {
    gl_FragColor = lookup(sTexture2, texture2D(sTexture, vTextureCoord));
}
