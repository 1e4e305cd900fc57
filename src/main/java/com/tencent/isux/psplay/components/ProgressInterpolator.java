/*
 * Turns smooth animation time into a fixed number of equal discrete steps.
 */
package com.tencent.isux.psplay.components;

import android.view.animation.Interpolator;

final class ProgressInterpolator implements Interpolator {
	private final int steps;
	final ProgressView view;

	ProgressInterpolator(final ProgressView view, final int steps) {
		this.view = view;
		this.steps = steps;
	}

	@Override
	public final float getInterpolation(final float time) {
		// With 12 steps, time 0.55 gives floor(6.6)/12 = 0.5, so progress jumps between twelve
		// positions.
		return (float) Math.floor(this.steps * time) / this.steps;
	}
}
