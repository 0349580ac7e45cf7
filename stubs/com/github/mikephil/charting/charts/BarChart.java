// Stand-in for a charting library: keeps the settings and data it is given, draws nothing.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;

public class BarChart extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private Description description = new Description();
    private BarData data;
    private boolean drawBarShadow;
    private boolean drawBorders;
    private boolean drawGridBackground;
    private boolean drawValueAboveBar = true;
    private boolean touchEnabled = true;
    /**
     * Starts empty in this stub, while MPAndroidChart's Chart starts with a default message shown
     * when there is no data.
     */
    private String noDataText = "";
    private int noDataTextColor;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawBarShadow(boolean v) {
        drawBarShadow = v;
    }

    public void setDrawBorders(boolean v) {
        drawBorders = v;
    }

    public void setDescription(Description d) {
        description = d;
    }

    public Description getDescription() {
        return description;
    }

    public void setDrawGridBackground(boolean v) {
        drawGridBackground = v;
    }

    public void setDrawValueAboveBar(boolean v) {
        drawValueAboveBar = v;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public String getNoDataText() {
        return noDataText;
    }

    public void setNoDataTextColor(int color) {
        noDataTextColor = color;
    }

    public void setTouchEnabled(boolean v) {
        touchEnabled = v;
    }

    public boolean isTouchEnabled() {
        return touchEnabled;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public BarData getData() {
        return data;
    }

    /** Clears the chart. */
    public void g() {
        data = null;
        invalidate();
    }
}
