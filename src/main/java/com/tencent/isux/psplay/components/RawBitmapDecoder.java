/*
 * Background runnable that decodes a raw image buffer into PreviewImageView.sourceBitmap. The
 * buffer holds a 15-byte header of three big-endian ints (width, height, row stride) plus bytes
 * for color mode, channel count and bit depth, then rows of 8-bit gray or 3-byte color pixels. Any
 * header error is reported to Analytics and leaves the old bitmap. Either way, IMAGE_LOAD_COMPLETE
 * is then posted to the view's handler.
 */
package com.tencent.isux.psplay.components;

import android.graphics.Bitmap;
import android.os.Message;

import com.tencent.isux.psplay.core.AppUtils;
import com.tencent.stats.Analytics;

final class RawBitmapDecoder implements Runnable {
	final PreviewImageView owner;
	private byte[] data;

	private int offset;

	RawBitmapDecoder(PreviewImageView owner) {
		this.owner = owner;
		data = null;
		offset = 0;
	}

	public final void setData(byte[] data, int offset) {
		this.data = data;
		this.offset = offset;
	}

	@Override
	public final void run() {
		// The body runs at most once: every path leaves through a break or the self-interrupt at
		// its end.
		while (!Thread.currentThread().isInterrupted()) {
			if (offset < 0 || data.length - offset < 15) {
				Analytics.reportError(owner.context,
						"CustomImagesView: Error: Bad header");
				break;
			}
			// The first byte is not masked, so it carries the sign of the result; bytes 00 00 01
			// 00 give 256.
			int bitmapWidth = ((data[offset++] << 24)
					+ ((data[offset++] & 0xFF) << 16)
					+ ((data[offset++] & 0xFF) << 8) + (data[offset++] & 0xFF));
			int bitmapHeight = ((data[offset++] << 24)
					+ ((data[offset++] & 0xFF) << 16)
					+ ((data[offset++] & 0xFF) << 8) + (data[offset++] & 0xFF));

			int rowByteCount = ((data[offset++] << 24)
					+ ((data[offset++] & 0xFF) << 16)
					+ ((data[offset++] & 0xFF) << 8) + (data[offset++] & 0xFF));

			byte colorMode = data[offset++];
			if (1 != colorMode) {
				Analytics.reportError(owner.context,
						"CustomImagesView: Error: Bad color mode");
				break;
			}

			int channelCount = data[offset++];

			if (1 != channelCount && 3 != channelCount) {
				Analytics.reportError(owner.context,
						"CustomImagesView: Error: Bad channel count");
				break;
			}

			int bitCount = data[offset++];
			if (8 != bitCount) {
				Analytics.reportError(owner.context,
						"CustomImagesView: Error: Bad bits per pixel");
				break;
			}
			long pixelRowBytes = (long) bitmapWidth * channelCount;
			// Long arithmetic keeps the product from overflowing int, and the last row needs only
			// its pixel bytes: width 100, 3 channels, stride 304 and height 2 need 304 + 300 = 604
			// bytes.
			if (bitmapWidth <= 0 || bitmapHeight <= 0
					|| rowByteCount < pixelRowBytes
					|| (long) (bitmapHeight - 1) * rowByteCount + pixelRowBytes > data.length - offset) {
				Analytics.reportError(owner.context,
						"CustomImagesView: Error: Bad image size");
				break;
			}
			int paddingBytes = rowByteCount - bitmapWidth * channelCount;

			AppUtils.recycleBitmap(PreviewImageView.sourceBitmap);
			PreviewImageView.sourceBitmap = null;
			PreviewImageView.sourceBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight,
					Bitmap.Config.ARGB_8888);

			for (int y = 0; y < bitmapHeight; ++y) {
				for (int x = 0; x < bitmapWidth; ++x) {
					int pixelColor;
					if (channelCount == 1) {
						int gray = data[offset] & 0xFF;
						pixelColor = (gray << 0) | (gray << 8)
								| (gray << 16) | (0xFF << 24);
						++offset;
					} else { // channel count = 3
						int r = data[(offset + 2)]
								& 0xFF;
						int g = data[(offset + 1)]
								& 0xFF;
						int b = data[offset] & 0xFF;

						// Whatever the names say, data[offset] lands in bits 16–23, the red
						// channel of a color int, so the byte order read is red, green, blue.
						pixelColor = (r << 0) | (g << 8) | (b << 16)
								| (0xFF << 24);

						offset += channelCount;
					}

					PreviewImageView.sourceBitmap.setPixel(x, y, pixelColor);
				}
				// Skips the stride padding so that the next row starts on its boundary.
				offset += paddingBytes;
			}

			Thread.currentThread().interrupt();
		}

		Message message = new Message();
		message.what = PreviewImageView.IMAGE_LOAD_COMPLETE;
		owner.handler.sendMessage(message);

	}
}
