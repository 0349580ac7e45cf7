// Stand-in for the swipe-back library: wraps the activity's decor content; a swipe
// from the left edge (within 20dp) over a third of the width finishes the activity.
package me.imid.swipebacklayout.lib;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SwipeBackLayout extends FrameLayout {
    private boolean enabled = true;
    private boolean tracking;
    private float downX;
    private Activity activity;

    public SwipeBackLayout(Context context) {
        super(context);
    }

    public void setEnableGesture(boolean enable) {
        enabled = enable;
        if (!enable) {
            tracking = false;
        }
    }

    public void attachToActivity(Activity activity) {
        this.activity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View child = decor.getChildAt(0);
        decor.removeView(child);
        addView(child);
        decor.addView(this);
    }

    private boolean onEdge(MotionEvent ev) {
        return ev.getX() <= 20 * getResources().getDisplayMetrics().density;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            tracking = enabled && onEdge(ev);
            downX = ev.getX();
            return tracking;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                tracking = enabled && onEdge(ev);
                downX = ev.getX();
                return tracking;
            case MotionEvent.ACTION_UP:
                boolean wasTracking = tracking;
                tracking = false;
                // Unlike the library, which slides the content with the finger and also finishes
                // on a rightward fling, this stub moves nothing and finishes only when the release
                // lands over a third of the width from the down point.
                if (wasTracking && enabled && ev.getX() - downX > getWidth() / 3f && activity != null) {
                    activity.finish();
                }
                return wasTracking;
            case MotionEvent.ACTION_CANCEL:
                boolean was = tracking;
                tracking = false;
                return was;
            default:
                return tracking;
        }
    }
}
