/*
 * Writes an animated GIF89a file from Bitmaps. The calls must come in this order: setFrame for the
 * first frame, then startFile, then addFrame once per further frame, then finish. For each frame,
 * readPixels flattens the pixels to bytes, mapColors quantizes them through ColorQuantizer into a
 * 256-slot palette and index bytes, the write helpers emit the control block, descriptor and
 * palette, and LzwEncoder compresses the indexes. The helpers pass IOExceptions up unchecked, and
 * startEncoding and addFrame turn them into false.
 */
package com.velsarex.camera.main.gif.encoder;

import android.graphics.Bitmap;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class GifEncoder {
    protected OutputStream out;
    protected int width;
    protected int height;
    protected byte[] rgbPixels;
    protected byte[] indexPixels;
    protected byte[] colorTable;
    /**
     * Written as the delay of every frame, in hundredths of a second per the GIF format; 0 means
     * no delay.
     */
    protected int frameDelay = 0;
    /**
     * One flag per palette slot, set for the slots this frame's pixels use.
     */
    protected boolean[] usedColors = new boolean[256];

    /**
     * Must come before startFile, which writes these dimensions and this palette. addFrame never
     * updates width or height, so every image descriptor carries the first frame's size.
     */
    public final void setFrame(Bitmap bitmap) {
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
        readPixels(bitmap);
        mapColors();
    }

    private boolean startEncoding(OutputStream os) {
        if (os == null) return false;
        out = os;
        try {
            for (int i = 0; i < "GIF89a".length(); i++) {
                out.write((byte) "GIF89a".charAt(i));
            }
            writeShort(width);
            writeShort(height);
            // 0xF7 is the logical screen packed field: global table present, colour resolution 7,
            // unsorted, size 7, meaning 2^(7+1) = 256 entries, which matches the 768 bytes
            // writeColorTable always emits.
            int fieldValue = 0xF0 | 7;
            out.write(fieldValue);
            // Background colour index 0, then pixel aspect ratio 0.
            out.write(0);
            out.write(0);
            writeColorTable();
            writeGraphicControl();
            writeImageDescriptor();
            // The same palette goes out once as the global table and again as the first image's
            // local table.
            writeColorTable();
            writeImageData();
            return true;
        } catch(IOException ignored) {
            return false;
        }
    }

    public final boolean startFile(String file) {
        try {
            out = new BufferedOutputStream(new FileOutputStream(file));
            return startEncoding(out);
        } catch(FileNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Needs a successful startFile so that out is open. Exceptions other than IOException are
     * rethrown, not turned into false.
     */
    public final boolean addFrame(Bitmap im) {
        try {
            readPixels(im);
            mapColors();
            writeGraphicControl();
            writeImageDescriptor();
            writeColorTable();
            writeImageData();
            return true;
        } catch (Exception e) {
            // write errors arrive unchecked from the helpers
            if (e instanceof IOException) {
                return false;
            }
            throw e;
        }
    }

    public final boolean finish() {
        try {
            // 0x3B is the GIF trailer. After it the stream and all frame buffers are dropped, so
            // the encoder holds no pixel data.
            out.write(0x3b);
            out.flush();
            out.close();
            out = null;
            rgbPixels = null;
            indexPixels = null;
            colorTable = null;
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private void mapColors() {
        int length = rgbPixels.length;
        int pixelsLength = length / 3;
        indexPixels = new byte[pixelsLength];
        ColorQuantizer colorQuantization = new ColorQuantizer(rgbPixels, length);
        colorTable = colorQuantization.getColorTable();

        int temp;
        // Swaps the first and third byte of each triple, reversing the B,G,R order in which
        // readPixels stored samples, so (0x10,0x20,0x30) becomes (0x30,0x20,0x10). The byte-to-int
        // widening is undone by the cast back.
        for (int i = 0; i < colorTable.length; i += 3) {
            temp = colorTable[i];
            colorTable[i] = colorTable[i + 2];
            colorTable[i + 2] = (byte) temp;
            usedColors[i / 3] = false;
        }

        // k advances three per pixel; masking with 0xff turns signed bytes back into 0..255 before
        // the lookup.
        for (int i = 0, index, k = 0; i < pixelsLength; ++i) {
            index = colorQuantization.getIndex(
                    rgbPixels[k++] & 0xff,
                    rgbPixels[k++] & 0xff,
                    rgbPixels[k++] & 0xff
            );
            usedColors[index] = true;
            indexPixels[i] = (byte) index;
        }

        // The RGB copy is no longer needed once every pixel has an index.
        rgbPixels = null;
    }

    /**
     * Flattens the bitmap row by row, three bytes per pixel at offset row*width*3 + x*3. The bytes
     * are the low, middle and high byte of the ARGB int, and alpha is dropped: 0xFF112233 gives
     * 0x33, 0x22, 0x11.
     */
    private void readPixels(Bitmap img) {
        int width = img.getWidth();
        int height = img.getHeight();
        int size = width * height * 3;

        rgbPixels = new byte[size];
        int type;
        int k, offset;
        for (int i = 0; i < height; ++i) {
            k = 0;
            offset = width * 3 * i;

            while (k < width) {
                type = img.getPixel(k, i);

                rgbPixels[offset + k * 3 + 0] = (byte) ((type & 0xFF) >> 0);
                rgbPixels[offset + k * 3 + 1] = (byte) ((type & 0xFF00) >> 8);
                rgbPixels[offset + k * 3 + 2] = (byte) ((type & 0xFF0000) >> 16);
                ++k;
            }
        }
    }

    /**
     * Graphic control extension: introducer 0x21 0xF9, block size 4, packed byte 0 (no disposal,
     * no transparency), the delay, transparent index 0 and a zero terminator.
     */
    private void writeGraphicControl() {
        try {
            out.write(0x21);
            out.write(0xf9);
            out.write(4);
            out.write(0);
            writeShort(frameDelay);
            out.write(0);
            out.write(0);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Image descriptor at position 0,0 with the frame size; 0x87 declares a non-interlaced local
     * table of 256 entries.
     */
    private void writeImageDescriptor() {
        try {
            out.write(0x2c);
            writeShort(0);
            writeShort(0);
            writeShort(width);
            writeShort(height);
            out.write(0x87);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    private void writeColorTable() {
        try {
            out.write(colorTable, 0, colorTable.length);
            // Pads with zeros up to 256 × 3 bytes, so a 64-colour table of 192 bytes gets 576 zero
            // bytes. A longer table makes the count negative and the loop writes nothing.
            int emptyCount = 768 - colorTable.length;

            for (int i = 0; i < emptyCount; ++i)
                out.write(0);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    private void writeImageData() {
        new LzwEncoder(width, height, indexPixels).encode(out);
    }


    /**
     * Little-endian as GIF requires: 300 is written as 0x2C then 0x01.
     */
    private void writeShort(int value) {
        try {
            out.write(value & 0xff);
            out.write((value >> 8) & 0xff);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
