/*
 * Shows up to four segmented radio-button tabs whose titles, count and selection come from a
 * TabAdapter. The constructor inflates the layout with all four buttons hidden. updateTabs then
 * reveals and labels one button per adapter index and checks the selected one. Checking a button
 * makes the group call onCheckedChanged, which picks edge or middle backgrounds from the adapter
 * count, paints the checked button's text white and paints the others blue. A click reports the
 * tapped index back through setSelectedIndex. setAdapter must be called before updateTabs for any
 * tab to appear.
 */
package com.elnoren.mobile.webapp.ui.toolbar;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.elnoren.mobile.R;

public class WebTitleTabView extends FrameLayout implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    /**
     * Supplies titles, count and selection. While it is null, updateTabs does nothing, clicks are
     * ignored and onCheckedChanged treats the count as 0.
     */
    public TabAdapter adapter;
    public RadioGroup radioGroup;
    public RadioButton tab1;
    public RadioButton tab2;
    public RadioButton tab3;
    public RadioButton tab4;

    public WebTitleTabView(@NonNull Context context) {
        this(context, null);
    }

    public WebTitleTabView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors chain here, so the buttons exist and the listeners are attached
     * however the view is built.
     */
    public WebTitleTabView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
        bindListeners();
    }

    private void bindListeners() {
        radioGroup.setOnCheckedChangeListener(this);
        tab1.setOnClickListener(this);
        tab2.setOnClickListener(this);
        tab3.setOnClickListener(this);
        tab4.setOnClickListener(this);
    }

    private void initViews() {
        // The layout is inflated without a parent and then added as this view's only child, so the
        // inflater does not apply the root element's layout params.
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.view_web_toolbar_title_tab, null);
        radioGroup = contentView.findViewById(R.id.rgTabs);
        tab1 = contentView.findViewById(R.id.rb_tab01);
        tab2 = contentView.findViewById(R.id.rb_tab02);
        tab3 = contentView.findViewById(R.id.rb_tab03);
        tab4 = contentView.findViewById(R.id.rb_tab04);
        // All four start hidden so that only the indices the adapter reports become visible in
        // updateTabs.
        tab1.setVisibility(View.GONE);
        tab2.setVisibility(View.GONE);
        tab3.setVisibility(View.GONE);
        tab4.setVisibility(View.GONE);
        addView(contentView);
    }

    public void setAdapter(TabAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Maps indices 0 to 3 onto tab1 to tab4. Indices of 4 or more match no branch, so a count
     * above four still shows four tabs. Example: a count of 2 with selected index 1 shows tab1
     * unchecked and tab2 checked.
     */
    public void updateTabs() {
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                if (i == 0) {
                    tab1.setVisibility(View.VISIBLE);
                    tab1.setText(adapter.getTitle(i));
                    // Checking a button inside the radio group fires onCheckedChanged, which
                    // restyles the tabs.
                    tab1.setChecked(i == adapter.getSelectedIndex());
                } else if (i == 1) {
                    tab2.setVisibility(View.VISIBLE);
                    tab2.setText(adapter.getTitle(i));
                    tab2.setChecked(i == adapter.getSelectedIndex());
                } else if (i == 2) {
                    tab3.setVisibility(View.VISIBLE);
                    tab3.setText(adapter.getTitle(i));
                    tab3.setChecked(i == adapter.getSelectedIndex());
                } else if (i == 3) {
                    tab4.setVisibility(View.VISIBLE);
                    tab4.setText(adapter.getTitle(i));
                    tab4.setChecked(i == adapter.getSelectedIndex());
                }
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Backgrounds depend on how many tabs are shown. A single tab gets a solid border. With
        // more tabs, the first gets the left shape, the last gets the right shape and those
        // between get the middle shape. Example: a count of 4 gives left, middle, middle, right.
        // Counts of 0 or above 4 keep the current backgrounds.
        int c = adapter == null ? 0 : adapter.getCount();
        if (c == 1) {
            tab1.setBackgroundResource(R.drawable.blue_border_solid);
        } else if (c == 2) {
            tab1.setBackgroundResource(R.drawable.blue_selector_left);
            tab2.setBackgroundResource(R.drawable.blue_selector_right);
        } else if (c == 3) {
            tab1.setBackgroundResource(R.drawable.blue_selector_left);
            tab2.setBackgroundResource(R.drawable.blue_selector_middle);
            tab3.setBackgroundResource(R.drawable.blue_selector_right);
            tab4.setBackgroundResource(R.drawable.blue_selector_middle);
        } else if (c == 4) {
            tab1.setBackgroundResource(R.drawable.blue_selector_left);
            tab2.setBackgroundResource(R.drawable.blue_selector_middle);
            tab3.setBackgroundResource(R.drawable.blue_selector_middle);
            tab4.setBackgroundResource(R.drawable.blue_selector_right);
        }

        // checkedId is the id of the newly checked button. An id matching none of the four, such
        // as -1 when the group is cleared, leaves the text colors unchanged.
        if (checkedId == R.id.rb_tab01) {
            tab1.setTextColor(getResources().getColor(R.color.white));
            tab2.setTextColor(getResources().getColor(R.color.normal_blue));
            tab3.setTextColor(getResources().getColor(R.color.normal_blue));
            tab4.setTextColor(getResources().getColor(R.color.normal_blue));
        } else if (checkedId == R.id.rb_tab02) {
            tab1.setTextColor(getResources().getColor(R.color.normal_blue));
            tab2.setTextColor(getResources().getColor(R.color.white));
            tab3.setTextColor(getResources().getColor(R.color.normal_blue));
            tab4.setTextColor(getResources().getColor(R.color.normal_blue));
        } else if (checkedId == R.id.rb_tab03) {
            tab1.setTextColor(getResources().getColor(R.color.normal_blue));
            tab2.setTextColor(getResources().getColor(R.color.normal_blue));
            tab3.setTextColor(getResources().getColor(R.color.white));
            tab4.setTextColor(getResources().getColor(R.color.normal_blue));
        } else if (checkedId == R.id.rb_tab04) {
            tab1.setTextColor(getResources().getColor(R.color.normal_blue));
            tab2.setTextColor(getResources().getColor(R.color.normal_blue));
            tab3.setTextColor(getResources().getColor(R.color.normal_blue));
            tab4.setTextColor(getResources().getColor(R.color.white));
        }
    }

    @Override
    public void onClick(View v) {
        // Only reports the tapped index to the adapter. The radio group itself moves the checked
        // state, and nothing here calls updateTabs.
        if (adapter != null) {
            int id = v.getId();
            if (id == R.id.rb_tab01) {
                adapter.setSelectedIndex(0);
            } else if (id == R.id.rb_tab02) {
                adapter.setSelectedIndex(1);
            } else if (id == R.id.rb_tab03) {
                adapter.setSelectedIndex(2);
            } else if (id == R.id.rb_tab04) {
                adapter.setSelectedIndex(3);
            }
        }
    }

    /**
     * Contract the host implements. getCount tells updateTabs how many tabs to show, and getTitle
     * and getSelectedIndex are read per index. setSelectedIndex receives 0 to 3 from clicks.
     */
    public static abstract class TabAdapter {

        public abstract String getTitle(int tabIndex);

        public abstract int getCount();

        public abstract int getSelectedIndex();

        public abstract void setSelectedIndex(int tabIndex);
    }
}
