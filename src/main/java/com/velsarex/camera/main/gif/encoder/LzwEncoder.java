/*
 * Compresses one frame's 8-bit palette indexes into GIF LZW image data. encode writes the minimum
 * code size byte, then walks the pixels with nextPixel and looks up (prefix code, next pixel)
 * pairs in an open-address hash table. It emits a code through output each time a sequence ends,
 * and resets the table with a clear code when 4096 codes are used. output packs variable-width
 * codes least-significant bit first and grows the width as codes run out. writeByte and
 * flushPacket cut the bytes into length-prefixed sub-blocks, and a zero byte ends the data.
 */
package com.velsarex.camera.main.gif.encoder;

import java.io.OutputStream;

public final class LzwEncoder {
    private int width, height;
    private byte[] pixels;
    /**
     * Width of the first codes after each clear: initBits + 1, that is 9.
     */
    private int initCodeSize;
    private int remaining;
    private int bytePos;

    private int maxBits = 12;
    /**
     * 1 << 12 = 4096, the largest number of codes GIF LZW allows.
     */
    private int maxTableSize = 1 << maxBits;
    private int hashSize = 5003;
    private int freeEntry = 0;
    private boolean clearFlag;
    private int clearCode;
    private int endCode;
    private int accumLength;

    /**
     * -1 marks an empty slot, and any other value is the fcode key of a stored pair; codeTable
     * holds that pair's code at the same index.
     */
    private int hashKeys[] = new int[hashSize];
    private int codeTable[] = new int[hashSize];

    /**
     * Bits already produced but not yet written as bytes; bitCount says how many low bits of
     * bitBuffer are valid.
     */
    private int bitBuffer = 0;
    private int bitCount = 0;
    private int codeSize;
    private int maxCode;

    /**
     * Current data sub-block, flushed at 254 bytes.
     */
    private byte[] accumBuffer = new byte[256];
    private int initBits;

    /**
     * bitMasks[n] keeps the low n bits, for n from 0 to 16.
     */
    private int bitMasks[] = {0x0000, 0x0001, 0x0003, 0x0007, 0x000F,
            0x001F, 0x003F, 0x007F, 0x00FF, 0x01FF, 0x03FF, 0x07FF,
            0x0FFF, 0x1FFF, 0x3FFF, 0x7FFF, 0xFFFF};

    LzwEncoder(int width, int height, byte[] pixels) {
        this.width = width;
        this.height = height;
        this.pixels = pixels;
        // Always 8, because indexes are full bytes.
        this.initBits = Math.max(2, 8);
        this.clearFlag = false;
    }

    private void writeByte(byte b, OutputStream outs) {
        accumBuffer[accumLength++] = b;
        if (accumLength >= 254) {
            flushPacket(outs);
        }
    }

    private void clearHash(int hsize) {
        for (int i = 0; i < hsize; ++i) {
            hashKeys[i] = -1;
        }
    }

    final void encode(OutputStream out) {
        try {
            out.write(initBits);

            remaining = width * height;
            bytePos = 0;
            initCodeSize = initBits + 1;
            clearFlag = false;
            codeSize = initCodeSize;
            maxCode = (1 << codeSize) - 1;
            // Shift binds looser than minus, so this is 1 << 8 = 256; endCode is then 257, the
            // first free code is 258, and maxCode is 511 for 9-bit codes.
            clearCode = 1 << initCodeSize - 1;
            endCode = clearCode + 1;
            freeEntry = clearCode + 2;
            accumLength = 0;

            int entCode = nextPixel();

            int hSize = hashSize;
            int c = hSize, fcode, i, disp;
            int hshift = 0;
            // 5003 doubles four times before reaching 65536 (to 80048), so hshift ends as 8 - 4 =
            // 4 and the hash is (pixel << 4) ^ prefix. That is at most 4095, inside the 5003
            // slots.
            while (c < 65536) {
                ++hshift;
                c *= 2;
            }
            hshift = 8 - hshift;
            hSize = hashSize;
            clearHash(hSize);

            output(clearCode, out);

            outer:
            while ((c = nextPixel()) != -1) {
                // Pixel above bit 12, prefix code below, giving one key per pair: pixel 3 after
                // prefix 258 gives 3*4096 + 258 = 12546.
                fcode = (c << maxBits) + entCode;
                i = (c << hshift) ^ entCode;

                if (hashKeys[i] == fcode) {
                    entCode = codeTable[i];
                    continue;
                } else if (hashKeys[i] >= 0) {
                    // On a collision, steps backwards by hSize - i with wraparound until it finds
                    // the key or an empty slot; that empty slot is where a new entry goes.
                    disp = hSize - i;

                    if (i == 0) {
                        // For slot 0 the step would be hSize, which lands on the same slot
                        // forever.
                        disp = 1;
                    }
                    do {
                        if ((i -= disp) < 0) {
                            i += hSize;
                        }
                        if (hashKeys[i] == fcode) {
                            entCode = codeTable[i];
                            continue outer;
                        }
                    } while (hashKeys[i] >= 0);
                }
                output(entCode, out);
                // With the table full, the pair is not stored. Instead the hash is emptied, codes
                // restart at 258, and a clear code goes out; clearFlag makes output drop back to
                // 9-bit codes.
                if (freeEntry < maxTableSize) {
                    codeTable[i] = freeEntry++; // code -> hashtable
                    hashKeys[i] = fcode;
                } else {
                    clearHash(hashSize);
                    freeEntry = clearCode + 2;
                    clearFlag = true;
                    output(clearCode, out);
                }
                entCode = c;
            }

            // Flushes the pending prefix, then the end code, which also forces out leftover bits,
            // then a zero-length block terminator.
            output(entCode, out);
            output(endCode, out);
            out.write(0);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Each sub-block is its byte count followed by the bytes; an empty buffer writes nothing.
     */
    private void flushPacket(OutputStream out) {
        try {
            if (accumLength > 0) {
                out.write(accumLength);
                out.write(accumBuffer, 0, accumLength);
                accumLength = 0;
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Returns -1 once width*height pixels have been read; masking turns stored byte -56 back into
     * index 200.
     */
    private int nextPixel() {
        if (remaining == 0) {
            return -1;
        }

        --remaining;

        byte pix = pixels[bytePos++];

        return pix & 0xff;
    }

    private void output(int code, OutputStream out) {
        // Clears bits above bitCount left over from earlier shifts before the new code is placed
        // above the pending ones. With 3 pending bits, a 9-bit code fills bits 3..11; one byte
        // goes out and 4 bits stay.
        bitBuffer &= bitMasks[bitCount];

        if (bitCount > 0) {
            bitBuffer |= (code << bitCount);
        } else {
            bitBuffer = code;
        }

        bitCount += codeSize;

        while (bitCount >= 8) {
            writeByte((byte) (bitBuffer & 0xff), out);
            bitBuffer >>= 8;
            bitCount -= 8;
        }

        // Width changes after the current code is written, so only later codes use it. When
        // freeEntry reaches 512 past maxCode 511, codes grow to 10 bits; at 12 bits maxCode
        // becomes 4096 and growth stops.
        if (freeEntry > maxCode || clearFlag) {
            if (clearFlag) {
                maxCode = (1 << (codeSize = initCodeSize)) - 1;
                clearFlag = false;
            } else {
                ++codeSize;
                if (codeSize == maxBits) {
                    maxCode = maxTableSize;
                } else {
                    maxCode = (1 << codeSize) - 1;
                }
            }
        }
        if (code == endCode) {
            // bitCount can go negative on the last pass, which only ends the loop.
            while (bitCount > 0) {
                writeByte((byte) (bitBuffer & 0xff), out);
                bitBuffer >>= 8;
                bitCount -= 8;
            }
            flushPacket(out);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
