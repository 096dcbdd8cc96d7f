// Stand-in for com.github.mikephil.charting.components.YAxis: a y-axis's settings; the setters only store their value (no axis is drawn).
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.DefaultAxisValueFormatter;

public class YAxis {

    /** Which y-axis a data set is plotted against. */
    public enum AxisDependency {
        /**
         * MPAndroidChart also has RIGHT; this stub has only LEFT.
         */
        LEFT
    }

    public enum YAxisLabelPosition {
        INSIDE_CHART
    }

    private int textColor = Color.BLACK;
    private boolean drawGridLines = true;
    private float axisMinimum;
    private float axisMaximum;
    private int labelCount = 6;
    private boolean forceLabels;
    private YAxisLabelPosition position;
    private DefaultAxisValueFormatter valueFormatter;
    private boolean enabled = true;

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public void setDrawGridLines(boolean enabled) {
        this.drawGridLines = enabled;
    }

    public void setAxisMaximum(float max) {
        this.axisMaximum = max;
    }

    public void setAxisMinimum(float min) {
        this.axisMinimum = min;
    }

    /**
     * The library clamps count to 2 through 25; this stub stores any count as given.
     */
    public void setLabelCount(int count, boolean force) {
        this.labelCount = count;
        this.forceLabels = force;
    }

    public void setPosition(YAxisLabelPosition position) {
        this.position = position;
    }

    public void setValueFormatter(DefaultAxisValueFormatter formatter) {
        this.valueFormatter = formatter;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
