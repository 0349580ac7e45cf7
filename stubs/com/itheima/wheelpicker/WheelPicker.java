// Stand-in for a wheel picker view library: draws the selected item with its
// neighbours; a tap in the upper/lower third selects the previous/next item.
package com.itheima.wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class WheelPicker extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<?> data = new ArrayList<>();
    private int selected;
    private OnItemSelectedListener listener;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                getResources().getDisplayMetrics()));
        paint.setColor(Color.BLACK);
        setClickable(true);
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        invalidate();
    }

    @SuppressWarnings("rawtypes")
    public void setData(List data) {
        this.data = data == null ? new ArrayList<>() : data;
        if (selected >= this.data.size()) {
            selected = Math.max(0, this.data.size() - 1);
        }
        invalidate();
    }

    public void setSelectedItemPosition(int position) {
        selected = Math.max(0, Math.min(position, Math.max(0, data.size() - 1)));
        invalidate();
    }

    public int getCurrentItemPosition() {
        return selected;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data.isEmpty()) {
            return;
        }
        float cx = getWidth() / 2f;
        float itemH = paint.getTextSize() * 2;
        float cy = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2;
        for (int d = -2; d <= 2; d++) {
            int i = selected + d;
            if (i < 0 || i >= data.size()) {
                continue;
            }
            paint.setAlpha(d == 0 ? 255 : 110);
            canvas.drawText(String.valueOf(data.get(i)), cx, cy + d * itemH, paint);
        }
        paint.setAlpha(255);
    }

    /**
     * Only lifting a finger in the top or bottom third moves the selection, and only by one item;
     * dragging or flinging does not scroll the wheel here, unlike the library's picker.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP && !data.isEmpty()) {
            float h = getHeight();
            int pos = selected;
            if (event.getY() < h / 3f) {
                pos = Math.max(0, selected - 1);
            } else if (event.getY() > h * 2f / 3f) {
                pos = Math.min(data.size() - 1, selected + 1);
            } else {
                return true;
            }
            selected = pos;
            invalidate();
            if (listener != null) {
                listener.onItemSelected(this, data.get(pos), pos);
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }
}
