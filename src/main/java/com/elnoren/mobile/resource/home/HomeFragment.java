/*
 * Shows the home tab: it picks an invite code, works out a homepage URL and toolbar color from it,
 * and puts one of several child fragments on screen through a ViewFlipper. Account callbacks,
 * invite-code callbacks, EventBus events and the invite popup all lead to selectActiveInviteCode
 * or updateHomepageFromCache. Those call showHomepageContent, which calls loadHomepage.
 * loadHomepage sorts the URL by the "config" JSON in its fragment part and switches the flipper to
 * child 0 through 5. toolbarColor is shared state: loadHomepage writes it, and every styling
 * method reads it, so styling has to run after loadHomepage. Listeners are registered in
 * onActivityCreated and removed in onDestroyView.
 */
package com.elnoren.mobile.resource.home;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.android.common.utils.CommonUtils;
import com.elnoren.library.widget.ActionView;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.ui.CreateNewGroupActivity;
import com.elnoren.mobile.login.ui.InvitationCodeActivity;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.resource.ui.CreateCourseActivity;
import com.elnoren.mobile.study.home.InviteCode;
import com.elnoren.mobile.study.home.InviteCodeManager;
import com.elnoren.mobile.study.home.ToolbarBackground;
import com.elnoren.mobile.study.record.ui.RecentRecordActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.scan.ScanOptions;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.MsAccount;
import com.fanzhou.widget.SwipeBackLayout;
import com.umeng.analytics.MobclickAgent;

import app.account.login.AccountAdapter;
import app.account.login.AccountListener;
import app.account.login.AccountUpdateCallback;
import app.account.login.VoidCallback;
import app.lifecycle.AppManager;
import app.log.Logger;
import app.menu.PopupMenu;
import app.util2.CommonUtils2;
import app.net.http2.DisplayUtils;
import app.util2.SafeRunner;
import app.util2.ThrowingRunnable;
import app.api.ApiUrls2;
import app.course.list.HomeCourseFragment;
import lib.app.main.course.loader.LoaderHelper2;
import app.group.select.GroupHomeFragment;
import lib.app.main.homepage.HomepageCacheManager;
import app.event.BackTopEvent;
import lib.app.main.homepage.event.RefreshHomepageEvent;
import app.invite.InviteCodeHelper;
import app.invite.InviteCodeSyncListener;
import app.home.channelfilter.MainPageFragment;
import rss.subscription.ResourceTimeStore;
import app.search.ui.BaseFragment3;
import app.search.ui.LanguageUtils;
import lib.app.main.vr.VrFragment;
import app.web.callback.WebViewCallback;
import app.qr.QrUtils;
import app.core.AppConfig;
import lib.shared.stats.view.ViewStatHelper;
import app.capture.task.BookUtils;
import app.net.http2.HttpHelper;
import app.net.http2.StringUtils3;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class HomeFragment extends BaseFragment3 {
    public CToolbar toolbar;
    /**
     * Flipper children as loadHomepage uses them: 0 is the generic web page, 1 VR, 2 the teacher
     * course list, 3 groups, 4 the cx_rn or blank-URL recommend page, and 5 the signed recommend
     * page.
     */
    public ViewFlipper contentFlipper;

    /**
     * Replaced by a new instance each time loadHomepage builds WebViewerParams. It stays null
     * until the first such load, so every caller checks it for null and for isAdded.
     */
    public WebAppViewerFragment webFragment;

    //教师课程首页
    public HomeCourseFragment searchFragment;

    /**
     * Reused while it is still added; on a later load loadHomepage calls reloadCurrentPage instead
     * of replacing it.
     */
    public MainPageFragment recommendFragment;

    /**
     * Same reuse rule as recommendFragment, but for flipper child 5 (the signed "cx_recommend"
     * model).
     */
    public MainPageFragment recommendFragmentAlt;

    /**
     * Starts white and is overwritten by loadHomepage. When it equals R.color.home_toolbar,
     * styling uses black text and blue or black icons; any other value gets white text and white
     * icons.
     */
    public int toolbarColor = Color.WHITE;
    /**
     * Last visibility reported by onVisibilityChanged. onResume reads it to decide whether to
     * resume the loader.
     */
    public boolean visible;
    //机构码
    public InviteCodeHelper inviteHelper;

    /**
     * Callbacks from the invite-code popup, which is created in onActivityCreated.
     */
    public InviteCodeHelper.HelperListener inviteListener = new InviteCodeHelper.HelperListener() {
        @Override
        public void onPopupDismissed() {
            setTitleArrowState(false);
        }

        @Override
        public void onCodeSelected(InviteCode invitecodeItem) {
            // The held code is cleared before the active code is re-read. Otherwise a later
            // updateHomepageFromCache could still see a held value of "000000" and keep showing
            // the shared default homepage.
            InviteCodeHelper.saveHoldCode(null);
            selectActiveInviteCode();
        }

        @Override
        public void onRecentsClicked() {
            RecentRecordActivity.start(getContext(), 1);
        }
    };

    /**
     * One-shot observer: it removes itself on the first ON_RESUME and then refreshes from cache.
     * On ON_DESTROY it removes itself without refreshing, so it is never left attached. Only
     * onLogin adds it, and only while the loader has not finished loading.
     */
    public GenericLifecycleObserver lifecycleObserver = new GenericLifecycleObserver() {
        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            if (event == Lifecycle.Event.ON_RESUME) {
                source.getLifecycle().removeObserver(this);
                updateHomepageFromCache();
            } else if (event == Lifecycle.Event.ON_DESTROY) {
                source.getLifecycle().removeObserver(this);
            }
        }
    };
    /**
     * Its lifecycle carries the deferred login refresh. It is paused and resumed with visibility
     * and destroyed in onDestroyView.
     */
    public LoaderHelper2 loaderHelper = new LoaderHelper2();

    public AccountListener accountListener = new AccountAdapter() {
        @Override
        public void onLogout() {
            // Stops invite-code change callbacks after logout; onLogin registers them again.
            InviteCodeManager.getInstance().removeCallback(HomeFragment.this);
        }

        @Override
        public void onLogin() {
            // If the loader has already loaded, refresh now. Otherwise wait for its next resume
            // through lifecycleObserver, so the refresh does not run against a loader that has not
            // started.
            if (loaderHelper.isLoaded()) {
                updateHomepageFromCache();
            } else {
                loaderHelper.getLifecycle().addObserver(lifecycleObserver);
            }
            InviteCodeManager.getInstance().registerCallback(HomeFragment.this, inviteCodeListener);
        }

        @Override
        public void onAccountChanged() {
            // Detaching the course fragment means the next teacher page fails the isAdded check in
            // loadHomepage and builds a new HomeCourseFragment for the new account. Any throwable
            // from the transaction is swallowed so the reselect below still runs.
            if (searchFragment != null && searchFragment.isAdded()) {
                try {
                    FragmentManager fm = getChildFragmentManager();
                    fm.beginTransaction().remove(searchFragment).commitAllowingStateLoss();
                } catch (Throwable e) {
                }
            }
            selectActiveInviteCode();
        }
    };

    public InviteCodeSyncListener inviteCodeListener = new InviteCodeSyncListener() {
        @Override
        public boolean onErrorMessage(String message) {
            return false;
        }

        @Override
        public void onInviteCodeChanged() {
            // Refreshes once and then unregisters itself. The next change is not reported until
            // onLogin registers the callback again.
            updateHomepageFromCache();
            InviteCodeManager.getInstance().removeCallback(HomeFragment.this);
        }
    };

    public CToolbar.ToolbarActionListener toolbarActionListener = new CToolbar.ToolbarActionListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View v) {
            // isLeftActionVisible returns false, so a tap on the left action opens the
            // recent-records screen with argument 1 rather than going back.
            if (v == HomeFragment.this.toolbar.getLeftAction()) {
                if (isLeftActionVisible()) {
                    getActivity().onBackPressed();
                } else {
                    RecentRecordActivity.start(getContext(), 1);
                }
            }
            if (v == HomeFragment.this.toolbar.getRightAction2()) {
                showToolbarPopup();
            }
        }
    };

    public OnClickListener newCourseClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // isFastClick drops a tap that comes too soon after the previous one, so a double tap
            // does not open two screens.
            if (CommonUtils.isFastClick()) {
                return;
            }
            openCreateCourse();
        }
    };

    public OnClickListener newGroupClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (CommonUtils.isFastClick()) {
                return;
            }
            openCreateGroup();
        }
    };

    /**
     * Only taps on the title view act: after the login check passes, the invite popup opens with
     * an up arrow and an analytics event is logged.
     */
    public OnClickListener titleClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (CommonUtils.isFastClick()) {
                return;
            }

            int viewId = v.getId();
            if (v == toolbar.getTitleView()) {//点击标题
                AccountManager.getInstance().checkLogin(HomeFragment.this, new VoidCallback() {
                    @Override
                    public void onFinished() {
                        setTitleArrowState(true);
                        MobclickAgent.onEvent(AppManager.getInstance().getApp(), "home_iclist");
                    }
                });
            }
        }
    };

    public WebViewCallback webScrollListener = new WebViewCallback() {
        @Override
        public void onWebView(WebView t) {
            int scrollY = t.getScrollY();
            // The threshold is three screen heights; on a 1920 px tall screen the page must scroll
            // past 5760 px. After that, if the homepage cache is enabled, mode 0 is set and the
            // cache view is shown, on each scroll callback while still past the threshold.
            int height = getResources().getDisplayMetrics().heightPixels * 3;
            if (scrollY > height &&
                    HomepageCacheManager.getInstance().isEnabled(getContext())) {
                HomepageCacheManager.getInstance().setMode(0);
                HomepageCacheManager.getInstance().show();
            }
        }
    };

    /**
     * Only the model field is checked, with no signature test, so any "config" entry with model
     * "vr" matches. A null URL throws inside parseUrlQuery and is caught, so it returns false; bad
     * JSON does the same.
     */
    private boolean isVrUrl(String url) {
        try {
            Map<String, String> pms = parseUrlQuery(url);
            for (Map.Entry<String, String> p : pms.entrySet()) {
                String k = p.getKey();
                if (StringUtils3.isEqual(k, "config")) {
                    String v = p.getValue();
                    JSONObject o = new JSONObject(v);
                    String model = o.optString("model");
                    if (StringUtils3.isEqual(model, "vr")) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Takes everything after the first "#"; with no "#", indexOf gives -1 and the whole URL is
     * parsed. Example "a=1&b=&c" gives a→"1", b→null, c→null. A pair with no "=" or with "=" first
     * keeps its raw, undecoded text as the key. A repeated key keeps its last value, and the
     * LinkedHashMap keeps first-insertion order.
     */
    private Map<String, String> parseUrlQuery(String url) throws UnsupportedEncodingException {
        String p = url.substring(url.indexOf("#") + 1);
        String[] pms = p.split("&");
        Map<String, String> pairs = new LinkedHashMap<String, String>();
        if (pms != null) {
            for (String pm : pms) {
                int idx = pm.indexOf("=");
                String k = idx > 0 ? URLDecoder.decode(pm.substring(0, idx), "UTF-8") : pm;
                // ++idx runs only when idx > 0, because && short-circuits. It moves past the "="
                // so the value is read from the next character, and an empty value becomes null.
                String v = idx > 0 && pm.length() > ++idx ? URLDecoder.decode(pm.substring(idx), "UTF-8") : null;
                pairs.put(k, v);
            }
        }

        return pairs;
    }

    /**
     * Passes only when the signature matches and the model is "teacher". Pairs come from after the
     * first "#", while the signed text is everything before the last "#".
     */
    private boolean isTeacherUrl(String url) {
        try {
            Map<String, String> pms = parseUrlParams(url);
            for (Map.Entry<String, String> p : pms.entrySet()) {
                String k = p.getKey();
                if (StringUtils3.isEqual(k, "config")) {
                    String v = p.getValue();
                    JSONObject o = new JSONObject(v);
                    String model = o.optString("model");
                    String enc = o.optString("enc");
                    int posIdx;
                    // A URL with no "#" is parsed in full but skips the signature test, so it can
                    // never match here.
                    if ((posIdx = url.lastIndexOf("#")) != -1) {
                        // The signature is the MD5 of a fixed prefix plus everything
                        // before the last "#". It must equal the lowercased "enc" field of the
                        // config JSON, or the page is not treated as this type. The same check
                        // repeats in the recommend, group and cx_rn tests, and only the expected
                        // model name differs.
                        String encrypt = BookUtils.digest("gy?}1biq" + url.substring(0, posIdx));
                        if (StringUtils3.isEqual(encrypt, enc.toLowerCase()) && StringUtils3.isEqual(model, "teacher")) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Same parsing as parseUrlQuery; the four signed model checks use this one.
     */
    private Map<String, String> parseUrlParams(String url) throws UnsupportedEncodingException {
        String p = url.substring(url.indexOf("#") + 1);
        String[] pms = p.split("&");
        Map<String, String> pairs = new LinkedHashMap<String, String>();
        if (pms != null) {
            for (String pm : pms) {
                int idx = pm.indexOf("=");
                String k = idx > 0 ? URLDecoder.decode(pm.substring(0, idx), "UTF-8") : pm;
                String v = idx > 0 && pm.length() > ++idx ? URLDecoder.decode(pm.substring(idx), "UTF-8") : null;
                pairs.put(k, v);
            }
        }

        return pairs;
    }

    /**
     * Signed check for model "cx_recommend". loadHomepage tests it only after the cx_rn and
     * blank-URL case.
     */
    private boolean isRecommendUrl(String url) {
        try {
            Map<String, String> pms = parseUrlParams(url);
            for (Map.Entry<String, String> p : pms.entrySet()) {
                String k = p.getKey();
                if (StringUtils3.isEqual(k, "config")) {
                    String v = p.getValue();
                    JSONObject o = new JSONObject(v);
                    String model = o.optString("model");
                    String enc = o.optString("enc");
                    int posIdx;
                    if ((posIdx = url.lastIndexOf("#")) != -1) {
                        String encrypt = BookUtils.digest("gy?}1biq" + url.substring(0, posIdx));
                        if (StringUtils3.isEqual(encrypt, enc.toLowerCase()) && StringUtils3.isEqual(model, "cx_recommend")) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Signed check for model "group"; a match opens the group home in flipper child 3.
     */
    private boolean isGroupUrl(String url) {
        try {
            Map<String, String> pms = parseUrlParams(url);
            for (Map.Entry<String, String> p : pms.entrySet()) {
                String k = p.getKey();
                if (StringUtils3.isEqual(k, "config")) {
                    String v = p.getValue();
                    JSONObject o = new JSONObject(v);
                    String model = o.optString("model");
                    String enc = o.optString("enc");
                    int posIdx;
                    if ((posIdx = url.lastIndexOf("#")) != -1) {
                        String encrypt = BookUtils.digest("gy?}1biq" + url.substring(0, posIdx));
                        if (StringUtils3.isEqual(encrypt, enc.toLowerCase()) && StringUtils3.isEqual(model, "group")) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Signed check for model "cx_rn"; a match shares flipper child 4 with blank URLs.
     */
    private boolean isCxRnUrl(String url) {
        try {
            Map<String, String> pms = parseUrlParams(url);
            for (Map.Entry<String, String> p : pms.entrySet()) {
                String k = p.getKey();
                if (StringUtils3.isEqual(k, "config")) {
                    String v = p.getValue();
                    JSONObject o = new JSONObject(v);
                    String model = o.optString("model");
                    String enc = o.optString("enc");
                    int posIdx;
                    if ((posIdx = url.lastIndexOf("#")) != -1) {
                        String encrypt = BookUtils.digest("gy?}1biq" + url.substring(0, posIdx));
                        if (StringUtils3.isEqual(encrypt, enc.toLowerCase()) && StringUtils3.isEqual(model, "cx_rn")) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * expanded means the invite popup is open. Open: the second right action shows the hide text
     * at 15 dp with no icon. Closed: it shows the invite-code label at 8 dp above a scan icon
     * whose color follows toolbarColor.
     */
    private void updateToolbarStyle(boolean expanded) {
        // The saved locale is applied only when its string form is not blank.
        if (CommonUtils2.isNotBlank(LanguageUtils.getSavedLocale(getContext()).toString())) {
            LanguageUtils.wrapContext(getContext());
        }
        final TextView actionLeft = toolbar.getRightAction();
        if (toolbarColor == getResources().getColor(R.color.home_toolbar)) {
            actionLeft.setTextColor(Color.BLACK);
        } else {
            actionLeft.setTextColor(Color.WHITE);
        }

        final ActionView action = toolbar.getRightAction2();
        if (expanded) {
            action.setActionText(getString(R.string.string_home_toolbar_hide));
            action.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0F);

            if (toolbarColor == getResources().getColor(R.color.home_toolbar)) {
                action.setTextColor(0xFF0099FF);
            } else {
                action.setTextColor(Color.WHITE);
            }
            action.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            action.setCompoundDrawablePadding(DisplayUtils.dpToPx(getContext(), 0.0F));
        } else {
            final boolean isLeftActionVisible = isLeftActionVisible();
            if (isLeftActionVisible) {
                // Reached only when isLeftActionVisible is true, which it is not in this class, so
                // the collapsed branch below runs.
                action.clearAction();
            } else {
                String text = getString(R.string.inviteCode_title);
                Logger.debug("in :" + text);
                action.setActionText(text);
                action.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8.0F);
                if (toolbarColor == getResources().getColor(R.color.home_toolbar)) {
                    action.setTextColor(Color.BLACK);
                    action.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_invite_scan_black, 0, 0);

                } else {
                    action.setTextColor(Color.WHITE);
                    action.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_invite_scan, 0, 0);
                }
                action.setCompoundDrawablePadding(DisplayUtils.dpToPx(getContext(), 2));
            }
        }
    }

    /**
     * true opens the popup anchored on the toolbar, points the title arrow up and hides the first
     * right action. false only restores the arrow, the action and the collapsed style; the popup
     * itself closes through inviteListener.onPopupDismissed.
     */
    private void setTitleArrowState(boolean showArrowUp) {
        if (showArrowUp) {
            inviteHelper.show(toolbar);
            if (toolbarColor == getResources().getColor(R.color.home_toolbar)) {
                toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_up, 0);
            } else {
                toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.white_ic_up, 0);
            }
            toolbar.getRightAction().setVisibility(View.GONE);
            updateToolbarStyle(true);
        } else {
            if (toolbarColor == getResources().getColor(R.color.home_toolbar)) {
                toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);
            } else {
                toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.white_ic_down, 0);
            }
            toolbar.getRightAction().setVisibility(View.VISIBLE);
            updateToolbarStyle(false);
        }
    }

    /**
     * Mode 1 shows the new-course action; any other mode clears both its text and its click
     * handler.
     */
    public void setRightActionMode(int mode) {
        if (mode == 1) {
            toolbar.getRightAction().setActionText(getString(R.string.string_home_toolbar_new_course));
            toolbar.getRightAction().setOnClickListener(newCourseClickListener);
        } else {
            toolbar.getRightAction().clearAction();
            toolbar.getRightAction().setOnClickListener(null);
        }
    }

    private void updateRightActionState() {
        // Before onActivityCreated creates the helper, the popup counts as closed.
        boolean opened = inviteHelper != null ? inviteHelper.isPopupShowing() : false;
        updateToolbarStyle(opened);
    }

    private boolean isLeftActionVisible() {
        return false;
    }

    /**
     * Login-gated: the create-group screen opens only after checkLogin calls onFinished, with
     * folder id "0" passed as a string.
     */
    public void openCreateGroup() {
        AccountManager.getInstance().checkLogin(this, new VoidCallback() {
            @Override
            public void onFinished() {
                Intent intent = new Intent(getActivity(), CreateNewGroupActivity.class);
                intent.putExtra("folderid", "0");
                startActivity(intent);
            }
        });
    }

    /**
     * Not login-gated, unlike openCreateGroup. The folder id is passed as the int -1, together
     * with the mode value shown.
     */
    private void openCreateCourse() {
        Intent intent = new Intent(getActivity(), CreateCourseActivity.class);
        intent.putExtra("folderId", -1);
        intent.putExtra("mode", 0x7801);
        startActivity(intent);
    }

    /**
     * Holds the default code, gives it the active code's display name, and shows it with the
     * toolbar background looked up by the active code's dwcode.
     */
    private void syncInviteCode() {
        InviteCode usecode = inviteHelper.getDefaultCode();
        if (usecode != null) {
            InviteCodeHelper.saveHoldCode(usecode.getDwcode());
            InviteCode savedCode = inviteHelper.getActiveCode();
            if (savedCode != null) {
                usecode.setDisplayname(savedCode.getDisplayname());
            }
            showHomepageContent(usecode, inviteHelper.getToolbarBackground(savedCode.getDwcode()));
        }
    }

    /**
     * The cached code is kept only if its dwcode is "000000" or the held code is "000000". For
     * example, an active code "123456" with no held code is set to null here and falls through to
     * selectActiveInviteCode; an active "000000" code keeps going and shows the default code under
     * its name.
     */
    private void updateHomepageFromCache() {
        InviteCode savedCode = inviteHelper.getActiveCode();
        boolean usedSaved = (savedCode == null
                || Objects.equals(savedCode.getDwcode(), "000000")
                || Objects.equals(InviteCodeHelper.getHoldCode(), "000000"));
        if (!usedSaved) {
            savedCode = null;
        }

        if (savedCode != null) {
            InviteCode usecode = inviteHelper.getDefaultCode();
            if (usecode != null) {
                usecode.setDisplayname(savedCode.getDisplayname());
                showHomepageContent(usecode, inviteHelper.getToolbarBackground(savedCode.getDwcode()));
            } else {
                selectActiveInviteCode();
            }
            // Runs whenever a cached code was kept, even when the default code was missing and
            // selectActiveInviteCode ran instead.
            inviteHelper.onCodeSwitched(savedCode.getDwcode());
        } else {
            selectActiveInviteCode();
        }
    }

    /**
     * A stored update time above 0 means resources changed: the web child gets refresh event 1 and
     * the time is reset to 0, so it fires once. Guests get the same refresh every time the tab
     * becomes visible, unless one was already sent in this call.
     */
    private void notifyWebAppVisible() {
        boolean isNotified = false;
        if (ResourceTimeStore.getUpdateTime(getActivity()) > 0) {
            Fragment f = getChildFragmentManager().findFragmentById(R.id.flContainer);
            if (f != null && f instanceof WebAppViewerFragment) {
                ((WebAppViewerFragment) f).sendRefreshEvent(1);
                ResourceTimeStore.setUpdateTime(getActivity(), 0L);
                isNotified = true;
            }
        }

        if (!isNotified && AccountManager.getInstance().isGuest()) {
            Fragment f = getChildFragmentManager().findFragmentById(R.id.flContainer);
            if (f != null && f instanceof WebAppViewerFragment) {
                ((WebAppViewerFragment) f).sendRefreshEvent(1);
            }
        }
    }

    /**
     * The isRegistered guard stops a second register call, which EventBus would reject, when
     * initData runs again. Registering is wrapped in its own catch so the homepage still refreshes
     * if it fails.
     */
    private void initData() {
        try {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        updateHomepageFromCache();
    }

    /**
     * Adds 10 dp of right padding to the left action layout. A tap on the toolbar scrolls the web
     * page to the top, but only when that fragment is attached. Starts in the collapsed style.
     */
    private void setupToolbar(View parent) {
        toolbar = (CToolbar) parent.findViewById(R.id.toolbar);
        View view = toolbar.getLeftActionLayout();
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(),
                view.getPaddingRight() + DisplayUtils.dpToPx(getContext(), 10), view.getPaddingBottom());
        toolbar.getBottomLine().setVisibility(View.VISIBLE);
        toolbar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getWebFragment() != null && getWebFragment().isAdded()) {
                    getWebFragment().scrollToTop();
                }
            }
        });
        toolbar.setOnActionClickListener(toolbarActionListener);
        if (isLeftActionVisible()) {
            toolbar.getLeftAction().setVisibility(View.VISIBLE);
        } else {
            toolbar.getLeftAction().setVisibility(View.GONE);
        }
        updateToolbarStyle(false);
    }

    private void showToolbarPopup() {
        List<String> menuItems = new ArrayList<>();
        menuItems.addAll(Arrays.asList(getResources().getStringArray(R.array.home_popupwindow_unit)));
        // Items are matched by their displayed text, so the string array entries must equal the
        // to_scan or inviteCode_title strings exactly. The invite screen is started from the
        // activity with request 889, so the result goes to the activity, not to this fragment.
        toolbar.showPopupMenu(toolbar.getRightAction2(), menuItems, new PopupMenu.OnItemSelectListener() {
            @Override
            public void onItemSelected(String item) {
                if (Objects.equals(item, getString(R.string.to_scan))) {
                    openScanner();
                } else if (StringUtils3.isEqual(item, getString(R.string.inviteCode_title))) {
                    //先登录
                    if (AccountManager.getInstance().isGuest()) {
                        AccountManager.getInstance().startLogin();
                    } else {
                        //绑定/解绑机构码
                        Intent intent = new Intent(getContext(), InvitationCodeActivity.class);
                        intent.putExtra("fromWhere", "home_update");
                        intent.putExtra("mustBindHome", 0);
                        getActivity().startActivityForResult(intent, 889);
                    }
                }
            }
        });
    }

    public void openScanner() {
        MobclickAgent.onEvent(getActivity(), "scanner");
        // Album picking is turned on; the scan is started from the activity with request code 991.
        ScanOptions scanOptions = new ScanOptions.Builder()
                .albumEnabled(true)
                .build();
        QrUtils.startScanWithOptions(getActivity(), 991, scanOptions);
    }

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    /**
     * Uses the first entry whose isActive is 1. An empty list or no active entry passes null,
     * which gives the default title and a null URL, and the recommend page in child 4 unless a
     * custom URL is enabled.
     */
    public void selectActiveInviteCode() {
        List<InviteCode> list = InviteCodeManager.getInstance().loadInviteData(getContext()).getList();
        InviteCode useCode = null;
        for (InviteCode item : list) {
            if (item.getIsActive() == 1) {
                useCode = item;
                break;
            }
        }

        showHomepageContent(useCode, null);
    }

    /**
     * The helper is created before registering inviteCodeListener, because its callback leads into
     * methods that read inviteHelper. initData is posted so it runs on a later main-loop turn, and
     * any throw is contained by runSafely. The right-action style is refreshed again after 400 ms.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AccountManager.getInstance().addListener(this, accountListener);

        inviteHelper = new InviteCodeHelper(this);
        InviteCodeManager.getInstance().registerCallback(this, inviteCodeListener);
        inviteHelper.setListener(inviteListener);

        new Handler().post(new Runnable() {
            @Override
            public void run() {
                SafeRunner.runSafely(new ThrowingRunnable() {
                    @Override
                    public void run() throws Throwable {
                        initData();
                    }
                });
            }
        });

        getWeakHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                updateRightActionState();
            }
        }, 400);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Subscribe
    public void onBackTop(BackTopEvent backTopEvent) {
        if (backTopEvent.getTabIndex() == 0 && getWebFragment() != null && getWebFragment().isAdded()) {
            getWebFragment().scrollWebViewTo(0, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View parent = inflater.inflate(R.layout.fragment_home, container, false);
        setupToolbar(parent);
        contentFlipper = parent.findViewById(R.id.vf_fragment);

        // The swipe-back wrapper is added only when isLeftActionVisible is true. Inside
        // HomeActivity the wrapper is kept but sliding is forbidden.
        if (isLeftActionVisible()) {
            AccountManager.getInstance().enterSubPage();
            SwipeBackLayout swipeBackLayout = new SwipeBackLayout(getContext());
            swipeBackLayout.setup();
            if (getActivity() instanceof HomeActivity) {
                swipeBackLayout.setForbidSlide(true);
            }
            swipeBackLayout.setOnSwipeBackListener(new SwipeBackLayout.OnSwipeBackListener() {
                @Override
                public void onSwipeBack() {
                    getActivity().onBackPressed();
                }
            });
            parent = swipeBackLayout.wrap(parent);
        }

        return parent;
    }

    /**
     * Destroys the loader, then unregisters from EventBus and the account manager so no callback
     * reaches a fragment without a view. The page info is cleared to empty strings.
     */
    @Override
    public void onDestroyView() {
        loaderHelper.destroy();
        EventBus.getDefault().unregister(this);
        AccountManager.getInstance().removeListener(this);
        ViewStatHelper.setPageInfo(getActivity(), "", "");
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        loaderHelper.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes only if the fragment was last known visible or the loader has already started,
        // so a hidden tab that was never shown stays paused.
        if (visible || loaderHelper.isStarted()) {
            visible = true;
            loaderHelper.resume();
        }
    }

    /**
     * Records visibility, sends any pending web refresh when the tab is shown, then resumes or
     * pauses the loader to match.
     */
    @Override
    public void onVisibilityChanged(boolean isVisibleToUser) {
        visible = isVisibleToUser;
        if (visible) {
            notifyWebAppVisible();
        }
        if (visible) {
            loaderHelper.resume();
        } else {
            loaderHelper.pause();
        }
    }

    public WebAppViewerFragment getWebFragment() {
        return webFragment;
    }

    @Subscribe
    public void refreshHomepage(RefreshHomepageEvent event) {
        // Events that arrive while the host is finishing are ignored.
        if (isFinishing()) {
            return;
        }
        selectActiveInviteCode();
    }

    /**
     * Returns at once if not attached, because resources and the child fragment manager are
     * needed. Saves the code's fid on the account, picks the URL, sets the title, loads the page,
     * and then styles the toolbar from the toolbarColor that loadHomepage just wrote.
     */
    public void showHomepageContent(InviteCode inviteCode, ToolbarBackground toolbarBackground) {
        if (!isAdded()) {
            return;
        }
        Logger.debug("setupHomepage");
        long fid = -1L;
        String weburl = null;
        String name = null;
        try {
            if (inviteCode != null) {
                fid = inviteCode.getFid();

                final long valueFid = fid;
                AccountManager.getInstance().updateMsAccount(new AccountUpdateCallback() {
                    @Override
                    public boolean updateAccount(MsAccount account) {
                        account.setWfwfid(valueFid);
                        return true;
                    }
                });
                // With no background given, one is looked up only when the active code's dwcode is
                // "000000".
                if (toolbarBackground == null) {
                    InviteCode useCode = null;
                    for (InviteCode item : InviteCodeManager.getInstance().loadInviteData(getContext()).getList()) {
                        if (item.getIsActive() == 1) {
                            useCode = item;
                            break;
                        }
                    }
                    if (useCode != null && Objects.equals(useCode.getDwcode(), "000000")) {
                        toolbarBackground = inviteHelper.getToolbarBackground(useCode.getDwcode());
                    }
                }

                //自定义主页，优先级高
                if (!CommonUtils2.isBlank(AppConfig.customUrl)
                        && AppConfig.customUrlEnabled) {
                    if (!StringUtils3.isEmpty(AppConfig.customUrl)
                            && Objects.equals("000000", inviteCode.getDwcode())) {
                        weburl = AppConfig.customUrl;
                    }
                } else {
                    weburl = inviteCode.getWeburl();
                    if (CommonUtils2.isBlank(weburl)) {
                        if (!StringUtils3.isEmpty(AppConfig.customUrl)) {
                            weburl = AppConfig.customUrl;
                        } else {
                            weburl = null;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while picking the URL clears it, so loadHomepage falls back to the
            // blank-URL recommend page.
            weburl = null;
        }

        // name starts as null, so a null code, or a code with a null display name, gets the
        // tab_home string as its title.
        name = inviteCode != null ? inviteCode.getDisplayname() : name;
        String title = name;
        if (title == null) {
            title = getResources().getString(R.string.tab_home);
        }
        toolbar.setTitle(title);

        loadHomepage(inviteCode, weburl);

        // Posted to the weak handler, so the status bar takes whatever toolbarColor is when the
        // runnable runs, not when it was posted.
        getWeakHandler().post(new Runnable() {
            @Override
            public void run() {
                syncMainTabColor();
            }
        });
        final int backgroundColor = toolbarColor;
        toolbar.setBackgroundColor(backgroundColor);
        toolbar.getBackgroundView().setImageResource(android.R.color.transparent);
        if (backgroundColor == getResources().getColor(R.color.home_toolbar)) {
            toolbar.getLeftAction().setActionIcon(toolbar.getIconArrowLeft());
            toolbar.getTitleView().setTextColor(Color.BLACK);
            toolbar.getBottomLine().setVisibility(View.VISIBLE);
        } else {
            toolbar.getLeftAction().setActionIcon(toolbar.getIconDarkArrowLeft());
            toolbar.getTitleView().setTextColor(Color.WHITE);
            toolbar.getBottomLine().setVisibility(View.GONE);
        }

        updateRightActionState();

        boolean isLeftActionVisible = isLeftActionVisible();
        if (!isLeftActionVisible) {
            toolbar.getLeftAction().setVisibility(View.GONE);
        }
        // With a custom URL enabled, or for a guest, the title shows no arrow. Otherwise it
        // matches the popup state in the color set for this toolbar.
        if (AppConfig.customUrlEnabled) {
            toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else if (!AccountManager.getInstance().isGuest()) {
            boolean arrowUp = inviteHelper != null ? inviteHelper.isPopupShowing() : false;
            if (backgroundColor == getResources().getColor(R.color.home_toolbar)) {
                if (arrowUp) {
                    toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_up, 0);
                } else {
                    toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);
                }
            } else {
                if (arrowUp) {
                    toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.white_ic_up, 0);
                } else {
                    toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.white_ic_down, 0);
                }
            }
        } else {
            toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        // A null code or code "000000" hides the left action, and "000000" also shows the second
        // right action. Other codes set the record icon by toolbar color but still hide the
        // action.
        if (!isLeftActionVisible()) {
            if (inviteCode != null) {
                if (Objects.equals(inviteCode.getDwcode(), "000000")) {
                    toolbar.getLeftAction().setVisibility(View.GONE);
                    toolbar.getRightAction2().setVisibility(View.VISIBLE);
                } else if (isLeftActionVisible()) {
                    if (backgroundColor == getResources().getColor(R.color.home_toolbar)) {
                        toolbar.getLeftAction().setActionIcon(toolbar.getIconArrowLeft());
                    } else {
                        toolbar.getLeftAction().setActionIcon(toolbar.getIconDarkArrowLeft());
                    }
                } else {
                    //记录图标
                    if (backgroundColor == getResources().getColor(R.color.home_toolbar)) {
                        toolbar.getLeftAction().setActionIcon(R.drawable.ic_home_toolbar_record_24dp);
                    } else {
                        toolbar.getLeftAction().setActionIcon(R.drawable.ic_home_toolbar_record_white_24dp);
                    }
                    toolbar.getLeftAction().setVisibility(View.GONE);
                }
            } else {
                toolbar.getLeftAction().setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only a MainTabActivity host receives the color; any other host is left unchanged.
     */
    public void syncMainTabColor() {
        if (getActivity() instanceof MainTabActivity) {
            ((MainTabActivity) getActivity()).setDefaultStatusBarColor(toolbarColor);
        }
    }

    /**
     * An enabled custom URL overrides the argument. A malformed URL makes new URL throw, and the
     * outer catch leaves the flipper and toolbarColor unchanged.
     */
    private void loadHomepage(InviteCode inviteCode, String weburl) {
        try {
            if (AppConfig.customUrlEnabled
                    && !StringUtils3.isEmpty(AppConfig.customUrl)) {
                weburl = AppConfig.customUrl;
            }
            String customizecolor = null;
            if (CommonUtils2.isNotBlank(weburl)) {
                Map<String, List<String>> params = HttpHelper.parseQuery(new URL(weburl));
                for (Map.Entry<String, List<String>> p : params.entrySet()) {
                    String k = p.getKey();
                    if (StringUtils3.isEqual(k, "customizecolor")) {
                        List<String> v = p.getValue();
                        if (v != null && !v.isEmpty()) {
                            customizecolor = v.get(0);
                        }
                    }
                }
            }

            int backgroundColor = getResources().getColor(R.color.home_toolbar);
            if (CommonUtils2.isNotBlank(customizecolor)) {
                try {
                    // Example: "0x3a7bd5" becomes "3A7BD5", parses to 0x3A7BD5, and the OR makes
                    // it opaque as 0xFF3A7BD5. A parse failure keeps the default color.
                    customizecolor = customizecolor.replace("0x", "");
                    customizecolor = customizecolor.trim().toUpperCase();
                    int intColor = Integer.parseInt(customizecolor, 16) | 0xFF000000;
                    backgroundColor = intColor;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (CommonUtils2.isNotBlank(weburl)) {
                // With no color parameter, the default color is appended as six hex digits, for
                // example 0xFFF5F5F5 becomes "customizecolor=0xF5F5F5". The contains test is a
                // plain substring test, so any text "customizecolor" anywhere in the URL skips the
                // append.
                if (!weburl.contains("customizecolor")) {
                    if (weburl.contains("?")) {
                        weburl += "&customizecolor=" + String.format("0x%06X", backgroundColor&0xFFFFFF);
                    } else {
                        weburl += "?customizecolor=" + String.format("0x%06X", backgroundColor&0xFFFFFF);
                    }
                }

            }
            toolbarColor = backgroundColor;

            // Cleared first so only the teacher and group branches below end up with a right
            // action.
            toolbar.getRightAction().clearAction();
            toolbar.getRightAction().setOnClickListener(null);
            WebViewerParams params = null;
            // The order of checks decides the page: VR (unsigned) first, then teacher, group,
            // cx_rn or blank, signed recommend, and finally a plain web page. A URL that matches
            // two checks gets the earlier one.
            if (isVrUrl(weburl)) {
                Fragment fragment = new VrFragment();
                Bundle bundle = new Bundle();
                bundle.putString("vrUrl", weburl);
                fragment.setArguments(bundle);
                getChildFragmentManager().beginTransaction().replace(R.id.fragment_container1, fragment).commitAllowingStateLoss();
                contentFlipper.setDisplayedChild(1);
            } else if (isTeacherUrl(weburl)) {
                // Students on a teacher URL get the web courses page in child 0 instead of the
                // course list.
                if (AccountManager.getInstance().isStudent()) {
                    params = new WebViewerParams();
                    params.setUrl(ApiUrls2.getCoursesUrl());
                    params.setTitle("课程");
                    params.setUseClientTool(0);
                    params.setCanPull(true);
                } else {
                    toolbar.getRightAction().setActionText(getString(R.string.string_home_toolbar_new_course));
                    toolbar.getRightAction().setOnClickListener(newCourseClickListener);
                    if (searchFragment == null || !searchFragment.isAdded()) {
                        searchFragment = new HomeCourseFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("toolBar", 2);
                        bundle.putInt("searchBarBackgroundColor", backgroundColor);
                        searchFragment.setHomeFragment(this);
                        searchFragment.setArguments(bundle);
                    }

                    if (!searchFragment.isAdded()) {
                        getChildFragmentManager().beginTransaction().replace(R.id.fragment_container2, searchFragment).commitAllowingStateLoss();
                    }
                    contentFlipper.setDisplayedChild(2);
                }
            } else if (isGroupUrl(weburl)) {
                toolbar.getRightAction().setActionText(getString(R.string.string_home_toolbar_new_group));
                toolbar.getRightAction().setOnClickListener(newGroupClickListener);
                Fragment fragment = new GroupHomeFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("toolbarEnable", false);
                bundle.putBoolean("searchbarEnable", false);
                bundle.putBoolean("groupMarketEnable", true);
                fragment.setArguments(bundle);
                getChildFragmentManager().beginTransaction().replace(R.id.fragment_container3, fragment).commitAllowingStateLoss();
                contentFlipper.setDisplayedChild(3);
            } else if (isCxRnUrl(weburl) || CommonUtils2.isBlank(weburl)) {
                if (recommendFragment == null || !recommendFragment.isAdded()) {
                    recommendFragment = new MainPageFragment();
                }
                if (!recommendFragment.isAdded()) {
                    getChildFragmentManager().beginTransaction().replace(R.id.fragment_container4, recommendFragment).commitAllowingStateLoss();
                } else {
                    recommendFragment.reloadCurrentPage();
                }
                contentFlipper.setDisplayedChild(4);
            } else if (isRecommendUrl(weburl)) {
                if (recommendFragmentAlt == null || !recommendFragmentAlt.isAdded()) {
                    recommendFragmentAlt = new MainPageFragment();
                }
                if (!recommendFragmentAlt.isAdded()) {
                    getChildFragmentManager().beginTransaction().replace(R.id.fragment_container5, recommendFragmentAlt).commitAllowingStateLoss();
                } else {
                    recommendFragmentAlt.reloadCurrentPage();
                }
                contentFlipper.setDisplayedChild(5);
            } else {
                params = new WebViewerParams();
                params.setUrl(weburl);
                params.setUseClientTool(0);
                params.setCanPull(true);
            }

            // Only the teacher-student branch and the plain web branch set params. Any attached
            // web fragment is removed first and a new one built, so each load starts a fresh page.
            if (params != null) {
                if (webFragment != null && webFragment.isAdded()) {
                    getChildFragmentManager().beginTransaction().remove(webFragment).commitAllowingStateLoss();
                    webFragment = null;
                }
                webFragment = WebAppViewerFragment.newInstance(params);
                webFragment.setStatusBarColor2(backgroundColor);

                // The method reference adapts webScrollListener so the new page's scrolls feed the
                // cache-trigger check.
                webFragment.setWebViewListener(webScrollListener::onWebView);

                getChildFragmentManager().beginTransaction().replace(R.id.fragment_container, webFragment).commitAllowingStateLoss();
                contentFlipper.setDisplayedChild(0);

            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
