/*
 * ImageView that plays the progress_anim animation as a stepped spinner, with the frame count and
 * duration read from styled attributes. start shows and starts it, stop hides and clears it, and a
 * running flag makes repeated start calls no-ops until stop.
 */
package com.tencent.isux.psplay.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.tencent.isux.psplay.R;
import com.tencent.isux.psplay.StyleableAttributes;

public class ProgressView extends ImageView {

	private Animation animation = null;
	private volatile boolean running = false;

	public ProgressView(final Context context) {
		super(context);
		initAnimation(null);
	}

	public ProgressView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		initAnimation(attrs);
	}

	public ProgressView(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);
		initAnimation(attrs);
	}

	private void initAnimation(AttributeSet attrs) {
		// With null attrs, as from the one-argument constructor, the defaults apply: 12 frames and
		// 1000 ms.
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
				StyleableAttributes.ProgressView);

		int steps = typedArray.getInt(StyleableAttributes.ProgressView_frameCount, 12);
		int duration = typedArray.getInt(StyleableAttributes.ProgressView_duration, 1000);

		// recycle must come after both reads, since the TypedArray cannot be used once it is
		// returned.
		typedArray.recycle();

		animation = AnimationUtils.loadAnimation(getContext(),
				R.anim.progress_anim);
		animation.setDuration(duration);
		animation.setInterpolator(new ProgressInterpolator(this, steps));
	}

	public final void start() {
		if (!running) {
			setVisibility(VISIBLE);
			startAnimation(animation);
			running = true;
		}
	}

	/**
	 * stop always hides and clears, even when not running, so it can reset a recycled row.
	 */
	public final void stop() {
		setVisibility(INVISIBLE);
		clearAnimation();
		running = false;
	}

	public final boolean isRunning() {
		return running;
	}
}
