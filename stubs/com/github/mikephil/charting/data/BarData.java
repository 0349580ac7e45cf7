// Stand-in for a charting library: keeps the settings and data it is given, draws nothing.
package com.github.mikephil.charting.data;

public class BarData {
    private final BarDataSet[] sets;

    public BarData(BarDataSet... sets) {
        this.sets = sets == null ? new BarDataSet[0] : sets;
    }

    public BarDataSet getDataSetByIndex(int index) {
        return index >= 0 && index < sets.length ? sets[index] : null;
    }

    public int getDataSetCount() {
        return sets.length;
    }
}
