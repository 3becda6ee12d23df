/*
 * Drives the personal center screen: a header with avatar, name, flower statistics and a QR
 * button, and a list of menu rows that open other screens. onAttach creates the profile loader and
 * flower manager and registers for EventBus events. onCreateView registers account listeners,
 * starts flower and profile loads when logged in, then binds views through initView and
 * initMenuItems. Login, logout, refresh, config and back-top callbacks re-run the header and menu
 * updates. The userProfile field is shared by the profile callbacks, the QR dialog, the profile
 * screen and the settings launch.
 */
package app.settings.mode;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.dalnetia.bean.CloudParams;
import com.elnoren.mobile.group.HomeGroupContainerActivity;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.login.ui.PersonProfileActivity;
import com.elnoren.mobile.main.branch.AppSettingActivity;
import com.elnoren.mobile.main.branch.GradationScrollView;
import com.elnoren.mobile.main.branch.viewmodel.MineViewModel;
import com.elnoren.mobile.resource.ResSubjectActivity;
import com.elnoren.mobile.resource.ResourceActivity;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.mobile.resource.flower.UserFlowerData;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.router.dalnetia.services.IDalneTiaService;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.fanzhou.R;
import com.makeramen.roundedimageview.RoundedImageView;

import app.account.login.AccountAdapter;
import app.account.login.AccountListener;
import app.account.login.AccountRefreshListener;
import app.account.login.VoidCallback;
import app.course.list.CourseLauncher;
import app.flower.petal.FlowerManager;
import app.lifecycle.FragmentLauncher;
import app.log.Logger;
import app.core.AppConfig;
import app.util2.ImageLoader2;
import app.note.detail2.NoteListFragment;
import app.router.ServiceRouter;
import app.schedule2.ChatLauncher;
import app.search.ui.BaseFragment3;
import app.settings.PurseLauncher;
import app.event.BackTopEvent;
import app.user.detail.InviteQrDialog;
import app.util2.CommonUtils2;
import app.util2.ImageUrls;
import app.speech.ScreenUtils;
import app.verify.reserved.ConfigUpdateEvent;
import app.widget.ToastUtils2;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * One click listener serves the header, the QR button and every menu row that setupMenuItem or
 * initSchedule wires up; onClick tells them apart by view identity.
 */
public class PersonCenterFragment extends BaseFragment3 implements View.OnClickListener {

    /**
     * Request code passed to startActivityForResult when openProfile launches the profile screen.
     */
    public static final int REQUEST_PROFILE = 61185;

    // views
    public RelativeLayout topLayout;
    /**
     * Filled by loadAvatar, from a URL or from the default head image.
     */
    public RoundedImageView avatarView;
    public TextView nameView;
    /**
     * Shown only while flower data gives a nonzero count; its placement beside or below the name
     * is set by adjustNameLayout.
     */
    public StatisUserDataView statisView;
    /**
     * Hidden on every updateUserInfo call, then shown only when logged in and
     * AppConfig.SHOW_QR_CODE is set.
     */
    public ImageView qrCodeView;

    /**
     * Every row is looked up in initView; rows passed to setupMenuItem get this fragment as their
     * click listener.
     */
    public RelativeLayout courseLayout, subscripLayout, groupLayout, purseLayout, createSubjectLayout, dalneTiaLayout, noteLayout;
    public RelativeLayout scheduleLayout, settingLayout;
    /**
     * Badge inside the schedule row, found in initSchedule; updateUnreadCount writes to it, so
     * initView must have run before onResume reaches it.
     */
    public TextView unreadCountView;

    public CToolbar topBar;
    public GradationScrollView contentScroll;

    /**
     * Null until a profile load returns a non-null profile, and reset to null on logout so a later
     * account never sees the old profile.
     */
    public UserProfile userProfile;
    /**
     * Created in onAttach, so it already exists when onCreateView or onLogin starts a load.
     */
    public ProfileLoader profileLoader;
    public FlowerManager flowerManager;
    /**
     * Counts failed flower loads; onError reloads while it is below 3, so errors at counts 0, 1
     * and 2 retry and the fourth error stops.
     */
    public int retryCount = 0;
    /**
     * Built lazily on first use and reused, so repeated QR taps update and reshow one dialog.
     */
    public InviteQrDialog profileDialog;

    /**
     * Scoped to this fragment through ViewModelProviders.of(this) in onAttach.
     */
    public MineViewModel viewModel;

    /**
     * On an account refresh, reloads the name, avatar and QR visibility from the current account.
     */
    public AccountRefreshListener loginListener = new AccountRefreshListener() {
        @Override
        public void onRefresh() {
            updateUserInfo();
        }
    };

    public AccountListener accountListener = new AccountAdapter() {
        @Override
        public void onLogout() {
            Logger.debug("person center logout complete");
            // Clearing the profile before redrawing keeps the QR dialog and settings screen from
            // using the previous account's data.
            userProfile = null;
            updateUserInfo();
            // Passing null hides the statistics view.
            updateStatisView(null);
        }

        @Override
        public void onLogin() {
            // After login, refreshes the header, reloads flowers and fetches the profile quietly
            // (notify false), so no dialog or toast appears.
            updateUserInfo();
            loadFlowers();
            profileLoader.loadProfile(getContext(),
                    new ProfileListener(false));
        }
    };

    private void initMenuItems() {
        updateUserInfo();
        initSchedule();

        setupMenuItem(courseLayout, com.elnoren.mobile.R.drawable.ic_my_course, getString(com.elnoren.mobile.R.string.mine_course), null, View.GONE);
        setupMenuItem(subscripLayout, com.elnoren.mobile.R.drawable.ic_my_subscrip, getString(com.elnoren.mobile.R.string.mine_title), null, View.GONE);

        if (AppConfig.SHOW_GROUP) {
            setupMenuItem(groupLayout, com.elnoren.mobile.R.drawable.ic_my_group, getString(com.elnoren.mobile.R.string.mine_group), null, View.GONE);
        } else {
            groupLayout.setVisibility(View.GONE);
        }

        setupMenuItem(dalneTiaLayout, com.elnoren.mobile.R.drawable.ic_my_yunpan, getString(R.string.mine_header_clond), null, View.GONE);

        if (AppConfig.SHOW_NOTE) {
            setupMenuItem(noteLayout, com.elnoren.mobile.R.drawable.ic_my_note, getString(com.elnoren.mobile.R.string.mine_title_booknote), null, View.GONE);
        } else {
            noteLayout.setVisibility(View.GONE);
        }

        setupMenuItem(settingLayout, com.elnoren.mobile.R.drawable.ic_my_setting, getString(R.string.setting), null, View.GONE);

        qrCodeView.setOnClickListener(this);
        topLayout.setOnClickListener(this);
    }

    /**
     * notifyOnResult is true only for loads the user asked for through the QR button; background
     * loads pass false and never show a dialog or toast.
     */
    public class ProfileListener implements ProfileLoader.ProfileCallback {
        public boolean notifyOnResult;

        public ProfileListener(boolean notify) {
            this.notifyOnResult = notify;
        }

        @Override
        public void onProfileLoaded(UserProfile profile) {
            // A null result keeps any profile that was already loaded.
            if (profile != null) {
                userProfile = profile;
            }

            // The isVisible check keeps the dialog from opening while the fragment is not visible.
            if (notifyOnResult && isVisible() && userProfile != null) {
                showProfileDialog();
            }
        }

        @Override
        public void onProfileError(String message) {
            if (notifyOnResult && isVisible()) {
                ToastUtils2.showToast(getActivity(), message);
            }
        }
    }

    /**
     * Runs inside a requireLogin callback. With no profile yet it starts a notifying load whose
     * onProfileLoaded calls back here once a profile arrives. If that load yields null and no
     * profile was held, nothing is shown.
     */
    private void showProfileDialog() {
        AccountManager.getInstance().requireLogin(this, new VoidCallback() {
            @Override
            public void onFinished() {
                if (userProfile == null) {
                    profileLoader.loadProfile(getContext(), new ProfileListener(true));
                } else {
                    if (profileDialog == null) {
                        profileDialog = new InviteQrDialog(getContext());
                    }
                    // The profile is set before the isShowing check, so an open dialog still gets
                    // fresh data.
                    profileDialog.setUserProfile(userProfile);
                    if (!profileDialog.isShowing()) {
                        profileDialog.show();
                    }
                }
            }
        });
    }

    /**
     * Puts the statistics view to the right of the name when both fit, otherwise below it. The
     * room is the screen width minus 52dp, 42dp and twice 15dp. Example at density 1 on a 360px
     * screen: 360-52-42-30 = 236; a 150px name plus a 100px stats view is 250 > 236, so stats go
     * below with a -5 top margin.
     */
    private void adjustNameLayout() {
        int width = ScreenUtils.getScreenWidthPixels(getContext());
        int nameWidth = measureWidth(nameView);
        int statisWidth = measureWidth(statisView);
        if (width - ScreenUtils.dpToPx(getContext(), 52) - ScreenUtils.dpToPx(getContext(), 42) - ScreenUtils.dpToPx(getContext(), 15) * 2 < nameWidth + statisWidth) {
            RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            nameView.setLayoutParams(nameParams);
            RelativeLayout.LayoutParams statisParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            statisParams.addRule(RelativeLayout.BELOW, nameView.getId());
            statisParams.topMargin = -5;
            statisView.setLayoutParams(statisParams);
        } else {
            RelativeLayout.LayoutParams statisParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            statisParams.addRule(RelativeLayout.RIGHT_OF, nameView.getId());
            statisParams.addRule(RelativeLayout.CENTER_VERTICAL, nameView.getId());
            statisParams.topMargin = 0;
            statisView.setLayoutParams(statisParams);
        }
    }

    /**
     * UNSPECIFIED specs let the view report its natural width with no parent limit, so long text
     * is measured unwrapped.
     */
    private int measureWidth(View v) {
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        v.measure(w, h);
        return v.getMeasuredWidth();
    }

    private void updateStatisView(UserFlowerData data) {
        if (data == null) {
            statisView.setVisibility(View.GONE);
            return;
        }
        // setData returns a count; zero hides the view, the same as having no data.
        int count = statisView.setData(data, AccountManager.getInstance().getAccount());
        statisView.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
    }

    private void updateUserInfo() {
        // Reset first so a logged-out state never leaves the QR button showing.
        qrCodeView.setVisibility(View.GONE);
        if (!AccountManager.getInstance().isLoggedOut()) {
            nameView.setText(AccountManager.getInstance().getAccount().getName());
            loadAvatar(AccountManager.getInstance().getAccount().getPic());
            if(AppConfig.SHOW_QR_CODE) {
                qrCodeView.setVisibility(View.VISIBLE);
            }
        } else {
            nameView.setText(com.elnoren.mobile.R.string.unlogin);
            // An empty URL makes loadAvatar fall back to the default head image.
            loadAvatar("");
        }
    }

    /**
     * A null or blank URL shows the default head image. URLs containing the marker host are turned
     * into a 120 square URL. Any other URL gets the size text appended after a "?" (or "&" when it
     * has a query already).
     */
    public void loadAvatar(String picUrl) {
        if (picUrl != null && !picUrl.trim().equals("")) {
            if (picUrl.contains("photo.example")) {
                picUrl = ImageUrls.toSquareUrl(picUrl, 120);
            } else {
                // Example: "a.jpg" becomes "a.jpg?w=256&h=256", while "a.jpg?v=1" becomes
                // "a.jpg?v=1&w=256&h=256".
                picUrl = picUrl + (picUrl.contains("?") ? "&" : "?") + "w=256&h=256";
            }
            // 头像
            ImageLoader2.load(getContext(), picUrl, avatarView, R.drawable.icon_user_head_portrait);
        } else {
            avatarView.setImageResource(R.drawable.icon_user_head_portrait);
        }
    }

    private void loadFlowers() {
        // Without an account there is no puid to query, so the statistics keep their current
        // state.
        if(AccountManager.getInstance().isLoggedOut()) {
            return;
        }
        Account account = AccountManager.getInstance().getAccount();
        // The same puid is passed for both id arguments, and this fragment is passed as the first
        // argument.
        flowerManager.observeUserFlowers(this, account.getPuid(), account.getPuid(), new FlowerManager.UserFlowerListener() {
            @Override
            public void onSuccess(List<UserFlower> flowers) {
                // Only the first entry's count is used; a null or empty list leaves the view
                // unchanged.
                if (flowers != null && !flowers.isEmpty()) {
                    updateStatisView(flowers.get(0).getCount());
                    // Layout is recomputed after the data is set, because the stats view width
                    // depends on it.
                    adjustNameLayout();
                }
            }

            @Override
            public void onError(String message) {
                // The counter goes up after the check, so it also rises past 3 when no retry
                // happens.
                if (retryCount < 3) {
                    loadFlowers();
                }
                retryCount++;
            }
        });
    }

    public static PersonCenterFragment newInstance() {
        return new PersonCenterFragment();
    }

    @Override
    public void onAttach(Context context) {
        // Loader, manager, event registration and view model are set up here, before onCreateView
        // uses them.
        super.onAttach(context);
        profileLoader = new ProfileLoader();
        flowerManager = FlowerManager.getInstance();
        EventBus.getDefault().register(this);
        viewModel = ViewModelProviders.of(this).get(MineViewModel.class);
    }

    @Subscribe
    public void onUpdateConfig(ConfigUpdateEvent config) {
        // Rebuilds the menu so the AppConfig flags are read again; rows whose flag is now off are
        // hidden.
        initMenuItems();
    }

    @Subscribe
    public void onBackTop(BackTopEvent event) {
        // Only back-top events of type 2 scroll this screen; the null check covers events that
        // arrive before the view exists.
        if (event.getType() == 2) {
            if (contentScroll != null) {
                contentScroll.scrollTo(0, 0);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Drops taps that CommonUtils.isFastClick(500) flags as following too closely on an
        // earlier one, so double taps do not open a screen twice.
        if (CommonUtils.isFastClick(500)) {
            return;
        }
        if (v == topLayout) {
            openProfile();
        } else if (v == qrCodeView) {
            showProfileDialog();
        } else if (v == purseLayout) {
            openPurse();
        } else if (v == createSubjectLayout) {
            openSubject();
        } else if (v == dalneTiaLayout) {
            onDalneTiaClick();
        } else if (v == settingLayout) {
            openSettings();
        } else if (v == scheduleLayout) {
            openMessages();
        } else if (v == noteLayout) {
            onNoteClick();
        } else if (v == subscripLayout) {
            openResource();
        } else if (v == groupLayout) {
            openGroup();
        } else if (v == courseLayout) {
            openCourse();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Listeners are keyed by this fragment and removed in onDestroyView.
        View view = inflater.inflate(com.elnoren.mobile.R.layout.layout_person_center_new, null);
        AccountManager.getInstance().addAccountListener(this, accountListener);
        AccountManager.getInstance().addRefreshListener(this, loginListener);
        // onAttach has already registered, and EventBus rejects a second registration of one
        // subscriber; the check re-registers only after onDestroyView has unregistered and the
        // view is being rebuilt.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if(!AccountManager.getInstance().isLoggedOut()) {
            loadFlowers();
            profileLoader.loadProfile(getContext(),
                    new ProfileListener(false));
        }
        initView(view);
        return view;
    }

    /**
     * Every view must be found before initMenuItems runs, because it dereferences each row, the QR
     * button and the header.
     */
    private void initView(View view) {
        // find views
        topLayout = (RelativeLayout) view.findViewById(com.elnoren.mobile.R.id.rlTop);
        avatarView = (RoundedImageView) view.findViewById(com.elnoren.mobile.R.id.ivPhoto);
        nameView = (TextView) view.findViewById(com.elnoren.mobile.R.id.tvName);
        statisView = (StatisUserDataView) view.findViewById(com.elnoren.mobile.R.id.statisView);
        qrCodeView = (ImageView) view.findViewById(com.elnoren.mobile.R.id.ivQRCode);

        subscripLayout = (RelativeLayout) view.findViewById(com.elnoren.mobile.R.id.mySubscrip);
        groupLayout = (RelativeLayout) view.findViewById(com.elnoren.mobile.R.id.myGroup);
        purseLayout = (RelativeLayout) view.findViewById(com.elnoren.mobile.R.id.myPurse);
        createSubjectLayout = (RelativeLayout) view.findViewById(com.elnoren.mobile.R.id.createSubject);
        dalneTiaLayout = (RelativeLayout) view.findViewById(com.elnoren.mobile.R.id.yunPan);
        settingLayout = (RelativeLayout) view.findViewById(com.elnoren.mobile.R.id.setting);
        contentScroll = (GradationScrollView) view.findViewById(com.elnoren.mobile.R.id.svContent);
        topBar = (CToolbar) view.findViewById(com.elnoren.mobile.R.id.topBar);
        // Hides the toolbar's left action, since this screen is a top-level tab.
        topBar.getLeftAction().setVisibility(View.GONE);
        scheduleLayout = view.findViewById(com.elnoren.mobile.R.id.mySchedule);
        noteLayout = view.findViewById(R.id.note);
        courseLayout = view.findViewById(com.elnoren.mobile.R.id.myCourse);
        // 初始化布局
        topBar.setTitle(com.elnoren.mobile.R.string.tab_my);
        initMenuItems();
    }

    /**
     * Logged out, the tap starts login; logged in, it opens the profile screen and passes
     * userProfile, which may still be null, under "qrcodeinfo".
     */
    private void openProfile() {
        if(AccountManager.getInstance().isLoggedOut()) {
            AccountManager.getInstance().toLogin();
        } else {
            Intent intent = new Intent();
            intent.setClass(getActivity(), PersonProfileActivity.class);
            intent.putExtra("qrcodeinfo", userProfile);
            startActivityForResult(intent, REQUEST_PROFILE);
        }
    }

    /**
     * Opens the purse screen from the requireLogin callback.
     */
    private void openPurse() {
        AccountManager.getInstance().requireLogin(this, new VoidCallback() {
            @Override
            public void onFinished() {
                PurseLauncher.open(getActivity());
            }
        });
    }

    /**
     * Opens the subject screen from the requireLogin callback.
     */
    private void openSubject() {
        AccountManager.getInstance().requireLogin(this, new VoidCallback() {
            @Override
            public void onFinished() {
                ResSubjectActivity.start(getActivity());
            }
        });
    }

    /**
     * Opens app settings; the invite code is added only once a profile has loaded, so the args
     * bundle may be empty.
     */
    private void openSettings() {
        AccountManager.getInstance().requireLogin(this, new VoidCallback() {
            @Override
            public void onFinished() {
                Intent intent = new Intent(getActivity(), AppSettingActivity.class);
                Bundle args = new Bundle();
                if(userProfile != null) {
                    args.putString("myInviteCode", userProfile.getInviteCode());// 设置邀请码
                }
                intent.putExtra("args", args);
                getActivity().startActivity(intent);
            }
        });
    }

    /**
     * Checks the login state itself and goes through requireLogin only when logged out.
     */
    private void onDalneTiaClick() {
        if(AccountManager.getInstance().isLoggedOut()) {
            AccountManager.getInstance().requireLogin(this, new VoidCallback() {
                @Override
                public void onFinished() {
                    startDalneTia();
                }
            });
        } else {
            startDalneTia();
        }
    }

    /**
     * Builds cloud parameters and opens the cloud screen through the service found by
     * ServiceRouter for IDalneTiaService.
     */
    private void startDalneTia() {
        CloudParams params = new CloudParams();
        params.setFolderEnable(1);
        params.setTitleClickAble(0);
        params.setCloudType(0);
        ServiceRouter.getInstance()
                .getService(IDalneTiaService.class)
                .openDalneTia(getActivity(), params);
    }

    /**
     * Opens the course screen with 0 as the second argument once requireLogin's callback runs.
     */
    private void openCourse() {
        AccountManager.getInstance().requireLogin(this, new VoidCallback() {
            @Override
            public void onFinished() {
                CourseLauncher.openCourse(getActivity(), 0);
            }
        });
    }

    /**
     * Opens the group container screen from the requireLogin callback.
     */
    private void openGroup() {
        AccountManager.getInstance().requireLogin(this, new VoidCallback() {
            @Override
            public void onFinished() {
                Intent intent = new Intent(getActivity(), HomeGroupContainerActivity.class);
                getActivity().startActivity(intent);
            }
        });
    }

    /**
     * Same pattern as onDalneTiaClick: requireLogin only when logged out, otherwise open at once.
     */
    private void onNoteClick() {
        if (AccountManager.getInstance().isLoggedOut()) {
            AccountManager.getInstance().requireLogin(this, new VoidCallback() {
                @Override
                public void onFinished() {
                    openNoteList();
                }
            });
        } else {
            openNoteList();
        }
    }

    /**
     * Starts NoteListFragment with an empty argument bundle.
     */
    private void openNoteList() {
        Bundle args = new Bundle();
        FragmentLauncher.startFragment(getActivity(), NoteListFragment.class, args);
    }

    /**
     * Opens without a login check and asks the resource screen to show its back button.
     */
    private void openResource() {
        Intent intent = new Intent(getActivity(), ResourceActivity.class);
        Bundle args = new Bundle();
        args.putBoolean("isShowBackBtn", true);
        intent.putExtra("args", args);
        getActivity().startActivity(intent);
    }

    @Override
    public void onDestroyView() {
        // Undoes the registrations from onCreateView; onCreateView registers again if the view is
        // rebuilt.
        EventBus.getDefault().unregister(this);
        AccountManager.getInstance().removeAccountListener(this);
        AccountManager.getInstance().removeRefreshListener(this);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the schedule badge on every resume, so counts changed elsewhere appear on
        // return.
        updateUnreadCount();
    }

    @Override
    public void onRefreshData(boolean refresh) {
        // Stops when isFinishing reports true, before any view is touched.
        if (isFinishing()) {
            return;
        }

        // Flowers load only with an account; the header is redrawn either way, so logout also
        // shows the logged-out state.
        if (!AccountManager.getInstance().isLoggedOut()) {
            loadFlowers();
        }
        updateUserInfo();
    }

    /**
     * 初始化我的「日历」菜单
     */
    private void initSchedule() {
        ImageView ivTag = scheduleLayout.findViewById(R.id.ivTag);
        TextView tvTitle = scheduleLayout.findViewById(com.elnoren.mobile.R.id.tvTitle);
        unreadCountView = scheduleLayout.findViewById(com.elnoren.mobile.R.id.tvUnreadCount);
        // Clears the icon with resource 0 before setting the schedule icon.
        ivTag.setImageResource(0);
        tvTitle.setText(com.elnoren.mobile.R.string.mine_schedule);
        ivTag.setImageResource(com.elnoren.mobile.R.drawable.ic_my_schedule);
        scheduleLayout.setOnClickListener(this);
    }

    private void openMessages() {
        AccountManager.getInstance().requireLogin(this, new VoidCallback() {
            @Override
            public void onFinished() {
                ChatLauncher.openChatList(getContext());
            }
        });
    }

    /**
     * Any count above zero shows as a number; zero or less hides the badge.
     */
    private void updateUnreadCount() {
        int count = ChatLauncher.getUnreadCount(getContext());
        if (count > 0) {
            unreadCountView.setText(count + "");
            unreadCountView.setVisibility(View.VISIBLE);
        } else {
            unreadCountView.setVisibility(View.GONE);
        }
    }

    /**
     * 设置菜单项
     *
     * @param layout     布局
     * @param ivRes      图标资源id
     * @param title      标题
     * @param arrow      右边箭头文字
     * @param lineGone   下方分割线的可见性
     */
    private void setupMenuItem(RelativeLayout layout,
                               int ivRes,
                               String title,
                               String arrow,
                               int lineGone) {


        // Each row layout must contain ivTag, tvTitle, tvArrow and vLine views.
        ImageView ivTag = layout.findViewById(R.id.ivTag);
        TextView tvTitle = layout.findViewById(com.elnoren.mobile.R.id.tvTitle);
        TextView tvArrow = layout.findViewById(com.elnoren.mobile.R.id.tvArrow);
        View vLine = layout.findViewById(com.elnoren.mobile.R.id.vLine);

        ivTag.setImageResource(ivRes);
        // A blank title or arrow text leaves the text the layout already has.
        if(!CommonUtils2.isBlank(title)) {
            tvTitle.setText(title);
        }
        if(!CommonUtils2.isBlank(arrow)) {
            tvArrow.setText(arrow);
        }
        // lineGone is applied directly as the divider's visibility; every call here passes
        // View.GONE.
        vLine.setVisibility(lineGone);
        layout.setOnClickListener(this);

    }

    /**
     * Opens the URL with an empty title, so openWebPage keeps the viewer's default title.
     */
    private void openUrl(String url) {
        openWebPage(url, "");
    }
    
    /**
     * Builds viewer params inside a requireLogin callback; the title is set only when non-blank,
     * toolbar type 2 is always passed, and the params go to the viewer under "webViewerParams".
     */
    private void openWebPage(final String url, final String title) {
        AccountManager.getInstance().requireLogin(this, new VoidCallback() {
            @Override
            public void onFinished() {
                WebViewerParams params = new WebViewerParams();
                if (!CommonUtils2.isBlank(title)) {
                    params.setTitle(title);
                }
                params.setToolbarType(2);
                params.setUrl(url);

                Intent intent = new Intent(getActivity(), WebAppViewerActivity.class);
                intent.putExtra("webViewerParams", params);
                getActivity().startActivity(intent);
            }
        });
    }
}
