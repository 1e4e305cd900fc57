package com.tencent.isux.psplay;

final class ResetCaptureIconRunnable implements Runnable {
	final PreviewActivity activity;

	ResetCaptureIconRunnable(PreviewActivity activity) {
		this.activity = activity;
	}

	/**
	 * While a capture is in progress, the screen flashes instead; otherwise both icons and the label
	 * return to idle.
	 */
	public final void run() {
		if (activity.captureInProgress) {
			activity.showScreenSplash();
		} else {
			activity.captureButton
					.setImageResource(R.drawable.preview_ic_menu_capture_1);
			activity.capturePushedButton
					.setImageResource(R.drawable.preview_ic_menu_capture_1);
			activity.captureLabel.setTextColor(activity.getResources()
					.getColor(R.color.ic_menu_text_color));
		}
		// Runs in both branches.
		activity.captureInProgress = false;
	}
}
