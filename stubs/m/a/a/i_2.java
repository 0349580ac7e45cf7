// Stand-in for an overlay dialog-layer library: listener types used by g_2.
package m.a.a;

import android.animation.Animator;
import android.view.View;

public class i_2 {
    /** Binder, run when the layer is shown (after inflation). */
    public interface n {
        void bind(g_2 layer);
    }

    /** Click listener on a view of the layer content. */
    public interface o {
        void onClick(g_2 layer, View v);
    }

    /** Visibility listener. */
    public interface p {
        /** On dismiss. */
        void a(g_2 layer);

        /** On show. */
        void b(g_2 layer);
    }

    /** Animator creator. */
    public interface m_2 {
        Animator inAnim(View target);

        Animator outAnim(View target);
    }
}
