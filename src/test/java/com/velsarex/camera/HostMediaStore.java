/*
 * Installs a MediaProvider as the content provider for the media-store authority in the running
 * Robolectric test. It also replaces libcore's Os with a wrapper whose dup reopens the same
 * descriptor through /proc/self/fd. register can be called once per test or by several helpers in
 * one test, and a second call changes nothing in the Os.
 */
package com.velsarex.camera;

import android.provider.MediaStore;
import android.system.ErrnoException;
import android.system.OsConstants;

import com.android.providers.media.MediaProvider;

import org.robolectric.Robolectric;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;

import libcore.io.ForwardingOs;
import libcore.io.Libcore;
import libcore.io.Os;

/** Registers the media store stand-in as the host's "media" provider for the running test. */
public final class HostMediaStore {

    public static void register() {
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        Os os = Libcore.getOs();
        // The instanceof check keeps repeated register calls from wrapping the wrapper again.
        // compareAndSetOs swaps only if the installed Os is still the one just read.
        if (!(os instanceof DuplicatingOs)) {
            Libcore.compareAndSetOs(os, new DuplicatingOs(os));
        }
    }

    /**
     * The host's libcore has no dup(), which ExifInterface(FileDescriptor) calls on the media
     * store's descriptors: here a duplicate is the same file opened anew through /proc/self/fd.
     */
    static final class DuplicatingOs extends ForwardingOs {
        DuplicatingOs(Os os) {
            super(os);
        }

        @Override
        public FileDescriptor dup(FileDescriptor descriptor) throws ErrnoException {
            try {
                // The descriptor number sits in FileDescriptor's private int field "fd", so it is
                // read by reflection. For example, descriptor 42 becomes the path
                // "/proc/self/fd/42".
                Field fd = FileDescriptor.class.getDeclaredField("fd");
                fd.setAccessible(true);
                // The result is the descriptor of a new read-only stream on that path. It stays
                // open for the caller because the stream is never closed here.
                return new FileInputStream("/proc/self/fd/" + fd.getInt(descriptor)).getFD();
            } catch (IOException | ReflectiveOperationException e) {
                // Any failure becomes EBADF, the errno dup reports for a bad descriptor. That
                // covers a missing field, denied access or an unopenable /proc path.
                throw new ErrnoException("dup", OsConstants.EBADF);
            }
        }
    }
}
