/*
 * Runs a one-shot background sequence after a successful connection. It waits 100 ms, then posts
 * 8745 to the activity's connectHandler. It waits another 300 ms, then posts 8744. The constructor
 * records the thread in ConnectionListActivity.delayThread, which is the static reference the rest
 * of the activity uses to reach it.
 */
package com.tencent.isux.psplay;

import android.os.Message;

import com.tencent.stats.Analytics;

final class DelayThread extends Thread {
	final ConnectionListActivity activity;
	
	DelayThread(ConnectionListActivity activity) {
		this.activity = activity;
		// The static field is assigned at construction, before start(), so it points to the newest
		// thread even if that thread has not run yet.
		ConnectionListActivity.delayThread = this;
	}
	
	@Override
	public void run(){
		while (!Thread.currentThread().isInterrupted()) {
			// Posts the disconnect/preview check, then the click reset, once.
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
				Analytics.reportError(activity, "ConnectionListActivity: DelayThread, InterruptedException");
				Analytics.reportException(activity, e);
			}
			
			Message msg = new Message();
			msg.what = 8745;
			activity.connectHandler.sendMessage(msg);			
			
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
				Analytics.reportError(activity, "ConnectionListActivity: DelayThread, Thread.sleep(300), InterruptedException");
				Analytics.reportException(activity, e);
			}
			Message msg1 = new Message();
			msg1.what = 8744;
			activity.connectHandler.sendMessage(msg1);
			
			// Interrupting itself ends the while loop after this single pass.
			Thread.currentThread().interrupt();
		}
	}
}
