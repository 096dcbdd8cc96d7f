// Stand-in for com.github.mikephil.charting.components.XAxis: the chart's x-axis settings; the setters only store their value (no axis is drawn).
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.DefaultAxisValueFormatter;

public class XAxis {

    private int textColor = Color.BLACK;
    private boolean drawGridLines = true;
    private boolean avoidFirstLastClipping;
    private boolean enabled = true;
    private boolean drawLabels = true;
    private int labelCount = 6;
    private DefaultAxisValueFormatter valueFormatter;

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public void setDrawGridLines(boolean enabled) {
        this.drawGridLines = enabled;
    }

    public void setAvoidFirstLastClipping(boolean enabled) {
        this.avoidFirstLastClipping = enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setDrawLabels(boolean enabled) {
        this.drawLabels = enabled;
    }

    public void setLabelCount(int count) {
        // Stored as given; the library clamps the count to between 2 and 25.
        this.labelCount = count;
    }

    public void setValueFormatter(DefaultAxisValueFormatter formatter) {
        this.valueFormatter = formatter;
    }
}
