/*
 * Ease-out cubic curve 1 + (t − 1)³, fast at the start and flat at the end; t = 0.5 gives 0.875.
 */
package com.tencent.isux.psplay.components;

import android.view.animation.Interpolator;

final class EaseOutCubicInterpolator implements Interpolator {
    @Override
    public final float getInterpolation(float t) {
        t -= 1.0f;
        return t * (t * t) + 1.0f;
    }
}
