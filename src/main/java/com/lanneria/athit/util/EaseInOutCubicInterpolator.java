/*
 * Eases animation time with a cubic curve that is slow at both ends: 0.25 maps to 0.0625, and 0.75
 * to 0.9375.
 */
package com.lanneria.athit.util;

import android.animation.TimeInterpolator;

public class EaseInOutCubicInterpolator implements TimeInterpolator {
    @Override
    public float getInterpolation(float t) {
        t *= 2;
        if (t < 1) {
            return 0.5f * t * t * t;
        }
        t -= 2;
        return 0.5f * t * t * t + 1.f;
    }
}
