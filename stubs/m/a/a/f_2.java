// Stand-in for an overlay dialog-layer library: ready-made zoom+alpha animators.
package m.a.a;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

public class f_2 {
    private static Animator zoom(View target, float from, float to) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(target, "scaleX", from, to),
                ObjectAnimator.ofFloat(target, "scaleY", from, to),
                ObjectAnimator.ofFloat(target, "alpha", from, to));
        return set;
    }

    /** Zoom + alpha in. */
    public static Animator a(View target) {
        return zoom(target, 0f, 1f);
    }

    /** Zoom + alpha out. */
    public static Animator b(View target) {
        return zoom(target, 1f, 0f);
    }
}
