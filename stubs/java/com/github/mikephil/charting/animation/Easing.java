/*
 * Stand-in for MPAndroidChart's Easing: the easing curves a chart animation can run with.
 */
package com.github.mikephil.charting.animation;

import android.animation.TimeInterpolator;

public class Easing {

    public enum EasingOption implements TimeInterpolator {
        Linear;

        @Override
        public float getInterpolation(float t) {
            return t;
        }
    }
}
