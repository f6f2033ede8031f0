/*
 * decrypt is the identity: it returns the very same string, null included.
 */
package com.base.common.media;

/**
 * Names the decoding of the app's hidden addresses and paths. It decodes nothing: it hands back
 * what it gets, so a download behind a hidden address ends in its own failure path.
 */
public final class CryptoUtil {

    public static String decrypt(String value) {
        return value;
    }
}
