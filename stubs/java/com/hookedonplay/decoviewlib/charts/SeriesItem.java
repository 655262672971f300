// Replacement for com.hookedonplay.decoviewlib.charts.SeriesItem (not served): one arc of a DecoView,
// its colour, width, range and position, and the listeners told how its events progress.
package com.hookedonplay.decoviewlib.charts;

import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * A Builder fixes colour, range, width, interpolator and initial visibility; position and visible
 * stay mutable for DecoView, which moves them and calls the listeners.
 */
public class SeriesItem {

    public interface SeriesItemListener {
        void onSeriesItemAnimationProgress(float percentComplete, float currentPosition);

        void onSeriesItemDisplayProgress(float percentComplete);
    }

    // Read and moved by DecoView.
    public final int color;
    public final float minValue, maxValue, lineWidth;
    public final Interpolator interpolator;
    public final List<SeriesItemListener> listeners = new ArrayList<>();
    public float position;
    public boolean visible;

    private SeriesItem(Builder b) {
        color = b.color;
        minValue = b.min;
        maxValue = b.max;
        lineWidth = b.lineWidth;
        interpolator = b.interpolator;
        position = b.initial;
        visible = b.visible;
    }

    public void addArcSeriesItemListener(SeriesItemListener listener) {
        listeners.add(listener);
    }

    public float getMinValue() {
        return minValue;
    }

    public float getMaxValue() {
        return maxValue;
    }

    public static class Builder {
        private final int color;
        private float min = 0f, max = 100f, initial = 0f, lineWidth = 30f;
        private Interpolator interpolator;
        private boolean visible = true;

        public Builder(int color) {
            this.color = color;
        }

        public Builder setRange(float min, float max, float initial) {
            this.min = min;
            this.max = max;
            this.initial = initial;
            return this;
        }

        public Builder setInterpolator(Interpolator interpolator) {
            this.interpolator = interpolator;
            return this;
        }

        public Builder setInitialVisibility(boolean visible) {
            this.visible = visible;
            return this;
        }

        public Builder setLineWidth(float lineWidth) {
            this.lineWidth = lineWidth;
            return this;
        }

        public SeriesItem build() {
            return new SeriesItem(this);
        }
    }
}
