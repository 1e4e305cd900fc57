/*
 * Handler callback that finishes a decode on the handler's thread. When a bitmap exists, it flags
 * a size change as a new image and calls initImage if the image is new or the last draw found no
 * bitmap. It then always calls refresh, and any other message code throws.
 */
package com.tencent.isux.psplay.components;

import android.os.Handler;
import android.os.Message;

final class ImageLoadCallback implements Handler.Callback {
	final PreviewImageView owner;

	ImageLoadCallback(PreviewImageView owner) {
		this.owner = owner;
	}

	@Override
	public final boolean handleMessage(Message message) {
		switch (message.what) {
			case PreviewImageView.IMAGE_LOAD_COMPLETE: {
				// Nothing is fitted while no image has decoded yet; the refresh still ends the loading.
				if (PreviewImageView.sourceBitmap != null) {
					adjustNewImageFlag();
					init();
				}
				owner.refresh();
			}
			break;
			default:
				throw new IllegalStateException("unhandled message: " + message.what);
		}
		return true;
	}

	private void adjustNewImageFlag() {
		int width = PreviewImageView.sourceBitmap.getWidth();
		int height = PreviewImageView.sourceBitmap.getHeight();
		// Same-size frames skip the refit and keep the current zoom and pan.
		if (PreviewImageView.lastWidth != width || PreviewImageView.lastHeight != height) {
			PreviewImageView.isNewImage = true;
		}
		PreviewImageView.lastWidth = width;
		PreviewImageView.lastHeight = height;
	}

	private void init() {
		PreviewImageView.showNoImage = false;
		if (PreviewImageView.isNewImage || owner.isNoImage()) {
			PreviewImageView.isNewImage = false;
			owner.initImage();
		}
	}
}
