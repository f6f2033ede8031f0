/*
 * A plain field holder: the constructor ignores its argument, so every field starts as null, false
 * or 0 until set.
 */
package com.jalrevik.request;

/**
 * What the gallery asks of the cut-out screen: the photo, whether it gets a border and in which
 * colour, whether the result is cropped to the subject, and whether an intro is shown.
 */
public final class CutOutRequest {
    public String source;
    public boolean bordered;
    public boolean crop;
    public boolean intro;
    public int borderColor;

    public CutOutRequest(byte unused) {
    }
}
