package com.velsarex.camera;

import android.provider.MediaStore;

import com.android.providers.media.MediaProvider;

import org.robolectric.Robolectric;

/** Registers the media store stand-in as the host's "media" provider for the running test. */
public final class HostMediaStore {

    public static void register() {
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    }
}
