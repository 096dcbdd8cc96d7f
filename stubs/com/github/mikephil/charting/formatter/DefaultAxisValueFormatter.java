// Stand-in for com.github.mikephil.charting.formatter.DefaultAxisValueFormatter: only records the number of decimal digits for axis labels (no labels are drawn).
package com.github.mikephil.charting.formatter;

public class DefaultAxisValueFormatter {

    private final int digits;

    public DefaultAxisValueFormatter(int digits) {
        this.digits = digits;
    }
}
