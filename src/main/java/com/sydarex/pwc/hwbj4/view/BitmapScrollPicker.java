/*
 * Supplies the drawing step of ScrollPickerView, scaling each bitmap into its slot, which is as
 * wide as the item width and as tall as the view.
 */
package com.sydarex.pwc.hwbj4.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * The picker with a picture in each slot; the selected one is drawn opaque, the others faded.
 */
public class BitmapScrollPicker extends ScrollPickerView<Bitmap> {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BitmapScrollPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawItem(Canvas canvas, Bitmap item, float left, int itemWidth, boolean selected) {
        // 90 of 255 leaves unselected pictures about a third visible.
        paint.setAlpha(selected ? 255 : 90);
        // A null source rect draws the whole bitmap, stretched to fill the slot.
        canvas.drawBitmap(item, null, new RectF(left, 0, left + itemWidth, getHeight()), paint);
    }
}
