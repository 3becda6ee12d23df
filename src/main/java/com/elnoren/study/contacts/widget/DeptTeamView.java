/*
 * A header for a group-info screen that inflates its own layout on construction and forwards taps
 * on the name and add-member rows to a GroupHeaderListener. It shows the group name, the member
 * count label and a QR code section. setCreateDeptData sets the initial switch state and fills the
 * section. A tap on the switch calls the ContactAllViewModel and updates qrCodeShown, the switch
 * and the section from the response. Before the switch is tapped, the view model must be set,
 * deptData must be present, and the context must be a LifecycleOwner.
 */
package com.elnoren.study.contacts.widget;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.study.contacts.R;
import com.elnoren.study.contacts.bean.CreateDeptData;
import com.elnoren.study.contacts.viewmodel.ContactAllViewModel;
import com.fanzhou.to.TData;
import com.kyleduo.switchbutton.SwitchButton;

import app.net.http2.DisplayUtils;
import app.util2.ImageLoader2;
import app.widget.ToastUtils2;
import app.util2.ImageUrls;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DeptTeamView extends LinearLayout implements View.OnClickListener {
    public TextView groupNameLabel; // 标签：群组名称
    public RelativeLayout groupNameRow; // 点击群组名称
    public RelativeLayout addMemberRow; // 点击添加成员
    public RelativeLayout groupMemberRow; // 群组成员信息布局
    public TextView memberLabel; // 标签：群成员
    public SwitchButton qrCodeSwitch; // 开关：显示群二维码
    public LinearLayout qrCodeDetailLayout; // 群二维码信息总布局

    public TextView qrCodeIntro;
    public TextView qrCodeInstructions;
    public TextView inviteCodeView;
    public ImageView qrCodeImage;
    public ContactAllViewModel viewModel;

    public Context context;
    /**
     * Mirrors what the header last applied. The switch handler reads it to choose between opening
     * and closing, and it changes only in setCreateDeptData or a server response.
     */
    public boolean qrCodeShown = false; // 群二维码是否显示

    public GroupHeaderListener listener;
    public CreateDeptData deptData;

    public interface GroupHeaderListener {
        void onGroupNameClick();

        void onAddMemberClick();

        void onQrCodeReady(String url, long expireTime);
    }

    public DeptTeamView(Context context) {
        super(context);
        this.context = context;
        // Both constructors inflate, so child views exist as soon as the object is built.
        initViews();
    }

    public DeptTeamView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    // 初始化布局
    public void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // With this as the root, the layout's children are attached directly inside this
        // LinearLayout.
        inflater.inflate(R.layout.view_team_info_header, this);

        qrCodeDetailLayout = findViewById(R.id.vgGroupQRCodeDetail);
        groupNameLabel = findViewById(R.id.tvLabGroupName);
        groupNameRow = findViewById(R.id.rlGroupName);
        groupNameRow.setOnClickListener(this);
        addMemberRow = findViewById(R.id.rlAddMember);
        addMemberRow.setOnClickListener(this);
        memberLabel = findViewById(R.id.tvMemberLable);
        groupMemberRow = findViewById(R.id.rlGroupMember);
        qrCodeSwitch = findViewById(R.id.cbGroupQRCode);
        inviteCodeView = findViewById(R.id.tvInviteCode);
        qrCodeSwitch.setOnClickListener(this);
        qrCodeImage = findViewById(R.id.ivGroupQRCode);
        qrCodeIntro = findViewById(R.id.tvQRCodeIntro);
        qrCodeInstructions = findViewById(R.id.tvQRCodeInstructions);
    }

    /**
     * getShowqrcode() == 1 means shown. The config is bound in both cases, so the invite code and
     * image are ready before the section is revealed.
     */
    public void setCreateDeptData(CreateDeptData deptData) {
        this.deptData = deptData;
        CreateDeptData.Deptconfig config = deptData.getDeptconfig();
        setTvLabGroupNameText(deptData.getName());
        if (config.getShowqrcode() == 1) {
            qrCodeShown = true;
            qrCodeSwitch.setChecked(true);
            qrCodeDetailLayout.setVisibility(VISIBLE);
        } else {
            qrCodeShown = false;
            qrCodeSwitch.setChecked(false);
            qrCodeDetailLayout.setVisibility(GONE);
        }
        bindDeptConfig(config);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rlGroupName) {
            // A group-name tap is forwarded only after setCreateDeptData has supplied data.
            if (listener != null && deptData != null) {
                listener.onGroupNameClick();
            }
        } else if (id == R.id.rlAddMember) {
            if (listener != null) {
                listener.onAddMemberClick();
            }
        } else if (id == R.id.cbGroupQRCode) {
            // The choice comes from qrCodeShown rather than the switch's own checked state, and
            // the final UI state is applied from the server result.
            if (qrCodeShown) {
                closeQrCode();
            } else {
                openQrCode();
            }
        }
    }

    private void closeQrCode() {
        if (deptData == null) {
            return;
        }
        // The cast requires the context to be a LifecycleOwner, or a ClassCastException is thrown.
        // LiveData delivers results only while that owner is active.
        viewModel.getDeptConfig(deptData.getDeptconfig().getDeptid() + "").observe((LifecycleOwner) context, new Observer<TData<CreateDeptData.Deptconfig>>() {
            @Override
            public void onChanged(@Nullable TData<CreateDeptData.Deptconfig> data) {
                // A result of 1 confirms the section is hidden. Any other result restores the
                // shown state and toasts the server message, or a default text when it is empty.
                if (data.getResult() == 1) {
                    qrCodeShown = false;
                    qrCodeSwitch.setChecked(false);
                    qrCodeDetailLayout.setVisibility(GONE);
                } else {
                    qrCodeShown = true;
                    qrCodeSwitch.setChecked(true);
                    qrCodeDetailLayout.setVisibility(VISIBLE);
                    String errorMsg = data.getErrorMsg();
                    if (TextUtils.isEmpty(errorMsg)) {
                        errorMsg = "关闭群二维码失败";
                    }
                    ToastUtils2.showToast(context, errorMsg);
                }
            }
        });

    }

    private void openQrCode() {
        if (deptData == null) {
            return;
        }
        // On success the returned config is bound, so the invite code and QR image come from the
        // fresh response rather than from setCreateDeptData.
        viewModel.getDeptConfigById(deptData.getDeptconfig().getDeptid() + "").observe((LifecycleOwner) context, new Observer<TData<CreateDeptData.Deptconfig>>() {
            @Override
            public void onChanged(@Nullable TData<CreateDeptData.Deptconfig> data) {
                if (data.getResult() == 1) {
                    qrCodeShown = true;
                    qrCodeSwitch.setChecked(true);
                    qrCodeDetailLayout.setVisibility(VISIBLE);
                    bindDeptConfig(data.getData());
                } else {
                    qrCodeShown = false;
                    qrCodeSwitch.setChecked(false);
                    qrCodeDetailLayout.setVisibility(GONE);
                    String errorMsg = data.getErrorMsg();
                    if (TextUtils.isEmpty(errorMsg)) {
                        errorMsg = "关闭群二维码失败";
                    }
                    ToastUtils2.showToast(context, errorMsg);
                }
            }
        });
    }

    public void setContactAllVewModel(ContactAllViewModel viewModel) {
        this.viewModel = viewModel;
    }

    private void bindDeptConfig(CreateDeptData.Deptconfig config) {
        inviteCodeView.setText(config.getIncode());
        // A white placeholder replaces any earlier image while the new one loads.
        qrCodeImage.setImageDrawable(new ColorDrawable(Color.WHITE));
        String code2url = config.getConfig().getCode2url();
        int size = DisplayUtils.dpToPx(context, 202);
        // Only a non-empty address is resized, to 202dp in pixels for both sides. An empty one is
        // passed to the loader unchanged.
        if (!TextUtils.isEmpty(code2url)) {
            // 按显示尺寸生成二维码图片地址
            code2url = ImageUrls.toSizedUrlWithMode(code2url, size, size, 1);
        }
        ImageLoader2.display(getContext(), code2url, qrCodeImage);
        SpannableString spanText = new SpannableString("使用超星客户端首页右上角的扫一扫");
        // Colours characters 2 through 6 of the intro text (the end index 7 is exclusive).
        spanText.setSpan(new ForegroundColorSpan(0xFF0099FF), 2, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        qrCodeIntro.setText(spanText);
        formatExpireTime(config.getExpiretime());
    }

    public void formatExpireTime(long expiretime) {
        // Date reads expiretime as milliseconds since the epoch, and SimpleDateFormat formats it
        // in the device's default time zone.
        Date d = new Date(expiretime);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        sdf.format(d);
    }

    // 设置群名字
    public void setTvLabGroupNameText(String groupname) {
        groupNameLabel.setText(groupname);
    }

    public void setTvMemberLableText(String membernum) {
        // Builds "<member label>:<count><people label>" from two string resources around the given
        // count.
        String labelText = getResources().getString(R.string.pcenter_contents_member)+":" +membernum
                +getResources().getString(R.string.pcenter_contents_people);
        memberLabel.setText(labelText);
    }

    // 设置群监听器
    public void setGroupInfoHeaderListener(GroupHeaderListener listener) {
        this.listener = listener;
    }

    //判断群成员信息布局是否显示
    public void setIsShowText(boolean isShow) {
        // Shows the member row when true and removes it from layout when false.
        if (isShow == true) {
            groupMemberRow.setVisibility(VISIBLE);
        } else {
            groupMemberRow.setVisibility(GONE);
        }
    }

}
