/*
 * Encodes three 40x30 frames with GifEncoder and then checks the file at byte level. Each frame is
 * solid red, green or blue with a white pixel at (0, 0). The first frame goes through setFrame
 * followed by startFile, the others through addFrame, and finish closes the file. The test then
 * checks the GIF89a signature, the logical screen size and the number of image descriptors, and it
 * decodes the first frame to check its colours, including the corner pixel.
 */
package com.velsarex.camera.main.gif.encoder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The GIF the video review writes from grabbed frames. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GifEncoderTest {

    @Test
    public void framesBecomeAValidGif89a() throws Exception {
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "out.gif");
        GifEncoder encoder = new GifEncoder();
        for (int n = 0; n < colors.length; n++) {
            Bitmap frame = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            frame.eraseColor(colors[n]);
            frame.setPixel(0, 0, Color.WHITE);
            if (n == 0) {
                encoder.setFrame(frame);
                assertTrue(encoder.startFile(file.getPath()));
            } else {
                assertTrue(encoder.addFrame(frame));
            }
        }
        assertTrue(encoder.finish());

        byte[] gif = Files.readAllBytes(file.toPath());
        assertEquals("GIF89a", new String(gif, 0, 6, "US-ASCII"));
        // Width and height are little-endian 16-bit values at bytes 6 to 9, so 40 is stored as
        // 0x28 0x00. The & 0xff masks undo Java's signed bytes.
        assertEquals(40, (gif[6] & 0xff) | (gif[7] & 0xff) << 8);
        assertEquals(30, (gif[8] & 0xff) | (gif[9] & 0xff) << 8);
        assertEquals(3, countImages(gif));
        Bitmap first = BitmapFactory.decodeFile(file.getPath());
        assertEquals(40, first.getWidth());
        assertEquals(Color.RED, first.getPixel(20, 15));
        assertEquals(Color.WHITE, first.getPixel(0, 0));
    }

    /** Walks the blocks after the header and global table up to the 0x3B trailer. */
    private static int countImages(byte[] gif) {
        // 13 bytes are the 6-byte signature plus the 7-byte logical screen descriptor. 768 is a
        // 256-entry global colour table at 3 bytes per entry. The walk assumes that table is
        // always present at full size rather than reading its size from the packed byte.
        int at = 13 + 768;
        int images = 0;
        while (gif[at] != 0x3B) {
            // 0x21 starts an extension; the byte after it is the label, so its data sub-blocks
            // begin at at + 2.
            if (gif[at] == 0x21) {
                at = skipSubBlocks(gif, at + 2);
            } else {
                // Any other block must be an image descriptor of 10 bytes: the separator, four
                // 16-bit position and size fields, and a packed byte at offset 9. The top bit of
                // that byte flags a local colour table, which is also assumed to be 768 bytes.
                assertEquals(0x2C, gif[at]);
                boolean localTable = (gif[at + 9] & 0x80) != 0;
                at += 10 + (localTable ? 768 : 0);
                // The byte after the descriptor and any local table is the LZW minimum code size,
                // which must be 8 for 256-colour data.
                assertEquals(8, gif[at]);
                at = skipSubBlocks(gif, at + 1);
                images++;
            }
        }
        // The 0x3B trailer must be the very last byte, so nothing may follow the final image.
        assertEquals(gif.length - 1, at);
        return images;
    }

    /**
     * Each sub-block is a length byte followed by that many data bytes, and a zero length ends the
     * chain. For example, a length of 5 at index i moves to i + 6. The return value is the index
     * just after the terminating zero.
     */
    private static int skipSubBlocks(byte[] gif, int at) {
        while (gif[at] != 0) {
            at += (gif[at] & 0xff) + 1;
        }
        return at + 1;
    }
}
