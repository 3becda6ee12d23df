/*
 * Builds the tab pages shown beside a live stream: a chat page that is always first, then an
 * optional courseware web page, an optional introduction page and web pages taken from labels.
 * onCreateView reads the arguments, finds the pager and indicator views, then requests the live
 * details. The response, or the argument params if the request fails, drives setupPages, which
 * fills two parallel lists of fragments and titles. Those lists back both the ViewPager adapter
 * and the tab indicator adapter, and the indicator is bound to the pager only after the lists are
 * filled. A host can plug in a DanmuTextProvider, and the chat page reads its time on demand.
 */
package app.live.player;

import android.arch.lifecycle.Observer;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.elnoren.mobile.live.LiveCXIMFragment;
import com.elnoren.mobile.live.LiveChatViewPager;
import com.elnoren.mobile.live.LiveLabel;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.R;
import com.google.common.collect.Lists;

import app.network.ApiClients;
import app.network.Resource2;
import course.api.LiveApi;
import app.api.ApiUrls2;
import app.search.ui.BaseFragment;
import json.gson.GsonProvider;
import json.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.List;

import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.ViewPagerHelper;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgeAnchor;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgePagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgeRule;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveChatFragment extends BaseFragment {

    /**
     * Supplies the danmu time string to the chat page; the host registers it through
     * setDanmuProvider.
     */
    public static interface DanmuTextProvider {

        String getDanmuTime();
    }

    private View rootView;
    private LiveChatViewPager chatViewPager;
    private MagicIndicator magicIndicator;
    private InputMethodManager inputMethodManager;
    private DanmuTextProvider danmuProvider;

    private LiveParams liveParams;
    private int liveType;

    private boolean hasIntroTab; //是否展示直播简介
    private boolean showCourseTab; //是否展示课件列表

    /**
     * Index of the selected page, updated by the pager listener and used by initIndicator to mark
     * the selected tab; index 0 is always the chat page.
     */
    private int currentPage = 0;

    /**
     * Parallel to pageTitles: the fragment at index i is shown under the title at index i, and
     * both lists are filled only through addPage.
     */
    private final List<Fragment> pageFragments = Lists.newArrayList();
    private final List<String> pageTitles = Lists.newArrayList();

    /**
     * Serves pages straight from the shared pageFragments list, so its count follows that list's
     * size.
     */
    public static class LiveChatPagerAdapter extends FragmentStatePagerAdapter {

        private List<Fragment> fragments;

        public LiveChatPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        /**
         * Leaving this empty skips FragmentStatePagerAdapter's own removal and state saving for
         * pages that move out of range, so page fragments are not removed by this adapter.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // do nothing
        }
    }

    /**
     * True only when params is non-null and its puid, turned into a string by concatenation,
     * equals the signed-in account's puid.
     */
    private boolean isOwnLive(LiveParams params) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        return params != null && TextUtils.equals(params.getPuid() + "", puid);
    }

    /**
     * The courseware page is a web page whose URL is built from the stream name, with client tools
     * turned off, as for label pages.
     */
    private WebAppViewerFragment createCourseFragment() {
        WebViewerParams param = new WebViewerParams();
        param.setUseClientTool(0);
        param.setUrl(ApiUrls2.liveCoursewareUrl(liveParams.getStreamName()));
        return WebAppViewerFragment.newInstance(param);
    }

    private LiveIntroFragment createIntroFragment() {
        LiveIntroFragment fragment = new LiveIntroFragment();
        Bundle args = new Bundle();
        args.putParcelable("liveParams", liveParams);
        fragment.setArguments(args);
        return fragment;
    }

    private WebAppViewerFragment createWebFragment(String pageUrl) {
        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(0);
        params.setUrl(pageUrl);
        return WebAppViewerFragment.newInstance(params);
    }

    /**
     * The chat page always receives the argument params and the live type, never params fetched
     * later.
     */
    private LiveCXIMFragment createChatFragment() {
        LiveCXIMFragment chatFragment = new LiveCXIMFragment();
        Bundle args = new Bundle();
        args.putParcelable("liveParams", liveParams);
        args.putInt("type", liveType);
        chatFragment.setArguments(args);
        // The time is fetched at each call, so a provider set after this page is created is still
        // used; with no provider the chat page gets an empty string.
        chatFragment.setDanMuSource(new LiveCXIMFragment.DanMuTimeSource() {
            @Override
            public String getDanMuTime() {
                return danmuProvider != null ? danmuProvider.getDanmuTime() : "";
            }
        });
        return chatFragment;
    }

    public void setDanmuProvider(DanmuTextProvider provider) {
        danmuProvider = provider;
    }

    /**
     * Builds one badge-capable title per page from pageTitles. Clicking a title moves the pager to
     * that index, and the line indicator uses the same colour as the selected title text.
     */
    private CommonNavigatorAdapter adapter = new CommonNavigatorAdapter() {
        @Override
        public int getCount() {
            return pageFragments.size();
        }

        @Override
        public IPagerTitleView getTitleView(Context context, final int index) {
            BadgePagerTitleView titleView = new BadgePagerTitleView(context);
            SimplePagerTitleView mTitleView = new SimplePagerTitleView(context);
            mTitleView.setText(pageTitles.get(index));
            mTitleView.setTextSize(15);
            mTitleView.setNormalColor(getResources().getColor(R.color.color_333333));
            mTitleView.setSelectedColor(getResources().getColor(com.elnoren.mobile.R.color.tab_live_chat));
            mTitleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chatViewPager.setCurrentItem(index);
                }
            });
            titleView.setInnerPagerTitleView(mTitleView);
            titleView.setXBadgeRule(new BadgeRule(BadgeAnchor.CONTENT_RIGHT, -UIUtil.dip2px(context, -4.0)));
            titleView.setYBadgeRule(new BadgeRule(BadgeAnchor.CONTENT_TOP, -20));
            titleView.setAutoCancelBadge(false);
            return titleView;
        }

        @Override
        public IPagerIndicator getIndicator(Context context) {
            LinePagerIndicator indicator = new LinePagerIndicator(context);
            indicator.setColors(getResources().getColor(com.elnoren.mobile.R.color.tab_live_chat));
            indicator.setMode(1);
            indicator.setLineHeight(UIUtil.dip2px(context, 4.0));
            return indicator;
        }
    };

    /**
     * Must run before setupPages. The two tab flags are computed only here, from the argument
     * params, so params fetched later from the server can rename tabs and add label pages but
     * cannot turn the course or intro tab on or off. The intro tab appears when either the title
     * or the introduction is non-empty. The course tab needs source "19", mode type 1 and a viewer
     * who does not own the stream.
     */
    private void readArguments() {
        liveParams = getArguments().getParcelable("liveParams");
        liveType = getArguments().getInt("type");

        String title = liveParams.getLiveTitle();
        String introduce = liveParams.getLiveIntroduce();
        hasIntroTab = !TextUtils.isEmpty(title) || !TextUtils.isEmpty(introduce);
        showCourseTab = "19".equals(liveParams.getSource())
                && liveParams.getModeType() == 1 && !isOwnLive(liveParams);
        // Cached here for hideKeyboard, which runs on page changes.
        inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    private void findViews() {
        chatViewPager = (LiveChatViewPager) rootView.findViewById(com.elnoren.mobile.R.id.live_viewpager);
        magicIndicator = (MagicIndicator) rootView.findViewById(com.elnoren.mobile.R.id.indicator);
    }

    /**
     * Called at the end of setupPages, once the lists are filled, so the navigator sees the final
     * page count; the last call marks currentPage as selected in the indicator.
     */
    private void initIndicator() {
        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        commonNavigator.setAdapter(adapter);
        commonNavigator.setAdjustMode(true); //均分TAB
        commonNavigator.setIndicatorOnTop(true);
        magicIndicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(magicIndicator, chatViewPager);
        magicIndicator.onPageSelected(currentPage);
    }

    /**
     * Caps the tabs at five, and pages past the cap are dropped silently. Label pages are added
     * last, so they are the ones lost. For example, with chat, course and intro tabs plus four
     * labels, only the first two labels with a URL are kept.
     */
    private void addPage(BaseFragment fragment, String title) {
        if (pageFragments.size() < 5) {
            pageFragments.add(fragment);
            pageTitles.add(title);
        }
    }

    /**
     * Clears both lists first, so a repeat call does not duplicate tabs. The order of adds fixes
     * the tab positions: chat at 0, then course, intro and label pages. Names from params replace
     * the default chat and intro titles only when they are non-empty.
     */
    private void setupPages(LiveParams params) {
        pageFragments.clear();
        pageTitles.clear();
        String chatTabName = getResources().getString(com.elnoren.mobile.R.string.live_chat);
        if (!TextUtils.isEmpty(params.getChatName())) {
            chatTabName = params.getChatName();
        }
        addPage(createChatFragment(), chatTabName);
        if (showCourseTab) {
            addPage(createCourseFragment(), getResources().getString(com.elnoren.mobile.R.string.course_lesson));
        }

        if (hasIntroTab) {
            String introTabName = getResources().getString(com.elnoren.mobile.R.string.live_introduction);
            if (!TextUtils.isEmpty(params.getIntroductionName())) {
                introTabName = params.getIntroductionName();
            }
            addPage(createIntroFragment(), introTabName);
        }

        // The label field holds Base64 text that decodes to a UTF-8 JSON array of labels. Each
        // label with a non-empty URL becomes a web page titled with its label name.
        if (!TextUtils.isEmpty(params.getLabelURL())) {
            String labelJson = new String(Base64.decode(params.getLabelURL(), Base64.DEFAULT), StandardCharsets.UTF_8);
            List<LiveLabel> labels = GsonProvider.fromJson(labelJson, new com.google.gson.reflect.TypeToken<List<LiveLabel>>() {
            }.getType());
            if (labels != null) {
                for (LiveLabel label : labels) {
                    if (!TextUtils.isEmpty(label.getLabelUrl())) {
                        addPage(createWebFragment(label.getLabelUrl()), label.getLabelName());
                    }
                }
            }
        }
        // The chat page is always added, so the count is at least one; when it is the only page,
        // the tab strip is hidden.
        if (pageFragments.size() == 1) {
            magicIndicator.setVisibility(View.GONE);
        }
        LiveChatPagerAdapter pagerAdapter = new LiveChatPagerAdapter(getChildFragmentManager(), pageFragments);
        chatViewPager.setAdapter(pagerAdapter);
        chatViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 is always the chat page, so moving to any other tab closes the soft
                // keyboard.
                currentPage = position;
                // 点击其他TAB, 关闭软键盘
                if (currentPage != 0) {
                    hideKeyboard();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        initIndicator();
    }

    /**
     * Fetches the live detail for this stream and video id, and builds the pages once a final
     * result arrives; the observer is tied to this fragment's lifecycle. Results that are neither
     * success nor error build nothing.
     */
    private void loadLiveParams() {
        ApiClients.createRequest("https://live.example")
                .create(LiveApi.class)
                .getLiveDetail(liveParams.getStreamName(), liveParams.getVdoid())
                .observe(this, new Observer<Resource2<String>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<String> result) {
                        if (result.isSuccess()) {
                            try {
                                // The response's data field is itself a JSON string, so it is
                                // parsed a second time. Its description field carries a JSON
                                // LiveParams used for tab names and labels; when that parse yields
                                // null, the argument params are used instead.
                                JSONObject resObj = new JSONObject(result.data);
                                JSONObject dataJson = new JSONObject(resObj.getString("data"));
                                String config = dataJson.optString("description");
                                LiveParams params = JsonParser.getInstance().fromJson(config, LiveParams.class);
                                setupPages(params != null ? params : liveParams);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                setupPages(liveParams);
                            }
                        } else if (result.isError()) {
                            setupPages(liveParams);
                        }
                    }
                });
    }

    /**
     * Uses the root view's window token. HIDE_NOT_ALWAYS leaves a keyboard open if it was shown
     * with SHOW_FORCED.
     */
    private void hideKeyboard() {
        inputMethodManager.hideSoftInputFromWindow(rootView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * The order matters: the arguments must be read and the views found before loadLiveParams,
     * because its callback runs setupPages, which uses liveParams, the pager and the indicator.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(com.elnoren.mobile.R.layout.fragment_live_chat, container, false);
        readArguments();
        findViews();
        loadLiveParams();
        return rootView;
    }

}
