package com.brinelin.imageeditlibrary.editimage.asset;

import com.base.common.media.CryptoUtil;

/**
 * Constants decoded at class load.
 */
public final class EncodedConstants {

    /** Decoded prefix for the asset zip file names. */
    public static final String encodedValue =
            CryptoUtil.decrypt("g4nvYhFcqIhm8fRYcIYKUYnkepYo/83tjkI77x/xrso0ewuq4xGlp1DZ41EmBGva+EqFuFt3bX4=");
}
