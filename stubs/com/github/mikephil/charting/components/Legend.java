// Stand-in for com.github.mikephil.charting.components.Legend: the chart legend settings; the setters only store their value (nothing is drawn).
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class Legend {

    public enum LegendForm {
        LINE
    }

    private LegendForm form;
    private int textColor = Color.BLACK;

    public void setForm(LegendForm form) {
        this.form = form;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }
}
