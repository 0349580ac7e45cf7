// Stand-in for a charting library: keeps the settings and data it is given, draws nothing.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public class AxisBase extends ComponentBase {
    private IAxisValueFormatter valueFormatter;
    private int labelCount = 6;
    private boolean forceLabels;
    private float axisMinimum;
    private boolean drawGridLines = true;
    private boolean drawAxisLine = true;
    private float axisLineWidth = 1f;
    private int axisLineColor;
    private float granularity = 1f;
    private int gridColor;
    private float[] gridDash;
    private boolean u;

    public void setValueFormatter(IAxisValueFormatter f) {
        valueFormatter = f;
    }

    public IAxisValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    /**
     * Stores the count exactly as given, whereas MPAndroidChart clamps it to the range 2 to 25.
     */
    public void setLabelCount(int count, boolean force) {
        labelCount = count;
        forceLabels = force;
    }

    public int getLabelCount() {
        return labelCount;
    }

    /** Axis minimum. */
    public void H(float v) {
        axisMinimum = v;
    }

    /** Draw grid lines. */
    public void I(boolean v) {
        drawGridLines = v;
    }

    /** Draw axis line. */
    public void J(boolean v) {
        drawAxisLine = v;
    }

    /** Axis line width. */
    public void G(float v) {
        axisLineWidth = v;
    }

    /** Axis line color. */
    public void F(int v) {
        axisLineColor = v;
    }

    /** Granularity. */
    public void K(float v) {
        granularity = v;
    }

    /** Grid color. */
    public void L(int v) {
        gridColor = v;
    }

    /** Grid dash. */
    public void l(float lineLength, float spaceLength, float phase) {
        gridDash = new float[]{lineLength, spaceLength, phase};
    }

    public void U(boolean v) {
        u = v;
    }
}
