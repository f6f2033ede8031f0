precision mediump float;
varying vec2 textureCoordinate;
varying vec2 textureCoordinate2;
uniform sampler2D inputImageTexture;
uniform sampler2D inputImageTexture2;
uniform sampler2D inputImageTexture3;
uniform sampler2D inputImageTexture4;
uniform sampler2D inputImageTexture5;
uniform sampler2D inputImageTexture6;
// 0 draws the frame; n draws the material of face n (inputImageTexture(n + 1)) over it.
uniform int drawMask;
void main() {
    vec4 frame = texture2D(inputImageTexture, textureCoordinate);
    if (drawMask == 0) {
        gl_FragColor = frame;
        return;
    }
    vec4 layer;
    if (drawMask == 1) layer = texture2D(inputImageTexture2, textureCoordinate2);
    else if (drawMask == 2) layer = texture2D(inputImageTexture3, textureCoordinate2);
    else if (drawMask == 3) layer = texture2D(inputImageTexture4, textureCoordinate2);
    else if (drawMask == 4) layer = texture2D(inputImageTexture5, textureCoordinate2);
    else layer = texture2D(inputImageTexture6, textureCoordinate2);
    gl_FragColor = vec4(mix(frame.rgb, layer.rgb, layer.a * 0.8), 1.0);
}
