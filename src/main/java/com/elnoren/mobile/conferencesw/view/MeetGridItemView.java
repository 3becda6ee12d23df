/*
 * Shows one participant tile for a grid: either the user's live TextureView video or an avatar,
 * with a name, mic state and a role badge. setStatusData binds a UserStatusData, attaches
 * statusObserver to its LiveData and runs the first video and nickname refresh. After that,
 * LiveData changes and EventBus DeviceInfo2 events for the same uid both lead to
 * updateVideoStatusOnView. Name and avatar arrive asynchronously from ContactLoader, and a tag on
 * the name view drops results meant for a previously bound user. The EventBus subscription lasts
 * from attach to detach, so events reach the tile only while it is in a window.
 */
package com.elnoren.mobile.conferencesw.view;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.conferencehx.LessonMember;
import com.elnoren.mobile.conferencesw.LessonOnlineManager;
import com.elnoren.mobile.conferencesw.UserStatusData;
import com.makeramen.roundedimageview.RoundedImageView;
import com.elnoren.study.contacts.ContactPersonInfo;

import contact.repository.ContactLoader;
import app.gl.capture.UserStatusManager;
import app.core.course.online.event.DeviceInfo2;
import app.util2.ImageLoader2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MeetGridItemView extends RelativeLayout{

    public RoundedImageView avatarImage;
    public MicStatusWithNameView micStatusView;
    public ImageView roleIcon;
    public MeetSurfaceViewContainer surfaceContainer;
    public ViewGroup callLayout;

    public UserStatusData statusData;
    /**
     * A single observer instance is reused across bindings, so it must be removed from the old
     * LiveData before being attached to a new one; setStatusData and onDetachedFromWindow both do
     * this.
     */
    public Observer<UserStatusData> statusObserver;

    public MeetGridItemView(Context context) {
        this(context, null);
    }

    public MeetGridItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews(){
        LayoutInflater.from(getContext()).inflate(R.layout.meeting_next_page_fragment_item, this);

        avatarImage = (RoundedImageView) findViewById(R.id.roundImage);
        micStatusView = (MicStatusWithNameView) findViewById(R.id.vg_mic_name);
        roleIcon = (ImageView) findViewById(R.id.iv_role);
        micStatusView.setFrom(2);
        surfaceContainer = (MeetSurfaceViewContainer)findViewById(R.id.rl_surface);
        callLayout = (ViewGroup) findViewById(R.id.rl_call);
        // The call layout starts hidden and is shown only by updateVideoStatusOnView, when the
        // bound data contains status 8.
        callLayout.setVisibility(GONE);
        setBackgroundColor(0xFF25282E);

        statusObserver = new Observer<UserStatusData>() {
            @Override
            public void onChanged(@Nullable UserStatusData userStatusData) {
                refreshView(MeetGridItemView.this);
            }
        };
    }

    private void applyStatusData(){
        // 还没有设置数据
        if(statusData == null){
            /// 更新界面
            this.setVisibility(GONE);
        }else{
            this.setVisibility(VISIBLE);

            micStatusView.micStatusView.setNomalStaus(true);
            micStatusView.micStatusView.setUserId(statusData.mUid);

            // getContext() is cast to LifecycleOwner, so the tile must be inflated with a
            // lifecycle-aware context. The observation lasts until that owner is destroyed or the
            // observer is removed.
            statusData.getLiveDataStatus().observe((LifecycleOwner) getContext(), statusObserver);
            // 初始化状态
            updateVideoStatusOnView();
            updateNickname();
        }
    }

    /**
     * EventBus delivers every DeviceInfo2 here. Only an event whose uid equals the bound mUid
     * redraws the tile; other uids, or an unbound tile, are ignored.
     */
    @Subscribe
    public void dealEvent(DeviceInfo2 di){
        // 状态数据已经改变了
        int uid = di.uid;
        /// 是我的状态改变了再刷新
        if(statusData != null && uid == statusData.mUid){
            // 还原UI
            updateVideoStatusOnView();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Registration is paired with the unregister in onDetachedFromWindow. EventBus throws if
        // the same subscriber registers twice without unregistering in between.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetachedFromWindow() {
        if(statusData != null) statusData.getLiveDataStatus().removeObserver(statusObserver);
        EventBus.getDefault().unregister(this);

        super.onDetachedFromWindow();
    }

    public void setStatusData(UserStatusData statusData){
        // 先取消监听原来的状态对象
        if(this.statusData != null) this.statusData.getLiveDataStatus().removeObserver(statusObserver);

        this.statusData = statusData;

        // 先刷新状态
        applyStatusData();
    }

    public static void refreshView(MeetGridItemView view){
        view.updateVideoStatusOnView();
    }

    private void loadPersonInfo() {
        // 界面进行复用时，让它进行Tag标识，防止加载数据成功时不是自己要展示的那份数据。
        final String puid = statusData.getPuid();
        micStatusView.nameView.setTag(puid);
        ContactLoader.getInstance(getContext()).queryPersonInfo(puid, new ContactLoader.PersonCallback() {
            @Override
            public void onFound(ContactPersonInfo person) {

                if(ImageLoader2.isContextDestroyed(getContext())){
                    return;
                }

                if(!TextUtils.equals(puid, getMicStatusView(MeetGridItemView.this).nameView.getTag().toString())){
                    return;
                }

                if (person == null) {
                    person = new ContactPersonInfo();
                    person.setUid(puid);
                }

                // 更新数据模型
                LessonMember member = UserStatusManager.getInstance().buildLessonMember(puid);
                if(getStatusData(MeetGridItemView.this) != null) getStatusData(MeetGridItemView.this).setLessonMember(member);

                ImageLoader2.loadImage(
                        getContext(),
                        member.getPic(),
                        getAvatarImage(MeetGridItemView.this),
                        R.drawable.icon_user_head_portrait);
                getMicStatusView(MeetGridItemView.this).nameView.setText(member.getUsername());

            }

            @Override
            public void onNotFound() {

                if(ImageLoader2.isContextDestroyed(getContext())){
                    return;
                }

                if(!TextUtils.equals(puid, getMicStatusView(MeetGridItemView.this).nameView.getTag().toString())){
                    return;
                }

                // When no contact is found, a fresh ContactPersonInfo carrying only the uid
                // supplies the picture and display name. The placeholder drawable is the avatar's
                // fallback.
                ContactPersonInfo person = new ContactPersonInfo();
                person.setUid(puid);
                ImageLoader2.loadImage(
                        getContext(),
                        person.getPic(),
                        getAvatarImage(MeetGridItemView.this),
                        R.drawable.icon_user_head_portrait);
                getMicStatusView(MeetGridItemView.this).nameView.setText(person.getShowName());

            }
        });
    }

    private void updateNickname(){
        // 更新昵称
        LessonMember member = statusData.getLessonMember();
        // 不为空并且昵称不为空
        if (member != null && !TextUtils.isEmpty(member.getUsername())) {
            micStatusView.nameView.setText(member.getUsername());
        }
        // 要重新拉取
        loadPersonInfo();
    }

    private void updateVideoStatusOnView(){
        // Status 1 hides the whole tile and skips the rest of the method; otherwise the tile is
        // made visible again.
        if(statusData != null && statusData.containStatus(1)){
            setVisibility(GONE);
            return;
        }else{
            setVisibility(VISIBLE);
        }

        LessonOnlineManager.log("MeetGridItemView------updateVideoStatusOnView---------uid==="
                + statusData.mUid);

        // 更新角色
        int role = statusData.getRole();
        // The badge is hidden by default. Role 1 shows icon_course_teacher, role 2 shows
        // icon_course_order, and any other role leaves it hidden.
        roleIcon.setVisibility(GONE);
        if (role == 1) {
            roleIcon.setVisibility(VISIBLE);
            roleIcon.setImageResource(R.drawable.icon_course_teacher);
        } else if (role == 2) {
            roleIcon.setVisibility(VISIBLE);
            roleIcon.setImageResource(R.drawable.icon_course_order);
        }

        // Avatar mode is used when the data has status 1 or status 8, or has no TextureView;
        // status 8 also shows the call layout. Otherwise video mode hides the avatar and the call
        // layout.
        if(statusData.containStatus(1) || statusData.mView == null || statusData.containStatus(8)){
            LessonOnlineManager.log("------updateVideoStatusOnView---------222222===");
            if(statusData.containStatus(8)){
                callLayout.setVisibility(VISIBLE);
            }else{
                callLayout.setVisibility(GONE);
            }
            avatarImage.setVisibility(VISIBLE);
            surfaceContainer.setVisibility(GONE);
        }else{
            LessonOnlineManager.log("------updateVideoStatusOnView---------11111111111===");
            callLayout.setVisibility(GONE);
            avatarImage.setVisibility(GONE);
            surfaceContainer.setVisibility(VISIBLE);

            // 判断界面是否被使用
            if(surfaceContainer.getMeetingSurfaceView() == statusData.mView){
                return;
            }
            // 移除自己和控件在用的
            surfaceContainer.removeSurface();
            TextureView view = statusData.mView;
            if(view.getParent() != null) ((MeetSurfaceViewContainer)view.getParent()).removeSurface();
            surfaceContainer.addSurfaceView(
                    view,
                    new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                            LayoutParams.MATCH_PARENT));

        }

    }

    /**
     * These static accessors let the anonymous callbacks read fields through
     * MeetGridItemView.this.
     */
    public static MicStatusWithNameView getMicStatusView(MeetGridItemView view){
        return view.micStatusView;
    }

    public static UserStatusData getStatusData(MeetGridItemView view){
        return view.statusData;
    }

    public static RoundedImageView getAvatarImage(MeetGridItemView view){
        return view.avatarImage;
    }
}
