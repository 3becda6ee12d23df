/*
 * Drives a three-level channel filter plus a row of sort types, each shown in its own horizontally
 * scrolling indicator. Top channels come from setChannelList and sort types from setSortTypeList.
 * Clicking a top channel fills the second row with that channel's children and the third row from
 * the second row's first entry; clicking a second-level channel refills the third row. Level
 * clicks and sort clicks update the shared selectedChannel and selectedSortType and report them to
 * the FilterListener, while onItemSelected and onSortTypeSelected apply a selection without
 * notifying it. A channel click on a non-null channel also resets the sort choice to the first
 * sort type.
 */
package com.elnoren.mobile.study.home.mainpage.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.mainpage.bean.ChannelItem;
import com.elnoren.mobile.study.home.mainpage.bean.ChannelSortType;

import app.speech.ScreenUtils;

import study.home.mainpage.recommend.ChannelNavigatorAdapter;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class RecommendFilterView extends RelativeLayout {

    public static final int FIRST_INDEX = 0;
    /**
     * Id given to the title TextView that is built in code, so getTitleView can find it again
     * inside its container; it only needs to be unique within that small container.
     */
    public static final int TITLE_VIEW_ID = 1002;
    public MagicIndicator firstIndicator;
    public MagicIndicator secondIndicator;
    public MagicIndicator thirdIndicator;
    public MagicIndicator typeIndicator;

    public ChannelNavigatorAdapter secondAdapter;
    public ChannelNavigatorAdapter thirdAdapter;
    /**
     * Backing lists for the first row and the sort row. They are refilled in place and returned by
     * the getters without copying.
     */
    public List<ChannelItem> channelList = new ArrayList<>();
    public List<ChannelSortType> sortTypeList = new ArrayList<>();
    /**
     * Current filter state, shared by all click handlers and read when reporting to the listener;
     * selectedChannel is the channel clicked most recently at any level, not always a top-level
     * one.
     */
    public ChannelItem selectedChannel;
    public ChannelSortType selectedSortType;

    public FilterListener listener;

    public List<ChannelItem> getChannelList() {
        return channelList;
    }

    public ChannelItem getSelectedChannel() {
        return selectedChannel;
    }

    public ChannelSortType getSortType() {
        return selectedSortType;
    }

    public List<ChannelSortType> getSortTypeList() {
        return sortTypeList;
    }

    public void setListener(FilterListener listener) {
        this.listener = listener;
    }

    public void setChannelList(List<ChannelItem> channels) {
        if (channels == null) return;
        channelList.clear();
        channelList.addAll(channels);
        // Only the first row is refreshed; the selected channel and the lower rows stay as they
        // were.
        channelAdapter.notifyDataSetChanged();
    }

    public void setSortTypeList(List<ChannelSortType> sortTypes) {
        if (sortTypes == null) return;
        sortTypeList.clear();
        sortTypeList.addAll(sortTypes);
        sortTypeAdapter.notifyDataSetChanged();
        // The first sort type becomes the selection, but the position of the sort indicator is not
        // changed here.
        selectedSortType = sortTypes.isEmpty() ? null : sortTypes.get(0);
    }

    /**
     * Builds the first-row titles. Field initializers run before the constructor body, so this
     * adapter and sortTypeAdapter already exist when initViews hands them to navigators.
     */
    public CommonNavigatorAdapter channelAdapter = new CommonNavigatorAdapter() {
        @Override
        public int getCount() {
            return channelList.size();
        }

        @Override
        public IPagerIndicator getIndicator(Context context) {
            // No indicator drawable is returned, so selection is shown only by the title's color
            // and background changes below.
            return null;
        }

        @Override
        public IPagerTitleView getTitleView(Context context, final int index) {
            CommonPagerTitleView titleView = new CommonPagerTitleView(context);
            View itemView = createItemView(context);
            final TextView titleText = itemView.findViewById(TITLE_VIEW_ID);
            final ChannelItem channel = channelList.get(index);
            titleText.setText(channel.getChannel());
            titleView.setContentView(itemView);
            // Selected titles get white text on the highlighted background, and deselected titles
            // get dark text on the neutral background; the scroll-progress callbacks are left
            // empty.
            titleView.setOnPagerTitleChangeListener(new CommonPagerTitleView.OnPagerTitleChangeListener() {
                @Override
                public void onDeselected(int index, int totalCount) {
                    titleText.setTextColor(Color.parseColor("#333333"));
                    titleText.setBackgroundResource(R.drawable.bg_home_channel_f5f6f7);
                }

                @Override
                public void onSelected(int index, int totalCount) {
                    titleText.setTextColor(Color.WHITE);
                    titleText.setBackgroundResource(R.drawable.bg_home_channel_0099ff);
                }

                @Override
                public void onLeave(int index, int totalCount, float enterPercent, boolean leftToRight) {

                }

                @Override
                public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {

                }
            });
            titleView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click moves the indicator itself, rebuilds both lower rows, and only
                    // then tells the listener, with source 1 marking a top-level click.
                    selectedChannel = channel;
                    firstIndicator.onPageSelected(index);
                    onChannelSelected(channel);
                    if (listener != null) {
                        listener.onFilterChangedWithSource(index, selectedChannel, selectedSortType, 1);
                    }
                }
            });
            return titleView;
        }
    };

    /**
     * Receives filter changes. Channel clicks call onFilterChangedWithSource, with from set to the
     * clicked level (1, 2 or 3); sort clicks call onFilterChanged.
     */
    public interface FilterListener {
        void onFilterChanged(int position, ChannelItem channelItem, ChannelSortType sortType);

        void onFilterChangedWithSource(int position, ChannelItem channelItem, ChannelSortType sortType, int from);
    }

    public RecommendFilterView(Context context) {
        this(context, null);
    }

    public RecommendFilterView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecommendFilterView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_recommend_filter, this);
        initViews();
    }

    private void initViews() {
        // The lookups must come first, because each bind method attaches a navigator to one of
        // these indicators; the second and third adapters exist only after their bind methods have
        // run.
        firstIndicator = findViewById(R.id.mi_list);
        secondIndicator = findViewById(R.id.mi_list2);
        thirdIndicator = findViewById(R.id.mi_list3);
        typeIndicator = findViewById(R.id.mi_type_list);
        bindFirstNavigator();
        bindTypeNavigator();
        bindSecondNavigator();
        bindThirdNavigator();
    }

    private void bindFirstNavigator() {
        CommonNavigator navigator = new CommonNavigator(getContext());
        // With adjust mode off, titles keep their natural width and scroll horizontally instead of
        // being stretched to fill the row.
        navigator.setAdjustMode(false);
        navigator.setIndicatorOnTop(false);
        navigator.setAdapter(channelAdapter);
        firstIndicator.setNavigator(navigator);
    }

    private void bindSecondNavigator() {
        CommonNavigator navigator = new CommonNavigator(getContext());
        navigator.setAdjustMode(false);
        navigator.setIndicatorOnTop(true);
        secondAdapter = new ChannelNavigatorAdapter();
        secondAdapter.setListener(new ChannelNavigatorAdapter.ChannelClickListener() {
            @Override
            public void onChannelClick(int position, ChannelItem channel) {
                // A second-level click rebuilds the third row from this channel's children, which
                // also resets the sort choice, and then reports source 2.
                selectedChannel = channel;
                secondIndicator.onPageSelected(position);
                populateIndicator(channel, thirdIndicator, thirdAdapter);
                if (listener != null) {
                    listener.onFilterChangedWithSource(position, selectedChannel, selectedSortType, 2);
                }
            }
        });
        navigator.setAdapter(secondAdapter);
        secondIndicator.setNavigator(navigator);
    }

    private void bindThirdNavigator() {
        CommonNavigator navigator = new CommonNavigator(getContext());
        navigator.setAdjustMode(false);
        navigator.setIndicatorOnTop(true);
        thirdAdapter = new ChannelNavigatorAdapter();
        thirdAdapter.setListener(new ChannelNavigatorAdapter.ChannelClickListener() {
            @Override
            public void onChannelClick(int position, ChannelItem channel) {
                thirdIndicator.onPageSelected(position);
                // A third-level click moves the sort indicator back to its first entry, and
                // selectedSortType is reset to match.
                typeIndicator.onPageSelected(0);
                selectedSortType = sortTypeList.isEmpty() ? null : sortTypeList.get(FIRST_INDEX);
                selectedChannel = channel;
                if (listener != null) {
                    listener.onFilterChangedWithSource(position, selectedChannel, selectedSortType, 3);
                }
            }
        });
        navigator.setAdapter(thirdAdapter);
        thirdIndicator.setNavigator(navigator);
    }

    private void bindTypeNavigator() {
        CommonNavigator navigator = new CommonNavigator(getContext());
        navigator.setAdjustMode(false);
        navigator.setIndicatorOnTop(true);
        navigator.setAdapter(sortTypeAdapter);
        typeIndicator.setNavigator(navigator);
    }

    /**
     * Builds one first-row title: a centered 15sp TextView with 4dp vertical and 13dp horizontal
     * padding inside a RelativeLayout, with a 10dp right margin that spaces out neighboring
     * titles.
     */
    private View createItemView(Context context) {
        RelativeLayout container = new RelativeLayout(context);
        TextView titleText = new TextView(context);
        titleText.setId(TITLE_VIEW_ID);
        titleText.setTextSize(15);
        titleText.setTextColor(Color.parseColor("#333333"));
        titleText.setGravity(Gravity.CENTER);
        int paddingVertical = ScreenUtils.dpToPx(context, 4);
        int paddingHorizontal = ScreenUtils.dpToPx(context, 13);
        titleText.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
        RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textLayoutParams.rightMargin = ScreenUtils.dpToPx(context, 10);
        container.addView(titleText, textLayoutParams);
        return container;
    }

    public CommonNavigatorAdapter sortTypeAdapter = new CommonNavigatorAdapter() {
        @Override
        public int getCount() {
            return sortTypeList.size();
        }

        @Override
        public IPagerIndicator getIndicator(Context context) {
            return null;
        }

        @Override
        public IPagerTitleView getTitleView(Context context, final int index) {
            // Sort titles rely on the indicator's own normal and selected colors instead of a
            // change listener. Unlike a channel click, a sort click keeps the current channel and
            // reports through onFilterChanged without a source.
            SimplePagerTitleView titleView = new SimplePagerTitleView(context);
            titleView.setTextSize(13);
            titleView.setNormalColor(Color.parseColor("#333333"));
            titleView.setSelectedColor(Color.parseColor("#0099ff"));
            final ChannelSortType sortType = sortTypeList.get(index);
            titleView.setText(sortType.getName());
            int startPadding = ScreenUtils.dpToPx(context, 12);
            int endPadding = ScreenUtils.dpToPx(context, 14);
            int verticalPadding = ScreenUtils.dpToPx(context, 4);
            titleView.setPadding(startPadding, verticalPadding, endPadding, verticalPadding);
            titleView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    typeIndicator.onPageSelected(index);
                    selectedSortType = sortType;
                    if (listener != null) {
                        listener.onFilterChanged(index, selectedChannel, selectedSortType);
                    }
                }
            });
            return titleView;
        }
    };

    /**
     * Rebuilds both lower rows for a top-level channel. After the second row is filled, its first
     * entry (the leading synthetic item when the channel has children) seeds the third row. If the
     * channel has no children, the second adapter keeps its previous list and that list's first
     * entry is used; an empty or null list gives null, which leaves the third row hidden.
     */
    public void onChannelSelected(final ChannelItem channelItem) {
        populateIndicator(channelItem, secondIndicator, secondAdapter);
        List<ChannelItem> elements = secondAdapter.getChannels();
        ChannelItem firstChild;
        if (elements != null && !elements.isEmpty()) {
            firstChild = elements.get(FIRST_INDEX);
        } else {
            firstChild = null;
        }
        populateIndicator(firstChild, thirdIndicator, thirdAdapter);
    }

    /**
     * Fills one lower row from channelItem's children. The row is hidden first and shown again
     * only once it has data, so a null channel or null children leave it hidden while its adapter
     * keeps the old entries. For a non-null channel the sort row goes back to its first entry even
     * when there are no children. With children [A, B] the adapter receives [synthetic, A, B] and
     * position 0 is selected.
     */
    public void populateIndicator(ChannelItem channelItem, MagicIndicator indicator, ChannelNavigatorAdapter adapter) {
        indicator.setVisibility(View.GONE);
        if (channelItem == null) return;
        typeIndicator.onPageSelected(FIRST_INDEX);
        selectedSortType = sortTypeList.isEmpty() ? null : sortTypeList.get(FIRST_INDEX);
        List<ChannelItem> subChannels = channelItem.getChildren();
        if (subChannels == null) return;
        List<ChannelItem> elements = new ArrayList<>();
        ChannelItem allItem = createAllItem(channelItem);
        elements.add(FIRST_INDEX, allItem);
        elements.addAll(subChannels);
        adapter.setChannels(elements);
        indicator.onPageSelected(FIRST_INDEX);
        indicator.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the synthetic leading entry for a lower row, with a fixed id and label; its parent id
     * is set to the parent's id.
     */
    private ChannelItem createAllItem(ChannelItem parent) {
        ChannelItem allItem = new ChannelItem(-100, "全部");
        allItem.setParentId(parent.getId());
        return allItem;
    }

    /**
     * Applies a selection without calling the listener. Levels 1 and 2 rebuild the rows below as a
     * click does. Level 3 only moves its indicator and does not reset the sort choice, and any
     * other level changes nothing but selectedChannel.
     */
    public void onItemSelected(int level, int position, ChannelItem channel) {
        if (level == 1) {
            firstIndicator.onPageSelected(position);
            onChannelSelected(channel);
        } else if (level == 2) {
            secondIndicator.onPageSelected(position);
            populateIndicator(channel, thirdIndicator, thirdAdapter);
        } else if (level == 3) {
            thirdIndicator.onPageSelected(position);
        }
        selectedChannel = channel;
    }

    /**
     * Sets the sort choice without notifying the listener and without checking that position
     * matches sortType.
     */
    public void onSortTypeSelected(int position, ChannelSortType sortType) {
        typeIndicator.onPageSelected(position);
        selectedSortType = sortType;
    }

}
