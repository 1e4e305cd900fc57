package com.tencent.isux.psplay;

import android.view.View;

final class GuidePageClickListener implements View.OnClickListener {
	final BeginnersGuideActivity activity;

	GuidePageClickListener(BeginnersGuideActivity beginnerguideactivity) {
		this.activity = beginnerguideactivity;
	}

	public final void onClick(View view) {
		// The tag must be a non-null Integer. Above middlePage moves forward one page, below moves
		// back one, equal does nothing.
		int tag = ((Integer) view.getTag()).intValue();

		if (tag > activity.middlePage) {
			int i = 1 + activity.currentPage;
			activity.scrollToPage(i);
			activity.setCurrentPage(i);
			return;
		} else if(tag < activity.middlePage) {
			int k = activity.currentPage - 1;
			activity.scrollToPage(k);
			activity.setCurrentPage(k);
			return;
		}

		return ;
	}
}
