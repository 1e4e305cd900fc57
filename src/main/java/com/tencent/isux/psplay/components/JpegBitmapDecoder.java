package com.tencent.isux.psplay.components;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;

import com.tencent.isux.psplay.core.AppUtils;
import com.tencent.stats.Analytics;

final class JpegBitmapDecoder implements Runnable {
	final PreviewImageView owner;
	private byte[] data;
	private int offset;

	JpegBitmapDecoder(PreviewImageView owner) {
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
		// decodes once; the self-interrupt ends the loop
		while (!Thread.currentThread().isInterrupted()) {
			// Bytes that do not decode leave the previous sourceBitmap untouched. Otherwise the old
			// bitmap is recycled before the new one is set, so a draw in between sees null.
			Bitmap decoded = BitmapFactory.decodeByteArray(data, offset, data.length - offset);
			if (decoded == null) {
				Analytics.reportError(owner.context, "CustomImagesView: Error: Bad JPEG data");
				break;
			}
			AppUtils.recycleBitmap(PreviewImageView.sourceBitmap);
			PreviewImageView.sourceBitmap = null;
			PreviewImageView.sourceBitmap = decoded;

			Thread.currentThread().interrupt();
		}

		// Sent whether or not the loop body ran.
		Message message = new Message();
		message.what = PreviewImageView.IMAGE_LOAD_COMPLETE;
		owner.handler.sendMessage(message);
	}
}
