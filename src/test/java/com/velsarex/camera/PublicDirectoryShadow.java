/*
 * A Robolectric shadow for Environment that answers public-directory lookups with paths under the
 * external storage root. Only tests that list this shadow in their configuration get it.
 */
package com.velsarex.camera;

import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/**
 * A device names the public directory of a type without creating it. Robolectric creates every
 * path it is asked for, so the editors' "DCIM/<folder>/IMG_....png" paths would turn into
 * directories where the media store then can't write the image.
 */
@Implements(Environment.class)
public class PublicDirectoryShadow extends ShadowEnvironment {

    @Implementation
    protected static File getExternalStoragePublicDirectory(String type) {
        // Only the root is requested from the parent shadow, so only the root comes back from it.
        // The type is then joined as a plain File, so "DCIM" gives root/DCIM and nothing beneath
        // the root is made here.
        File root = ShadowEnvironment.getExternalStoragePublicDirectory(null);
        return type == null ? root : new File(root, type);
    }
}
