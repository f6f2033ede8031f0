/*
 * Holds the numeric tip type constants for this package.
 */
package com.velsarex.camera.main.guide.tips;

/**
 * Types of the guidance tips (two people switching faces is 2).
 */
final class TipIds {
    static final int CLONE_FACE = 1;
}
