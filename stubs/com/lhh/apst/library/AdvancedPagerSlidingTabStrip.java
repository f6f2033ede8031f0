// Stand-in for the AdvancedPagerSlidingTabStrip library (not served): the members the gallery calls, on the support ViewPager.
package com.lhh.apst.library;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A row of icon tabs, one per page of the pager. The pager's adapter gives each tab its icon
 * through {@link a}; a tap selects that page and the selected tab shows its selected icon.
 */
public class AdvancedPagerSlidingTabStrip extends LinearLayout {

    /** Icons of a page's tab: a(position) selected, c(position) normal, c() their bounds. */
    public interface a {
        Object a(int position);

        Object c(int position);

        Rect c();
    }

    private ViewPager pager;

    public AdvancedPagerSlidingTabStrip(Context context) {
        super(context);
    }

    public AdvancedPagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager viewPager) {
        pager = viewPager;
        removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            LinearLayout tab = new LinearLayout(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.addView(new ImageView(getContext()));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIcons();
            }
        });
        updateIcons();
    }

    private void updateIcons() {
        a icons = (a) pager.getAdapter();
        Rect bounds = icons.c();
        for (int i = 0; i < getChildCount(); i++) {
            ImageView icon = (ImageView) ((LinearLayout) getChildAt(i)).getChildAt(0);
            icon.setLayoutParams(new LayoutParams(bounds.width(), bounds.height()));
            icon.setImageResource((Integer) (i == pager.getCurrentItem() ? icons.a(i) : icons.c(i)));
        }
    }
}
