package com.velsarex.camera.main.ui;

/**
 * The focus controller's state holder. The controller only creates and keeps one; no member of
 * it is read.
 */
public final class R2 {
}
