// Stand-in for an overlay dialog-layer library: a full-screen layer added on top of
// an activity's content view, holding an inflated layout (used for all app dialogs).
package m.a.a;

import android.animation.Animator;
import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class g_2 {
    private final Activity activity;
    private int layoutId;
    private Integer bgColor;
    private float dim = -1f;
    private boolean cancelOutside;
    private boolean cancelBack;
    private int gravity = Gravity.CENTER;
    private boolean gravitySet;
    private long duration = -1;
    private i_2.m_2 animCreator;
    private final List<i_2.n> binders = new ArrayList<>();
    // each entry: {Integer id, i_2.o listener or null, Boolean dismiss}
    private final List<Object[]> clicks = new ArrayList<>();
    private final List<i_2.p> visListeners = new ArrayList<>();
    private FrameLayout layer;
    private View content;
    private ViewGroup parent;
    private Animator inAnimator;
    private boolean showing;

    private g_2(Activity activity) {
        this.activity = activity;
    }

    public static g_2 w(Activity activity) {
        return new g_2(activity);
    }

    public g_2 h(int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    public g_2 c(int color) {
        this.bgColor = color;
        return this;
    }

    public g_2 e(boolean cancelOnTouchOutside) {
        this.cancelOutside = cancelOnTouchOutside;
        return this;
    }

    public g_2 f(boolean cancelOnBack) {
        this.cancelBack = cancelOnBack;
        return this;
    }

    public g_2 m(int gravity) {
        this.gravity = gravity;
        this.gravitySet = true;
        return this;
    }

    public g_2 j(long ms) {
        this.duration = ms;
        return this;
    }

    public g_2 g(i_2.m_2 creator) {
        this.animCreator = creator;
        return this;
    }

    public g_2 b(float dimAmount) {
        this.dim = Math.max(0f, Math.min(1f, dimAmount));
        return this;
    }

    public g_2 d(i_2.n binder) {
        binders.add(binder);
        return this;
    }

    public g_2 o(int id, i_2.o listener) {
        clicks.add(new Object[]{id, listener, false});
        return this;
    }

    public g_2 p(i_2.o listener, int... ids) {
        for (int id : ids) {
            o(id, listener);
        }
        return this;
    }

    public g_2 q(int id, i_2.o listener) {
        clicks.add(new Object[]{id, listener, true});
        return this;
    }

    public g_2 r(int... ids) {
        for (int id : ids) {
            clicks.add(new Object[]{id, null, true});
        }
        return this;
    }

    public g_2 t(i_2.p listener) {
        visListeners.add(listener);
        return this;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V l(int id) {
        return content == null ? null : (V) content.findViewById(id);
    }

    public boolean n() {
        return showing;
    }

    public g_2 v() {
        if (showing) {
            return this;
        }
        parent = (ViewGroup) activity.findViewById(android.R.id.content);
        layer = new FrameLayout(activity) {
            @Override
            public boolean onTouchEvent(MotionEvent ev) {
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && !insideContent(ev)) {
                    performClick();
                }
                return true;
            }

            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && showing) {
                    if (event.getAction() == KeyEvent.ACTION_UP && cancelBack) {
                        k();
                    }
                    return true;
                }
                return super.dispatchKeyEvent(event);
            }
        };
        layer.setClickable(true);
        layer.setFocusable(true);
        layer.setFocusableInTouchMode(true);
        layer.setOnClickListener(v -> {
            if (cancelOutside) {
                k();
            }
        });
        if (bgColor != null) {
            layer.setBackgroundColor(bgColor);
        } else if (dim >= 0f) {
            layer.setBackgroundColor(Color.argb((int) (dim * 255), 0, 0, 0));
        }
        content = LayoutInflater.from(activity).inflate(layoutId, layer, false);
        ViewGroup.LayoutParams raw = content.getLayoutParams();
        FrameLayout.LayoutParams lp = raw instanceof FrameLayout.LayoutParams
                ? (FrameLayout.LayoutParams) raw
                : new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        if (gravitySet || lp.gravity == -1) {
            lp.gravity = gravity;
        }
        layer.addView(content, lp);
        parent.addView(layer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        showing = true;
        layer.requestFocus();
        for (i_2.n binder : new ArrayList<>(binders)) {
            binder.bind(this);
        }
        wireClicks();
        for (i_2.p l : new ArrayList<>(visListeners)) {
            l.b(this);
        }
        if (animCreator != null && showing) {
            inAnimator = animCreator.inAnim(content);
            if (inAnimator != null) {
                if (duration >= 0) {
                    inAnimator.setDuration(duration);
                }
                inAnimator.start();
            }
        }
        return this;
    }

    private boolean insideContent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        return content != null && x >= content.getLeft() && x < content.getRight()
                && y >= content.getTop() && y < content.getBottom();
    }

    private void wireClicks() {
        Map<Integer, List<Object[]>> byId = new LinkedHashMap<>();
        for (Object[] c : clicks) {
            List<Object[]> list = byId.get((Integer) c[0]);
            if (list == null) {
                list = new ArrayList<>();
                byId.put((Integer) c[0], list);
            }
            list.add(c);
        }
        for (Map.Entry<Integer, List<Object[]>> e : byId.entrySet()) {
            View view = content.findViewById(e.getKey());
            if (view == null) {
                continue;
            }
            final List<Object[]> actions = e.getValue();
            view.setOnClickListener(v -> {
                boolean dismiss = false;
                for (Object[] c : actions) {
                    if (c[1] != null) {
                        ((i_2.o) c[1]).onClick(this, v);
                    }
                    dismiss |= (Boolean) c[2];
                }
                if (dismiss) {
                    k();
                }
            });
        }
    }

    /**
     * Dismissal removes the layer at once: the creator's outAnim is never called, and the j(...)
     * duration applies only to the in-animation, unlike the layer library, which plays an
     * out-animation before it removes the layer.
     */
    public void k() {
        if (!showing) {
            return;
        }
        showing = false;
        if (inAnimator != null) {
            inAnimator.cancel();
            inAnimator = null;
        }
        if (parent != null && layer != null) {
            parent.removeView(layer);
        }
        for (i_2.p l : new ArrayList<>(visListeners)) {
            l.a(this);
        }
    }
}
