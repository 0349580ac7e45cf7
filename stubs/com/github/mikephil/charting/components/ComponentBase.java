// Stand-in for a charting library: keeps the settings and data it is given, draws nothing.
package com.github.mikephil.charting.components;

import android.graphics.Typeface;

public class ComponentBase {
    private boolean enabled = true;
    /**
     * Starts at 0, a transparent color, while MPAndroidChart's ComponentBase starts with black
     * text.
     */
    private int textColor;
    private float textSize = 10f;
    private Typeface typeface;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** Text color. */
    public void h(int textColor) {
        this.textColor = textColor;
    }

    public int getTextColor() {
        return textColor;
    }

    /** Text size. */
    public void i(float textSize) {
        this.textSize = textSize;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public Typeface getTypeface() {
        return typeface;
    }
}
