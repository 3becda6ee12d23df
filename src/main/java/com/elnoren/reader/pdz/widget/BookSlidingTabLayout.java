/*
 * A horizontal row of equal-width text tabs built from a ViewPager's adapter and kept in step with
 * the pager both ways. A tab tap sets the pager's page, and a page-change listener on the pager
 * moves the selected mark. The pager must already have its adapter when setViewPager is called.
 * The tabs reflect the adapter's count at that moment.
 */
package com.elnoren.reader.pdz.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.reader.R;

/**
 * Tab row over a ViewPager: one tab per page with the adapter's page title; a tap turns to that
 * page, and the tab of the shown page is marked selected.
 */
public class BookSlidingTabLayout extends LinearLayout {

    public ViewPager viewPager;

    public BookSlidingTabLayout(Context context) {
        this(context, null);
    }

    public BookSlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        // Removes the tabs of any earlier pager so that the child index equals the page index,
        // which selectTab relies on.
        removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Copied into a final local so that each click listener keeps its own page number.
            final int page = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, 24, 0, 24);
            tab.setTextColor(getResources().getColor(R.color.lib_reader_pdz_note_text));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passing false switches pages without the smooth scroll animation.
                    viewPager.setCurrentItem(page, false);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // Marks the current page at once, because the listener fires only on later page changes.
        selectTab(pager.getCurrentItem());
    }

    private void selectTab(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            View tab = getChildAt(i);
            tab.setSelected(i == position);
            tab.setBackgroundColor(getResources().getColor(i == position ? R.color.lib_reader_pdz_note_bg_selected : R.color.lib_reader_pdz_note_bg));
        }
    }
}
