/*
 * Shows the main area of an online lesson meeting. It has two modes: a lesson scene with a sorted
 * member grid and desk images, or the selected user's video or another participant's screen share.
 * setStatusData stores the chosen user and calls updateContent, which picks the mode; when the
 * view has no height yet, positioning is put off until a global layout pass. A LiveData observer
 * on the shared user status list redraws the view, but only while no user is selected. The hosting
 * Context must be a LifecycleOwner, because the constructor casts it when it registers that
 * observer.
 */
package com.elnoren.mobile.conferencesw.view;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.conferencesw.LessonOnlineManager;
import com.elnoren.mobile.conferencesw.UserStatusData;
import com.elnoren.mobile.conferencesw.bean.LessonGroup;
import com.elnoren.mobile.conferencesw.bean.TokenInfo;
import com.makeramen.roundedimageview.RoundedImageView;
import com.elnoren.study.contacts.ContactPersonInfo;

import app.net.http2.DisplayUtils;
import contact.repository.ContactLoader;
import app.gl.capture.UserStatusManager;
import app.reader.net.RateLimiter;
import app.util2.ImageLoader2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MeetMainView extends RelativeLayout{

    public View contentView;
    // 是否为全屏显示
    public boolean fullScreen = false;
    /**
     * The user whose picture fills the view; null, or the local user, selects the lesson scene
     * with the member grid instead.
     */
    public UserStatusData statusData;
    public RelativeLayout lessonLayout;
    public ImageView bottomImage;
    public View topImage;
    public RoundedImageView avatarImage;
    public TextView voiceText;
    public ScaleRootView surfaceContainer;
    public View screenShareLayout;
    public MainMemberView memberView;
    public TextView themeText;
    public TextView titleText;
    public TextView screenShareName;

    // 背景图片与屏幕的比例
    public static float topRatio = 0.12f;
    /**
     * Fractions of this view's measured height used by layoutViews: with a height of 1000 px,
     * topRatio gives a 120 px text margin and deskRatio a 420 px desk margin.
     */
    public static float deskRatio = 0.42f;
    public static float sideRatio = 0.2f;

    public ScreenCloseListener closeListener;

    /**
     * Built the first time sortMembers runs, then reused for every later sort.
     */
    public Comparator<UserStatusData> statusComparator;

    /**
     * In full screen the sharer label is always hidden. Otherwise it is shown only for a
     * screen-share uid, and then it copies the surface container's current visibility, so it
     * appears only while the remote share is displayed.
     */
    public void setIsFullScreen(boolean isF){
        fullScreen = isF;
        if(fullScreen){
            screenShareName.setVisibility(GONE);
        }else{
            screenShareName.setVisibility(statusData != null && UserStatusManager.isOffsetUid(statusData.mUid)
                    ? surfaceContainer.getVisibility() : GONE);
        }
    }

    /**
     * Called when the local user taps their own screen-share panel.
     */
    public interface ScreenCloseListener{
        void onScreenClose();
    }

    public MeetMainView(Context context) {
        super(context);
        initViews();
    }

    public MeetMainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public void setScreenCloseListener(ScreenCloseListener listener){
        closeListener = listener;
    }

    public static ScreenCloseListener getCloseListener(MeetMainView view){
        return view.closeListener;
    }

    /**
     * Every view that updateContent toggles starts GONE, so nothing shows until a mode is chosen.
     * The observer is registered last, so all fields are bound before its first callback can reach
     * updateContent.
     */
    private void initViews(){
        LayoutInflater.from(getContext()).inflate(R.layout.meeting_main_page_fragment, this);
        contentView = findViewById(R.id.item);
        lessonLayout = (RelativeLayout) findViewById(R.id.rl_in_lesson);
        lessonLayout.setVisibility(GONE);

        themeText = (TextView) findViewById(R.id.tv_theme);
        titleText = (TextView) findViewById(R.id.tv_title);
        bottomImage = (ImageView) findViewById(R.id.iv_in_lesson_bottom);
        bottomImage.setVisibility(GONE);
        topImage = findViewById(R.id.iv_in_lesson_top);
        topImage.setVisibility(GONE);
        avatarImage = (RoundedImageView) findViewById(R.id.roundImage);
        surfaceContainer = (ScaleRootView) findViewById(R.id.rl_surface);
        voiceText = (TextView) findViewById(R.id.tv_voice);
        screenShareLayout = findViewById(R.id.ll_screen_share);
        screenShareName = (TextView) findViewById(R.id.tv_screenshare_person);

        memberView = (MainMemberView) findViewById(R.id.mainMemberView);
        memberView.setVisibility(GONE);

        screenShareName.setVisibility(GONE);
        screenShareLayout.setVisibility(GONE);
        avatarImage.setVisibility(GONE);
        voiceText.setVisibility(GONE);

        screenShareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Taps that RateLimiter reports as too soon for the 500 ms window are dropped
                // before the listener is called.
                if(RateLimiter.isTooSoon(500L)){
                    return;
                }

                if(getCloseListener(MeetMainView.this) != null) getCloseListener(MeetMainView.this).onScreenClose();
            }
        });
        observeMembers();
    }

    public void setStatusData(UserStatusData data){
        this.statusData = data;

        updateContent();
    }

    /**
     * The title falls back to the welcome string. It is replaced by the group name, with the
     * lesson theme shown, only when both a token and its matching group are found.
     */
    private void updateContent(){

        themeText.setVisibility(GONE);
        titleText.setText(R.string.course_online_welcome);
        LessonOnlineManager manager = LessonOnlineManager.getInstance(getContext());
        TokenInfo tokenInfo = manager.tokenInfo;
        if(tokenInfo != null){
            LessonGroup group = manager.getLessonGroup(tokenInfo.getGroupid());
            if(group != null){
                themeText.setText(manager.lessonTheme);
                titleText.setText(group.getGroupName());
                themeText.setVisibility(VISIBLE);
            }
        }

        // A null selection, or the local user, gives the lesson scene; any other user gives a full
        // video or screen-share surface.
        if(statusData == null || (statusData != null && UserStatusManager.isSelf(statusData.mUid))){
            screenShareLayout.setVisibility(GONE);
            surfaceContainer.setVisibility(GONE);

            voiceText.setVisibility(GONE);
            lessonLayout.setVisibility(VISIBLE);
            bottomImage.setVisibility(VISIBLE);
            topImage.setVisibility(VISIBLE);
            avatarImage.setVisibility(GONE);
            screenShareName.setVisibility(GONE);

            memberView.setVisibility(VISIBLE);

            List<UserStatusData> memberList = new ArrayList<>();

            // The statuses go into a new list, so sorting changes only this copy and not the order
            // held by UserStatusManager.
            memberList.addAll(UserStatusManager.getInstance().getUserStatusList());

            sortMembers(memberList);
            // With 10 or fewer members all are shown with an overflow count of 0. With 25 members
            // only the first 9 are shown and 16 is passed as the overflow count.
            if(memberList.size() <= 10){
                memberView.setData(memberList, 0);
            }else{
                memberView.setData(memberList.subList(0, 9), memberList.size() - 9);
            }

            // 设置状态背景色
            contentView.setBackgroundColor(0xFF806247);

            // 重新布局
            if (getMeasuredHeight() == 0) {
                // The margins depend on the measured height, so on the first pass layout is put
                // off until a global layout has measured this view.
                waitForLayout();
                return;
            }

            layoutViews();
        }else{
            memberView.setVisibility(GONE);
            screenShareLayout.setVisibility(GONE);
            lessonLayout.setVisibility(GONE);
            bottomImage.setVisibility(GONE);
            voiceText.setVisibility(GONE);
            topImage.setVisibility(GONE);
            screenShareName.setVisibility(GONE);

            // Screen-share uids are handled apart from plain video, and for them only a remote
            // sharer's surface is attached.
            contentView.setBackgroundColor(0xFF292E33);
            // 正在共享专有账户的特殊处理
            if(UserStatusManager.isOffsetUid(statusData.mUid)){
                // 如果是自己共享的界面就显示特有UI,否则加载共享
                if(UserStatusManager.isSelf(statusData.mUid)){
                    screenShareLayout.setVisibility(VISIBLE);
                    surfaceContainer.setVisibility(GONE);
                }else{
                    surfaceContainer.setVisibility(VISIBLE);

                    // 显示别人屏幕共享
                    if (statusData.mView != null) {
                        // The view is attached again only if the container does not already hold
                        // it. Before attaching, it is removed from its old parent, because a View
                        // may have just one parent.
                        if (surfaceContainer.getMeetingSurfaceView() != statusData.mView) {
                            if (statusData.mView.getParent() != null) {
                                ViewGroup vg =((ViewGroup) statusData.mView.getParent());
                                vg.removeView(statusData.mView);
                            }
                            // 添加到新的父容器中
                            surfaceContainer.addMeetingSurface(statusData.mView,
                                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                            FrameLayout.LayoutParams.MATCH_PARENT));
                        }
                    }

                    // The label is looked up by the real uid, in decimal string form, and not by
                    // the screen-share uid.
                    showSharerName("" + UserStatusManager.toRealUid(statusData.mUid),
                            screenShareName);
                }

            }else{
                // 直接显示画面
                surfaceContainer.setVisibility(VISIBLE);

                // Unlike the screen-share branch, a plain video view is always detached and added
                // again, even if this container already holds it.
                if (statusData.mView != null) {
                    if(statusData.mView.getParent() != null){
                        ViewGroup vg = (ViewGroup) statusData.mView.getParent();
                        vg.removeView(statusData.mView);
                    }
                    surfaceContainer.addMeetingSurface(statusData.mView,
                            new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                    FrameLayout.LayoutParams.MATCH_PARENT));
                }
            }
        }
    }

    /**
     * Sorts the list in place. Any exception from the sort is printed and the sort is tried again,
     * up to five times; the result is true once an attempt completes, and false if all five fail.
     */
    private boolean sortMembers(List<UserStatusData> memberList){
        if(statusComparator == null){
            // Order: the local user first, then higher role, then members with status 4 before
            // those without it, then members with status 2 before those without it. Among members
            // without status 2, the one with the later change time for status 2 comes first; among
            // members with it, the earlier join time comes first.
            statusComparator = (o1, o2) -> {
                if(o1.getUid() == UserStatusManager.getInstance().selfUid){
                    return -1;
                }else if(o2.getUid() == UserStatusManager.getInstance().selfUid){
                    return 1;
                }

                if(o2.getRole() != o1.getRole()){
                    return o2.getRole() - o1.getRole();
                }

                boolean o1Speaker = o1.containStatus(4);
                boolean o2Speaker = o2.containStatus(4);
                if(o1Speaker != o2Speaker){
                    return !o1Speaker ? 1 : -1;
                }

                boolean o1Offline = !o1.containStatus(2);
                boolean o2Offline = !o2.containStatus(2);
                if(o1Offline != o2Offline){
                    return o1Offline ? 1 : -1;
                }

                if(o1Offline){
                    // 比较离线时间,离线时间越久的越排后面
                    long o1OutTime = o1.getStatusChangeTime(2, false);
                    long o2OutTime = o2.getStatusChangeTime(2, false);
                    return (int)(o2OutTime - o1OutTime);
                }else {
                    return (int)(o1.getJoinTime() - o2.getJoinTime());
                }
            };
        }

        boolean success = false;
        for(int index = 0; index < 5 && !success; ++index){
            try{
                Collections.sort(memberList, statusComparator);
                success = true;
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        return success;
    }

    public static boolean isFullScreen(MeetMainView view){
        return view.fullScreen;
    }

    public static UserStatusData getStatusData(MeetMainView view){
        return view.statusData;
    }

    public static ImageView getBottomImage(MeetMainView view){
        return view.bottomImage;
    }

    /**
     * If the desk image has no width yet, it waits for one layout pass and tries again. Otherwise
     * the desk height is 0.62 of its width: a width of 1000 px gives 620 px, and the top image
     * height becomes 310 px plus the top margin.
     */
    private void setDesk(int topMargin){

        if(bottomImage.getMeasuredWidth() == 0){
            bottomImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removing the listener makes this a one-shot retry, so the desk is not sized
                    // again on every later layout.
                    getBottomImage(MeetMainView.this).getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    applyDesk(MeetMainView.this, topMargin);
                }
            });

            return;
        }

        MarginLayoutParams params = (MarginLayoutParams) bottomImage.getLayoutParams();

        int height = (int) (bottomImage.getMeasuredWidth() * 0.62);
        params.height = height;
        params.topMargin = topMargin;

        MarginLayoutParams topParams = (MarginLayoutParams) topImage.getLayoutParams();
        topParams.height = height/2 + topMargin;
    }

    public static void applyDesk(MeetMainView view, int topMargin){
        view.setDesk(topMargin);
    }

    /**
     * A one-shot listener that runs layoutViews after the next global layout, once
     * getMeasuredHeight is no longer zero.
     */
    private void waitForLayout(){

        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);

                relayoutViews(MeetMainView.this);
            }
        });
    }

    public static void relayoutViews(MeetMainView view){
        view.layoutViews();
    }

    /**
     * Worked example at height 1000 px with dp2px(70) = 140 and dp2px(94) = 188: topMargin is 120
     * and deskMargin 420, so the member grid would sit at 560. A 300 px grid leaves a gap of 140,
     * which is below 188, so the grid moves up to 1000 − 188 − 300 = 512.
     */
    private void layoutViews(){

        // 重新布局
        int totalHeight = getMeasuredHeight();

        // 文字部分保持比例
        int topMargin = (int) (topRatio * totalHeight);

        // 桌子位置
        int deskMargin = (int) (deskRatio * totalHeight);

        // 正常应该在的位置
        int nomalMargin = deskMargin + DisplayUtils.dp2px(getContext(), 70f);

        // 如果不够显示区域就要挤
        int blank = totalHeight - nomalMargin - memberView.getMeasuredHeight();
        int minBlank = DisplayUtils.dp2px(getContext(), 94f);
        if(blank < minBlank){
            nomalMargin = totalHeight - minBlank - memberView.getMeasuredHeight();
        }

        ((MarginLayoutParams)lessonLayout.getLayoutParams()).topMargin = topMargin;
        ((MarginLayoutParams)memberView.getLayoutParams()).topMargin = nomalMargin;

        setDesk(deskMargin);
    }

    /**
     * The Context is cast to LifecycleOwner, so a host that isn't one throws ClassCastException
     * during construction. Updates are applied only while no user is selected, because only the
     * lesson scene lists members.
     */
    private void observeMembers(){
        UserStatusManager.getInstance().getStatusLiveData()
                .observe((LifecycleOwner) getContext(), new Observer<List<UserStatusData>>() {
            @Override
            public void onChanged(@Nullable List<UserStatusData> data) {
                if(getStatusData(MeetMainView.this) == null){
                    refreshViews(MeetMainView.this);
                }
            }
        });
    }

    public static void refreshViews(MeetMainView view){
        view.updateContent();
    }

    /**
     * The TextView is tagged with the uid being looked up. A callback whose uid no longer matches
     * the tag belongs to an earlier sharer and is ignored. A callback that arrives after its
     * Context is destroyed is also ignored.
     */
    private void showSharerName(String puid, TextView textView) {
        textView.setTag(puid);
        ContactLoader.getInstance(getContext()).queryPersonInfo(puid, new ContactLoader.PersonCallback() {
            @Override
            public void onFound(ContactPersonInfo person) {


                if(ImageLoader2.isContextDestroyed(getContext())){
                    return;
                }

                if(!TextUtils.equals(puid, textView.getTag().toString())){
                    return;
                }

                // A missing record is replaced by a placeholder that holds only the uid, so the
                // label is always built from getShowName.
                if (person == null) {
                    person = new ContactPersonInfo();
                    person.setUid(puid);
                }

                textView.setVisibility(isFullScreen(MeetMainView.this) ? GONE : VISIBLE);
                String name = puid + getContext().getString(R.string.course_online_screen_sharing_now);
                if(person != null){
                    name = person.getShowName() + getContext().getString(R.string.course_online_screen_sharing_now);
                }
                textView.setText(name);

            }

            @Override
            public void onNotFound() {

                if(ImageLoader2.isContextDestroyed(getContext())){
                    return;
                }

                if(!TextUtils.equals(puid, textView.getTag().toString())){
                    return;
                }

                textView.setVisibility(isFullScreen(MeetMainView.this) ? GONE : VISIBLE);
                // When no contact is found, the label is the raw uid followed by a literal suffix,
                // not by the string resource used in onFound.
                String name = puid + "正在共享屏幕";
                textView.setText(name);
            }
        });
    }
}
