/*
 * Keeps the data list and the selected index. Touches change the index, setSelectedPosition clamps
 * it, and onDraw lays the items out so the selected one sits at the centre, with the subclass
 * drawing each slot. Listeners get both callbacks after every up event, even when the clamp leaves
 * the index unchanged.
 */
package com.sydarex.pwc.hwbj4.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontal picker of items in slots: a drag moves the selection by the slots it spans, a tap
 * on either side of the centre moves it by one.
 */
public abstract class ScrollPickerView<T> extends View {
    private List<T> data = new ArrayList<>();
    private int selectedPosition;
    private ScrollPickerListener listener;
    private float downX;

    public ScrollPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(List<T> data) {
        this.data = data;
        invalidate();
    }

    public List<T> getData() {
        return data;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        // Clamps the index to 0..size−1; with an empty list min gives −1 and max lifts it to 0.
        selectedPosition = Math.max(0, Math.min(position, data.size() - 1));
        invalidate();
    }

    public void setOnSelectedListener(ScrollPickerListener listener) {
        this.listener = listener;
    }

    protected int getItemWidth() {
        // Slots are square, as wide as the view is tall; at least 1, so the slot count in
        // onTouchEvent stays finite before layout.
        return Math.max(getHeight(), 1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // A finger moving left (down right of up) gives positive slots, toward later items.
            // Example: a slot of 100, down at 320, up at 20: 300 / 100 = 3 slots forward.
            int slots = Math.round((downX - event.getX()) / getItemWidth());
            if (slots == 0) {
                // A move under half a slot counts as a tap: left of the centre steps back one, on
                // or right of it steps forward one.
                slots = event.getX() < getWidth() / 2f ? -1 : 1;
            }
            setSelectedPosition(selectedPosition + slots);
            if (listener != null) {
                listener.onSelected(this, selectedPosition);
                listener.onPositionSelected(selectedPosition);
            }
        }
        // The event is always consumed; without the down, the up would never reach this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int itemWidth = getItemWidth();
        float centre = getWidth() / 2f;
        for (int i = 0; i < data.size(); i++) {
            // Item i starts at centre + (i − selected − 0.5) × width, so the selected item spans
            // the centre ± half a slot. Example: width 360, slot 100, selected 3: item 3 starts at
            // 130 and item 4 at 230.
            drawItem(canvas, data.get(i), centre + (i - selectedPosition - 0.5f) * itemWidth, itemWidth, i == selectedPosition);
        }
    }

    protected abstract void drawItem(Canvas canvas, T item, float left, int itemWidth, boolean selected);

    public interface ScrollPickerListener {
        void onSelected(ScrollPickerView pickerView, int position);

        void onPositionSelected(int position);
    }
}
