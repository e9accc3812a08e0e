/*
 * Provides static helpers: a clock-seeded pseudo-random generator, a CRC-32 table, in-place
 * recoloring of a PNG palette, encoding of an int pixel array as an uncompressed PNG that Android
 * decodes into a Bitmap, and a UTF-8 decoder. The static initializer fills the table and seeds the
 * generator before any method runs. Both PNG routines recompute chunk CRCs through writeCrc.
 */
package com.vellafen.galagase;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public abstract class Shared {
	static byte[] png_hdr = { 'P', 'L', 'T', 'E' };

	public static int[] crcTable = new int[256];

	static {
		int crc;
		// Reseeds from the clock until the first draw is non-negative. prevRnd has no initializer,
		// so this seed is kept.
		for (;;) {
			prevRnd = (int) System.currentTimeMillis();
			if (rnd() >= 0)
				break;
		}

		// Builds the reflected CRC-32 table that crc and writeCrc read.
		for (int i = 256; --i >= 0;) {
			crc = i;
			for (int j = 8; --j >= 0;)
				crc = crc >>> 1
						^ ((crc & 1) != 0 ? 0xEDB88320 : 0);
			crcTable[i] = crc;
		}
	}

	static int prevRnd;

	public static int rnd() {
		// Each call multiplies the seed by 125 modulo 2796203.
		return Math.abs(prevRnd = prevRnd * 125 % 2796203) - 1;
	}

	public static int rnd(int max) {
		if (max < 1)
			max = 1;
		return rnd() % max;
	}

	/**
	 * Finds the first PLTE chunk type and moves each palette byte toward the matching R, G or B
	 * byte of blend (0xRRGGBB) by blend_factor/256. It then rewrites the chunk CRC. For example,
	 * p=0, target 255 and factor 128 gives 127.
	 */
	public static void changeImagePalette(byte[] png, int blend, int blend_factor) {
		int i = 0;
		int png_ptr = 0;
		int len = png.length;
		int[] c = new int[3];
		for (int j = 3; --j >= 0;)
			c[j] = blend >> (2 - j << 3) & 0xFF;

		for (; i < len; ++i) {
			if (png[i] == png_hdr[png_ptr])
				++png_ptr;
			else
				png_ptr = 0;
			if (png_ptr >= 4) {
				++i;
				break;
			}
		}

		if (i < len) { // palette

			// The palette length comes from the low two bytes of the length field just before the
			// type.
			len = (png[i - 5] & 0xFF) + ((png[i - 6] & 0xFF) << 8);
			// crc starts at the chunk type, because the CRC covers type and data.
			int ro = i - 1, co = 0, crc = i - 4;

			while (--len >= 0) {
				int p = png[++ro] & 0xFF, fp;
				if (p < (fp = c[co++ % 3]))
					png[ro] = (byte) (p + ((fp - p) * blend_factor >> 8));

				else
					png[ro] = (byte) (fp + ((p - fp) * (256 - blend_factor) >> 8));
			}

			writeCrc(png, crc, ++ro);
		}
	}

	public static Bitmap createRGBImage(final int[] rgb, int width,
			boolean hasAlpha) {

		byte[] pngBytes = createPngDataStructure(rgb, width, hasAlpha);

		BitmapFactory.Options theBtmpFactoryOpts = new BitmapFactory.Options();
		theBtmpFactoryOpts.inPreferredConfig = Bitmap.Config.ARGB_8888;

		return BitmapFactory.decodeByteArray(pngBytes, 0, pngBytes.length, theBtmpFactoryOpts);
	}

	public static byte[] createPngDataStructure(final int[] rgb, int width,
			boolean hasAlpha) {
		byte[] b;

		byte[] PNG_HEADER = { -119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72,
				68, 82, 0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126 };

		int j = 0;
		int h = rgb.length / width;
		int bpp = hasAlpha ? 4 : 3;
		// Sets the rows per stored deflate block, counting a filter byte per row, so each block
		// stays within 65535 bytes. For example, 100-pixel RGB rows are 301 bytes, giving 217 rows
		// per block, and 500 rows need 3 blocks.
		int blocksPer = 0xffff / (width * bpp + 1);
		int nb = (h - 1) / blocksPer + 1;
		int c; // crc start
		int ofs; // offset
		int len = (width * bpp + 1) * h + nb * 5 + 6;
		// The extra 57 bytes are 16 copied, 13 written, 8 for IDAT length and type, two 4-byte
		// CRCs, and 12 trailing bytes.
		b = new byte[len + 57];
		System.arraycopy(PNG_HEADER, 0, b, 0, ofs = 16);
		c = 12;
		b[ofs++] = (byte) (width >> 24);
		b[ofs++] = (byte) (width >> 16);
		b[ofs++] = (byte) (width >> 8);
		b[ofs++] = (byte) width;
		b[ofs++] = (byte) (h >> 24);
		b[ofs++] = (byte) (h >> 16);
		b[ofs++] = (byte) (h >> 8);
		b[ofs++] = (byte) h;
		b[ofs++] = 8;
		b[ofs++] = (byte) (hasAlpha ? 6 : 2);
		b[ofs++] = 0;
		b[ofs++] = 0;
		b[ofs++] = 0;
		ofs = writeCrc(b, c, ofs);

		b[ofs++] = (byte) (len >> 24);
		b[ofs++] = (byte) (len >> 16);
		b[ofs++] = (byte) (len >> 8);
		b[ofs++] = (byte) len;
		c = ofs;
		b[ofs++] = 'I';
		b[ofs++] = 'D';
		b[ofs++] = 'A';
		b[ofs++] = 'T';
		b[ofs++] = 'x';
		b[ofs++] = 1;

		// stored (uncompressed) deflate blocks, with an Adler-32 checksum
		int s1 = 1, s2 = 0;
		while (--nb >= 0) {
			// Only the last block gets the final flag. LEN and its complement follow
			// little-endian.
			b[ofs++] = (byte) (nb == 0 ? 1 : 0);
			int n = h > blocksPer ? blocksPer : h;
			int bl = n * (width * bpp + 1);
			h -= n;
			b[ofs++] = (byte) bl;
			b[ofs++] = (byte) (bl >> 8);
			b[ofs++] = (byte) ~bl;
			b[ofs++] = (byte) (~bl >> 8);
			while (--n >= 0) {
				// Leaves the row's filter byte at zero.
				++ofs;
				for (int k = width; --k >= 0;) {
					// ARGB ints are written as R, G, B, then A if hasAlpha is set.
					int p = rgb[j++];
					b[ofs++] = (byte) (p >> 16);
					b[ofs++] = (byte) (p >> 8);
					b[ofs++] = (byte) p;
					if (hasAlpha)
						b[ofs++] = (byte) (p >> 24);
				}
			}
			// Adler-32 runs over the block just written, filter bytes included.
			for (; bl > 0; --bl) {
				s1 = (s1 + (b[ofs - bl] & 0xff)) % 65521;
				s2 = (s2 + s1) % 65521;
			}
		}

		b[ofs++] = (byte) (s2 >> 8);
		b[ofs++] = (byte) s2;
		b[ofs++] = (byte) (s1 >> 8);
		b[ofs++] = (byte) s1;

		c = writeCrc(b, c, ofs);
		// After the IDAT CRC, the last 12 header bytes end the image.
		System.arraycopy(PNG_HEADER, 16, b, c, 12);

		return b;
	}

	public static int crc(byte[] d, int ofs, int len) {
		int c = -1;
		while (--len >= 0)
			c = crcTable[(c ^ d[ofs++]) & 0xff] ^ c >>> 8;
		return ~c;
	}

	/**
	 * Continues a CRC-32 from an earlier result c over all of d.
	 */
	public static int crc(byte[] d, int c) {
		c = ~c;
		for (int i = -1, l = d.length; ++i < l;)
			c = crcTable[(c ^ d[i]) & 0xff] ^ c >>> 8;
		return ~c;
	}

	private static int writeCrc(byte[] b, int ofs, int end) {
		int c = crc(b, ofs, end - ofs);
		b[end++] = (byte) (c >> 24);
		b[end++] = (byte) (c >> 16);
		b[end++] = (byte) (c >> 8);
		b[end++] = (byte) c;
		return end;
	}

	/**
	 * Four-byte sequences become surrogate pairs, so out cannot overflow because each char
	 * consumes at least one byte. Lead bytes that match no branch are dropped. For example, 0xC3
	 * 0xA9 decodes to (3<<6)|41 = 233.
	 */
	public static final String decodeUTF8(byte msg[], int len) {

		int i = 0, j = 0, c1, c2, c3, c4;
		char out[] = new char[len];
		while (i < len) {
			c1 = msg[i] & 0xFF;
			if (c1 > 127) {
				if (c1 >> 3 == 30) {
					c2 = msg[i + 1] & 0xFF;
					c3 = msg[i + 2] & 0xFF;
					c4 = msg[i + 3] & 0xFF;
					i += 3;
					c1 = (c1 & 7) << 6 | (c2 & 63);
					c1 = c1 << 6 | (c3 & 63);
					c1 = c1 << 6 | (c4 & 63);
					out[j++] = Character.highSurrogate(c1);
					out[j++] = Character.lowSurrogate(c1);
				} else if (c1 >> 4 == 14) {
					c2 = msg[i + 1] & 0xFF;
					c3 = msg[i + 2] & 0xFF;
					i += 2;
					c1 = (char) ((c1 & 0xF) << 6 | (char) (c2 & 63));
					c1 = (char) (c1 << 6 | (char) (c3 & 63));
					out[j++] = (char) c1;
				} else if (c1 >> 5 == 6) {
					c2 = msg[i + 1] & 0xFF;
					i++;
					c1 = (char) ((c1 & 31) << 6 | (char) (c2 & 63));
					out[j++] = (char) c1;
				}
			} else
				out[j++] = (char) c1;
			i++;
		}

		return new String(out, 0, j);
	}
}
