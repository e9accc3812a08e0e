/*
 * Checks Shared's bitmap, PNG palette, CRC and UTF-8 helpers against platform results under
 * Robolectric's native graphics. Bitmaps are built from generated ARGB arrays and read back pixel
 * by pixel. The palette blend is checked on a hand-built PLTE chunk, and its stored CRC is
 * recomputed with java.util.zip.CRC32.
 */
package com.vellafen.galagase;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SharedTest {

    /**
     * Even pixels, or all pixels without alpha, are opaque. Odd pixels with alpha get (i*7 & 0xfe)
     * | 1, which is always odd and so never 0. For example, i = 1 gives alpha 7, red 31, green 13
     * and blue 1, that is 0x071F0D01.
     */
    private static int[] pixels(int width, int height, boolean alpha) {
        int[] argb = new int[width * height];
        for (int i = 0; i < argb.length; i++)
            argb[i] = (alpha && i % 2 == 1 ? (i * 7 & 0xfe) << 24 | 0x01000000 : 0xff000000) | (i * 31 & 0xff) << 16 | (i * 13 & 0xff) << 8 | (i & 0xff);
        return argb;
    }

    /**
     * Alpha must survive for every pixel. Colour is compared only at alpha 0xff, because
     * premultiplied storage can round the channels of translucent pixels.
     */
    private static void assertRoundTrip(int width, int height, boolean alpha) {
        int[] argb = pixels(width, height, alpha);
        Bitmap bitmap = Shared.createRGBImage(argb, width, alpha);
        assertEquals(width, bitmap.getWidth());
        assertEquals(height, bitmap.getHeight());
        int[] back = new int[argb.length];
        bitmap.getPixels(back, 0, width, 0, 0, width, height);
        for (int i = 0; i < argb.length; i++) { // premultiplied storage keeps colours exact at full alpha
            assertEquals(argb[i] >>> 24, back[i] >>> 24);
            if (argb[i] >>> 24 == 0xff)
                assertEquals(argb[i], back[i]);
        }
    }

    @Test
    public void pngFromPixelsDecodesBackToThePixels() {
        assertRoundTrip(5, 4, false);
        assertRoundTrip(5, 4, true);
    }

    @Test
    public void pngWithMoreRowsThanOneStoredBlockHolds() {
        // 100 px with alpha: 401-byte rows, 163 rows a block, so 400 rows need three blocks
        assertRoundTrip(100, 400, true);
        assertRoundTrip(100, 400, false);
    }

    @Test
    public void paletteMovesTowardTheBlendColourAndKeepsAValidCrc() {
        // The chunk is a 4-byte length of 6, the PLTE type, two RGB entries (100,200,50) and
        // (200,100,0), and four zero CRC bytes that must be rewritten.
        byte[] png = { 0, 0, 0, 6, 'P', 'L', 'T', 'E', 100, (byte) 200, 50, (byte) 200, 100, 0, 0, 0, 0, 0 };
        Shared.changeImagePalette(png, 0xC86432, 128); // blend colour r200 g100 b50
        // With weight 128 each channel lands halfway to the blend colour: 100 and 200 meet at 150,
        // 50 stays 50, and 0 moves to 25.
        assertArrayEquals(new byte[] { (byte) 150, (byte) 150, 50, (byte) 200, 100, 25 }, java.util.Arrays.copyOfRange(png, 8, 14));
        CRC32 crc = new CRC32();
        // A PNG chunk CRC covers the type and the data, here bytes 4 to 13, and is stored
        // big-endian right after them.
        crc.update(png, 4, 10);
        int stored = (png[14] & 0xff) << 24 | (png[15] & 0xff) << 16 | (png[16] & 0xff) << 8 | (png[17] & 0xff);
        assertEquals((int) crc.getValue(), stored);
    }

    @Test
    public void crcEqualsJavaCrc32() {
        byte[] data = "The quick brown fox jumps over the lazy dog".getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(data);
        assertEquals((int) crc.getValue(), Shared.crc(data, 0, data.length));
        // The two-argument form must give the same value as the full-length form when it starts at
        // offset 0.
        assertEquals((int) crc.getValue(), Shared.crc(data, 0));
    }

    @Test
    public void decodeUtf8MatchesJavaDecoding() {
        // The characters cover one-byte (A, z), two-byte (the three below U+0800) and three-byte
        // (the last three) UTF-8 sequences.
        String text = "Az\u00e9\u00df\u0416\u20ac\u65e5\uffe1";
        byte[] utf8 = text.getBytes(StandardCharsets.UTF_8);
        assertEquals(text, Shared.decodeUTF8(utf8, utf8.length));
    }
}
