// Stand-in for a charting library: keeps the settings and data it is given, draws nothing.
package com.github.mikephil.charting.utils;

/**
 * Empty, unlike MPAndroidChart's, which tracks the chart's drawing area.
 */
public class ViewPortHandler {
}
