// Stand-in for a banner/pager view library: the page maker used by com.ms.banner.Banner.
package f.p.a.b;

import android.content.Context;
import android.view.View;

public interface a<T> {
    View a(Context context, int position, T data);
}
