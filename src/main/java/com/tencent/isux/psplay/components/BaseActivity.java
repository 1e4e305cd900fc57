/*
 * Activity base class that reports each pause and resume to Analytics, always after the
 * framework's own lifecycle handling has run.
 */
package com.tencent.isux.psplay.components;

import android.app.Activity;

import com.tencent.stats.Analytics;

public class BaseActivity extends Activity {

	@Override
	protected void onPause() {
		super.onPause();
		Analytics.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Analytics.onResume(this);
	}
}
