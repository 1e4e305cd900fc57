/*
 * Feeds RawBitmapDecoder hand-built pixmaps and JpegBitmapDecoder bytes that do not decode, then
 * checks the static PreviewImageView.sourceBitmap. pixmap builds the header and pixel bytes, and
 * decode puts one format byte in front and hands the decoder offset 1. run starts each decoder on
 * its own thread and waits for it. A good header replaces the shown bitmap, while every bad one
 * leaves the earlier bitmap in place.
 */
package com.tencent.isux.psplay.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.tencent.isux.psplay.PreviewActivity;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The 15-byte pixmap header RawBitmapDecoder reads (width, height, row bytes, mode, channels, bits),
 * and image bytes that do not decode.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PixmapHeaderRulesTest {

	@Test
	public void goodHeadersAreDecodedRowByRow() throws Exception {
		// The view only needs a context; an activity that was built but never created is enough.
		PreviewImageView view = new PreviewImageView(Robolectric.buildActivity(PreviewActivity.class).get());
		// two RGB pixels, then 2 padding bytes ending the row
		decode(view, pixmap(2, 1, 8, 1, 3, 8, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 9, 9));
		// Row bytes 8 cover the 6 pixel bytes plus 2 padding bytes; each RGB triple becomes an
		// opaque ARGB pixel.
		assertEquals(0xFF112233, PreviewImageView.sourceBitmap.getPixel(0, 0));
		assertEquals(0xFF445566, PreviewImageView.sourceBitmap.getPixel(1, 0));
		// One channel and one byte per row: each byte is a grey pixel, so 0x40 on row 1 becomes
		// 0xFF404040.
		decode(view, pixmap(1, 2, 1, 1, 1, 8, 0x80, 0x40));
		assertEquals(0xFF404040, PreviewImageView.sourceBitmap.getPixel(0, 1));
	}

	@Test
	public void badHeadersLeaveTheShownImage() throws Exception {
		PreviewImageView view = new PreviewImageView(Robolectric.buildActivity(PreviewActivity.class).get());
		// A known bitmap, so identity shows that a failed decode left it untouched.
		Bitmap shown = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		PreviewImageView.sourceBitmap = shown;
		// Each case breaks one rule; e.g. the last claims 2 rows of 3 bytes, 6 in all, but carries
		// 5 pixel bytes, and the one before gives 3 row bytes for 2 pixels of 3 bytes.
		byte[][] bad = { new byte[14], // short header
				pixmap(1, 1, 3, 3, 3, 8, 1, 2, 3), // colour mode
				pixmap(1, 1, 2, 1, 2, 8, 1, 2), // channel count
				pixmap(1, 1, 3, 1, 3, 16, 1, 2, 3), // bits per channel
				pixmap(0, 1, 3, 1, 3, 8, 1, 2, 3), // width
				pixmap(2, 1, 3, 1, 3, 8, 1, 2, 3, 4, 5, 6), // row bytes under the pixels
				pixmap(1, 2, 3, 1, 3, 8, 1, 2, 3, 4, 5) }; // rows beyond the data
		for (byte[] data : bad) {
			decode(view, data);
			assertSame(shown, PreviewImageView.sourceBitmap);
		}
		// Runs any main-looper work the decoders posted before the JPEG part starts.
		shadowOf(Looper.getMainLooper()).idle();

		// JPEG bytes that do not decode leave it too; with nothing shown yet, nothing is fitted
		JpegBitmapDecoder jpeg = new JpegBitmapDecoder(view);
		// Offset 1 skips the leading byte; FF D8 00 starts like a JPEG but cannot decode.
		jpeg.setData(new byte[] { 1, (byte) 0xFF, (byte) 0xD8, 0 }, 1);
		run(jpeg);
		assertSame(shown, PreviewImageView.sourceBitmap);
		// With nothing shown, a failed decode must not leave a bitmap behind once posted work has
		// run.
		PreviewImageView.sourceBitmap = null;
		run(jpeg);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(PreviewImageView.sourceBitmap);
	}

	/** Runs the decoder on its own thread, as createBitmapFromRaw does, at offset 1 after a format byte. */
	private static void decode(PreviewImageView view, byte[] pixmap) throws InterruptedException {
		byte[] data = new byte[pixmap.length + 1];
		// The format byte ahead of the header mirrors the live data, and offset 1 points the
		// decoder at the header.
		data[0] = 2;
		System.arraycopy(pixmap, 0, data, 1, pixmap.length);
		RawBitmapDecoder decoder = new RawBitmapDecoder(view);
		decoder.setData(data, 1);
		run(decoder);
	}

	private static void run(Runnable decoder) throws InterruptedException {
		Thread thread = new Thread(decoder);
		thread.start();
		// The timeout keeps a stuck decoder from hanging the test; the assertions that follow
		// would then see the old bitmap.
		thread.join(5000);
	}

	private static byte[] pixmap(int width, int height, int rowBytes, int mode, int channels, int bits, int... pixels)
			throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// DataOutputStream writes each int as four big-endian bytes, so three ints plus three
		// bytes make the 15-byte header.
		out.writeInt(width);
		out.writeInt(height);
		out.writeInt(rowBytes);
		out.write(mode);
		out.write(channels);
		out.write(bits);
		for (int pixel : pixels) {
			// write(int) keeps only the low 8 bits, so each value is one byte from 0 to 255.
			out.write(pixel);
		}
		return bytes.toByteArray();
	}
}
