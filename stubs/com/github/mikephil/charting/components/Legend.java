// Stand-in for a charting library: keeps the settings and data it is given, draws nothing.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
    /**
     * Lacks the DEFAULT, CIRCLE and LINE forms that MPAndroidChart has.
     */
    public enum LegendForm { NONE, EMPTY, SQUARE }

    private LegendForm form = LegendForm.SQUARE;

    public void setForm(LegendForm form) {
        this.form = form;
    }

    public LegendForm getForm() {
        return form;
    }
}
