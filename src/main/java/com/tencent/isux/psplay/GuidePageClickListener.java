/*
 * Moves the beginner's guide one page forward or back by comparing the tapped view's tag with
 * middlePage.
 */
package com.tencent.isux.psplay;

import android.view.View;

final class GuidePageClickListener implements View.OnClickListener {
	final BeginnersGuideActivity activity;

	GuidePageClickListener(BeginnersGuideActivity beginnerguideactivity) {
		this.activity = beginnerguideactivity;
	}

	public final void onClick(View view) {
		// The tag must be an Integer. With middlePage 2, tag 3 goes to currentPage + 1, tag 1 goes
		// to currentPage - 1, and tag 2 does nothing.
		int tag = ((Integer) view.getTag()).intValue();

		if (tag > activity.middlePage) {
			int nextPage = 1 + activity.currentPage;
			activity.scrollToPage(nextPage);
			activity.setCurrentPage(nextPage);
			return;
		} else if(tag < activity.middlePage) {
			int previousPage = activity.currentPage - 1;
			activity.scrollToPage(previousPage);
			activity.setCurrentPage(previousPage);
			return;
		}

		return ;
	}
}
