// Stand-in for a charting library: keeps the settings and data it is given, draws nothing.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.IValueFormatter;

import java.util.ArrayList;
import java.util.List;

public class BarDataSet {
    private final List<BarEntry> entries;
    private final String label;
    /**
     * Color, value text color and value text size start at 0 in this stub, while MPAndroidChart
     * gives a data set a default color, black value text and size 17.
     */
    private int color;
    private float s0;
    private boolean r0;
    private boolean t0;
    private int valueTextColor;
    private float valueTextSize;
    private IValueFormatter valueFormatter;

    public BarDataSet(List<BarEntry> entries, String label) {
        this.entries = entries == null ? new ArrayList<BarEntry>() : entries;
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    /** Color. */
    public void Q0(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void S0(float v) {
        s0 = v;
    }

    public void R0(boolean v) {
        r0 = v;
    }

    public void T0(boolean v) {
        t0 = v;
    }

    /** Value text color. */
    public void U0(int v) {
        valueTextColor = v;
    }

    /** Value text size. */
    public void V0(float v) {
        valueTextSize = v;
    }

    public void setValueFormatter(IValueFormatter f) {
        valueFormatter = f;
    }

    public IValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public int getEntryCount() {
        return entries.size();
    }

    public BarEntry getEntryForIndex(int index) {
        return entries.get(index);
    }
}
