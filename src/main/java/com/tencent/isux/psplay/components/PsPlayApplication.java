/*
 * Application that stores itself in a static field during onCreate, so getInstance returns null
 * until then.
 */
package com.tencent.isux.psplay.components;

import android.app.Application;

public class PsPlayApplication extends Application {
	private static PsPlayApplication instance;

	public static PsPlayApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}
}
