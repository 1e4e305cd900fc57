/*
 * Scrolls the history scrollView so that the page at currentIndex is in view.
 */
package com.tencent.isux.psplay;

final class ScrollToRightRunnable implements Runnable {
	final HistoryRecordActivity activity;
	
	ScrollToRightRunnable(HistoryRecordActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void run() {
		// The target x is currentIndex times the view's width, read when the runnable executes.
		// For example, index 2 with width 720 gives x = 1440. If the width is still 0, the view
		// scrolls to 0.
		activity.scrollView.smoothScrollTo(
				HistoryRecordActivity.currentIndex * (activity.scrollView.getWidth()),
                0);
	}
}
