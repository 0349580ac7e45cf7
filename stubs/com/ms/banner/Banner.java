// Stand-in for a banner/pager view library: a FrameLayout holding a ViewPager (child 0)
// whose pages are made by an f.p.a.b.a page maker.
package com.ms.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout {
    private final ViewPager pager;
    private int start;
    private int pageCount;
    private int indicatorStyle;
    private List<?> list = new ArrayList<>();
    private f.p.a.b.a<?> holder;

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        pager.setId(View.generateViewId());
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public Banner s(int start) {
        this.start = start;
        return this;
    }

    public <T> Banner w(List<T> list, f.p.a.b.a<T> holder) {
        this.list = list == null ? new ArrayList<T>() : list;
        this.holder = holder;
        return this;
    }

    public Banner v(int n) {
        this.pageCount = n;
        return this;
    }

    public Banner r(int n) {
        this.indicatorStyle = n;
        return this;
    }

    public Banner z() {
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return list.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            @SuppressWarnings({"unchecked", "rawtypes"})
            public Object instantiateItem(ViewGroup container, int position) {
                View page = ((f.p.a.b.a) holder).a(getContext(), position, list.get(position));
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        if (!list.isEmpty()) {
            pager.setCurrentItem(Math.max(0, Math.min(start, list.size() - 1)), false);
        }
        return this;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener l) {
        pager.addOnPageChangeListener(l);
    }
}
