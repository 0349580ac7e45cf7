// Stand-in for a charting library: keeps the settings and data it is given, draws nothing.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    /**
     * Lacks MPAndroidChart's BOTH_SIDED, TOP_INSIDE and BOTTOM_INSIDE positions.
     */
    public enum XAxisPosition { TOP, BOTTOM }

    private XAxisPosition position = XAxisPosition.TOP;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public XAxisPosition getPosition() {
        return position;
    }
}
