/*
 * Builds the header of a group profile screen and decides, from a group's data and its permission
 * flags, which rows appear, what they show and what happens on tap or toggle. The constructors
 * inflate the layout and look up the rows; bindGroup then stores the Group and its GroupAuth in
 * shared fields and runs a fixed sequence of bind methods that read them. Each user action is
 * forwarded to the single ProfileListener given to setOnChangedListener. Call setShowGroupName and
 * setShowIntroduce before bindGroup, and set the listener before the user can touch the header,
 * since several handlers call it without a null check.
 */
package com.elnoren.mobile.group.ui;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.settings.VersionUpgradActivity;
import android.widget.Switch;
import com.kyleduo.switchbutton.SwitchButton;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import e.g.u.v0.groupdb.GroupUnreadMessageDao;
import app.util2.ImageLoader2;
import app.common.storage.PathUtils;
import app.net.http2.BitmapUtils;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;

import java.io.File;
import java.util.Calendar;

/**
 * 圈群资料页的头部
 */
public class HeaderGroupProfile extends RelativeLayout {
    /**
     * Many of these row and widget references are assigned in findViews from the inflated layout;
     * the bind methods then show, hide or wire them according to the group's flags.
     */
    public RelativeLayout nameRow;
    public TextView nameText;
    public GroupAvatar avatar;
    public RelativeLayout qrCodeSwitchRow;
    public SwitchButton qrCodeSwitch;
    public TextView slideQrCodeText;
    public TextView switchQrCodeText;
    public RelativeLayout qrCodeSlideRow;
    public TextView qrCodeSlideText;
    public RelativeLayout qrCodeRow;
    public TextView reloadQrCodeText;
    public ProgressBar loadingBar;
    public ImageView qrCodeImage;
    public Button shareButton;
    public TextView scanHintText;
    public RelativeLayout codeRow;
    public TextView codeText;
    public TextView instructionsText;
    public RelativeLayout validateRow;
    public Switch validateSwitch;
    public RelativeLayout qrCodeVisibleRow;
    public Switch qrCodeVisibleSwitch;
    public View showRow;
    public Switch showSwitch;
    public RelativeLayout addMemberRow;
    public RelativeLayout groupSettingRow;
    public RelativeLayout groupDynamicRow;
    public Switch groupDynamicSwitch;
    public RelativeLayout redHintRow;
    public Switch redHintSwitch;
    public TextView introductTab;
    public TextView adminIntroductText;
    public TextView introductContent;
    public RelativeLayout introductRow;
    public RelativeLayout topicSettingRow;
    public RelativeLayout groupChatRow;
    public TextView introductText;
    public View topicCheckRow;
    public TextView topicCheckCount;
    public View groupChatSetView;
    public Switch groupChatSwitch;
    /**
     * Receives every action raised by the header; some handlers test it for null and others call
     * it directly.
     */
    public ProfileListener listener;
    public RelativeLayout extraRow;
    public ImageView extraImage;
    public TextView extraText;
    public View extraView;
    public RelativeLayout attentionRow;
    public Switch attentionSwitch;
    public RelativeLayout lockAddRow;
    public Switch lockAddSwitch;
    /**
     * 显示或者隐藏圈群名称
     */
    public boolean showGroupName = true;
    public TextView nameArrow;
    public Switch picSwitch;
    public RelativeLayout chatNotifyRow;
    public RelativeLayout settingTjRow;
    public RelativeLayout settingTagRow;

    /**
     * Only bindName reads this flag, so a change takes effect on the next bindGroup call and does
     * not touch a row that is already bound.
     */
    public void setShowGroupName(boolean showGroupName) {
        this.showGroupName = showGroupName;
    }

    /**
     * 显示或者隐藏圈群介绍
     */
    public boolean showIntroduce = true;

    /**
     * Only bindIntroduct reads this flag, so it must be set before bindGroup to affect the
     * introduction rows.
     */
    public void setShowIntroduce(boolean showIntroduce) {
        this.showIntroduce = showIntroduce;
    }

    /**
     * Kept for inflation, Glide requests, string lookup, clipboard copy, toasts and starting
     * activities.
     */
    public Context context;
    /**
     * The inflated header layout, added as this view's only child.
     */
    public View contentView;

    public ImageLoader2 presenter = ImageLoader2.getInstance();

    /**
     * Set by bindGroup and read by every bind method and by several click handlers, so none of
     * them may run before bindGroup.
     */
    public Group group;
    /**
     * Permission flags held as integers and compared against 0 or 1; bindGroup puts a new
     * GroupAuth here when the group has none, so the bind methods dereference it without checks.
     */
    public GroupAuth groupAuth;

    public GroupUnreadMessageDao resourceHelper;

    /**
     * Chains into the three-argument constructor with no attributes and default style 0.
     */
    public HeaderGroupProfile(Context context) {
        this(context, null);
    }

    public HeaderGroupProfile(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here, so the layout is inflated and the view references are looked up
     * as soon as the object exists; group data arrives later through bindGroup.
     */
    public HeaderGroupProfile(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Stored before inflateView because inflation uses it.
        this.context = context;
        inflateView();
    }

    private void inflateView() {
        // Inflated with a null parent, so the layout root's own width and height are not applied;
        // the explicit full-width, wrap-content params below take their place.
        contentView = LayoutInflater.from(context).inflate(R.layout.header_group_profile, null);
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        this.addView(contentView, params);
        // Runs after addView so every findViewById lookup searches the freshly inflated tree.
        findViews(contentView);
    }

    private void findViews(View contentView) {
        nameRow = (RelativeLayout) contentView.findViewById(R.id.rlName);
        nameText = (TextView) contentView.findViewById(R.id.tvName);
        avatar = (GroupAvatar) contentView.findViewById(R.id.ivAvatar);
        qrCodeSwitchRow = (RelativeLayout) contentView.findViewById(R.id.rlQRCodeSwitch);
        qrCodeSwitch = (SwitchButton) contentView.findViewById(R.id.cbQRCodeSwitch);
        qrCodeSlideRow = (RelativeLayout) contentView.findViewById(R.id.rlQRCodeSlide);
        qrCodeSlideText = (TextView) contentView.findViewById(R.id.tvQRCodeSlide);
        qrCodeRow = (RelativeLayout) contentView.findViewById(R.id.rlQRCode);
        reloadQrCodeText = (TextView) contentView.findViewById(R.id.tvReloadQRCode);
        loadingBar = (ProgressBar) contentView.findViewById(R.id.pbLoading);
        qrCodeImage = (ImageView) contentView.findViewById(R.id.ivQRCode);
        shareButton = (Button) contentView.findViewById(R.id.btnShare);
        scanHintText = (TextView) contentView.findViewById(R.id.tvScanHint);
        codeRow = (RelativeLayout) contentView.findViewById(R.id.rlCode);
        codeText = (TextView) contentView.findViewById(R.id.tvCode);
        instructionsText = (TextView) contentView.findViewById(R.id.tvInstructions);

        qrCodeVisibleRow = (RelativeLayout) contentView.findViewById(R.id.rlQRCodeVisible);
        validateSwitch = (Switch) contentView.findViewById(R.id.cbValidateSwitch);
        validateRow = (RelativeLayout) contentView.findViewById(R.id.rlValidate);
        qrCodeVisibleSwitch = (Switch) contentView.findViewById(R.id.cbQRCodeVisibleSwitch);

        redHintRow = (RelativeLayout) contentView.findViewById(R.id.rlRedHint);
        redHintSwitch = (Switch) contentView.findViewById(R.id.cbRedHint);
        addMemberRow = (RelativeLayout) contentView.findViewById(R.id.rlAddMember);
        groupSettingRow = (RelativeLayout) contentView.findViewById(R.id.rlGroupSetting);
        groupDynamicRow = (RelativeLayout) contentView.findViewById(R.id.rlGroupDynamic);
        groupDynamicSwitch = (Switch) contentView.findViewById(R.id.cbGroupDynamic);
        introductTab = (TextView) contentView.findViewById(R.id.tvIntroductTab);
        introductContent = (TextView) contentView.findViewById(R.id.tvIntroductContent);
        introductRow = (RelativeLayout) contentView.findViewById(R.id.rlIntroduct);
        introductText = (TextView) contentView.findViewById(R.id.tvIntroduct);
        topicSettingRow = (RelativeLayout) contentView.findViewById(R.id.rlGroupTopicSetting);
        adminIntroductText = (TextView) contentView.findViewById(R.id.tvGroupIntroduct_admin);
        nameArrow = (TextView) contentView.findViewById(R.id.tvNameArrow);
        slideQrCodeText = (TextView) contentView.findViewById(R.id.tvSlideQRCodeText);
        switchQrCodeText = (TextView) contentView.findViewById(R.id.tvSwitchQRCodeText);
        topicCheckRow = contentView.findViewById(R.id.rlTopicCheck);
        topicCheckCount = (TextView) contentView.findViewById(R.id.tv_topic_check_count);

        chatNotifyRow = (RelativeLayout) contentView.findViewById(R.id.rlGroupChating_notify);

        // The row's visibility is decided later in bindGroup from getShowRank2; the click is wired
        // once here and is null-checked.
        settingTjRow = (RelativeLayout) contentView.findViewById(R.id.rlGroupSetting_tj);
        settingTjRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onSettingTjClick();
                }
            }
        });
        settingTagRow = (RelativeLayout) contentView.findViewById(R.id.rlGroupSetting_tag);
        // Hidden at setup, and no method in this class makes it visible again, so its click
        // handler only fires if the row is shown from outside.
        settingTagRow.setVisibility(GONE);
        settingTagRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onSettingTagClick();
                }
            }
        });
    }

    /**
     * Ignores a null or missing file and leaves the current image; otherwise hands the avatar a
     * file URI string.
     */
    public void setAvatar(File file) {
        if (file != null && file.exists()) {
            avatar.setImage(Uri.fromFile(file).toString());
        }
    }

    /**
     * Returns early when the name is switched off, before any text or listener is set; otherwise
     * the name is shown and the row is made editable only when renaming is allowed.
     */
    private void bindName() {
        if (!showGroupName) {
            nameRow.setVisibility(GONE);
            return;
        }
        nameText.setText(group.getName());
        //允许用户修改群名称
        if (groupAuth.getModifyName() == 1) {
            nameRow.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Calls the listener without a null check, so it must be set before the row is
                    // tapped.
                    listener.onNameClick();
                }
            });
            nameArrow.setVisibility(View.VISIBLE);
        } else {
            // Clears the compound drawables on all four sides of the name text so no indicator
            // shows next to it.
            nameText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            nameArrow.setVisibility(GONE);
        }
    }

    /**
     * The row appears only when all three hold: showActivityManage is 1, modifyName is not 1 and
     * addMem is 1. For example flags 1, 0, 1 show it, while 1, 1, 1 hide it. The click listener is
     * attached in both cases.
     */
    private void bindActivityManage() {
        if (groupAuth != null &&
                groupAuth.getShowActivityManage() == 1
                && groupAuth.getModifyName() != 1 && groupAuth.getAddMem() == 1) {
            chatNotifyRow.setVisibility(VISIBLE);
        } else {
            chatNotifyRow.setVisibility(GONE);
        }
        chatNotifyRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onChatNotifyClick();
                }
            }
        });
    }

    /**
     * Replaces any earlier listener; all handlers read the field at click time, so a later call
     * redirects them.
     */
    public void setOnChangedListener(ProfileListener listener) {
        this.listener = listener;
    }

    /**
     * One click handler for several views, choosing the callback by view id; a view whose id is
     * not listed is ignored. It calls the listener without a null check.
     */
    public class ButtonClickListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            int vId = view.getId();
            if (vId == R.id.btnShare) {
                listener.onShareClick();
            } else if (vId == R.id.tvScanHint) {
                listener.onScanHintClick();
            } else if (vId == R.id.tvInstructions) {
                listener.onInstructionsClick();
            } else if (vId == R.id.rlAddMember) {
                listener.onAddMemberClick();
            } else if (vId == R.id.rlCode) {
                listener.onQrCodeClick();
            } else if (vId == R.id.rlIntroduct) {
                listener.onIntroductClick();
            } else if (vId == R.id.ivAvatar) {
                listener.onAvatarClick();
            }
        }
    }

    /**
     * Both rows start hidden on every bindGroup call; only bindInviteCode can show them again.
     */
    private void hideQrCode() {
        qrCodeRow.setVisibility(GONE);
        // hide short invite code
        codeRow.setVisibility(GONE);
    }

    /**
     * With no image URL it shows the failure state and makes no request. Otherwise it prefers a
     * local copy at the path PathUtils gives for the URL, then loads a bitmap with Glide. Success
     * writes the bitmap to that path so a later call takes the local branch; failure deletes the
     * local file and makes the reload text retry by calling this method again.
     */
    private void loadQrCode() {
        String imgUrl = group.getQrcode_img();
        if (StringUtils3.isEmpty(imgUrl)) {
            loadingBar.setVisibility(View.GONE);
            // Shows a load-failure message in place of the image.
            reloadQrCodeText.setText("二维码加载失败");
            reloadQrCodeText.setVisibility(View.VISIBLE);
            qrCodeImage.setImageResource(R.drawable.ic_default_image);
            // Removes any earlier tap handler from the image while it shows the default drawable.
            qrCodeImage.setOnClickListener(null);
            return;
        }
        String filePath = PathUtils.getLocalPath(imgUrl);
        // Swaps the remote URL for a file URI only when the local file exists; otherwise the
        // network URL is loaded.
        if (!StringUtils3.isEmpty(filePath) && new File(filePath).exists()) {
            imgUrl = Uri.fromFile(new File(filePath)).toString();
        }
        reloadQrCodeText.setVisibility(View.GONE);
        // The anonymous target needs a final reference; it keeps the local path even when no file
        // exists there yet, so a successful load writes to it.
        final String finalLocalImagePath = filePath;
        com.bumptech.glide.Glide.with(context)
                .asBitmap().load(imgUrl)
                .into(new SimpleTarget<Bitmap>() {
                       @Override
                       public void onLoadStarted(Drawable placeholder) {
                           qrCodeImage.setImageResource(R.drawable.ic_default_image);
                           loadingBar.setVisibility(View.VISIBLE);
                           qrCodeImage.setOnClickListener(null);
                       }

                       @Override
                       public void onLoadFailed(@Nullable Drawable placeholder) {
                           loadingBar.setVisibility(View.GONE);
                           reloadQrCodeText.setVisibility(View.VISIBLE);
                           qrCodeImage.setVisibility(View.INVISIBLE);
                           reloadQrCodeText.setOnClickListener(new OnClickListener() {
                               @Override
                               public void onClick(View v) {
                                   // Re-enters loadQrCode, rereading the URL and checking the
                                   // local file again.
                                   loadQrCode();
                               }
                           });
                           // Deleting the cached file means a retry finds no local copy and falls
                           // back to the remote URL; for example a damaged cached file that fails
                           // to decode is replaced by a fresh download on the next tap.
                           if (!StringUtils3.isEmpty(finalLocalImagePath)) {
                               File file = new File(finalLocalImagePath);
                               if (file.exists()) {
                                   file.delete();
                               }
                           }
                       }

                       @Override
                       public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                           loadingBar.setVisibility(View.GONE);
                           // A null bitmap is treated like a failure, but the cached file is kept.
                           if (bitmap == null) {
                               reloadQrCodeText.setVisibility(View.VISIBLE);
                               qrCodeImage.setVisibility(View.INVISIBLE);
                               reloadQrCodeText.setOnClickListener(new OnClickListener() {
                                   @Override
                                   public void onClick(View v) {
                                       loadQrCode();
                                   }
                               });
                           } else {
                               reloadQrCodeText.setVisibility(View.GONE);
                               qrCodeImage.setImageBitmap(bitmap);
                               // Restores visibility in case an earlier failure had set the image
                               // INVISIBLE.
                               qrCodeImage.setVisibility(View.VISIBLE);
                               // Caches the decoded bitmap at the local path so the next load
                               // reads the file instead of the network.
                               BitmapUtils.saveBitmap(bitmap, finalLocalImagePath);
                           }
                       }

                   }
                );
    }

    /**
     * Stores the group, then binds each row in a fixed order. The order matters: bindAddMember
     * runs before bindManager, which may hide the add-member row again, and hideQrCode runs before
     * bindInviteQrCode so the QR rows start hidden. For forumers the red hint, dynamic and manager
     * steps are skipped.
     */
    public void bindGroup(Group group, boolean isForumer) {
        // Runs before the group is stored because it depends only on the flag.
        updateDynamicVisibility(isForumer);
        this.group = group;
        this.groupAuth = group.getGroupAuth();
        if (this.groupAuth == null)
            this.groupAuth = new GroupAuth();
        bindName();
        bindIntroduct();
        bindAvatar();
        bindQrCodeSwitch();
        hideQrCode();
        bindInviteQrCode();
        bindAddMember();
        bindTopicCheck();
        //入驻圈群不需要绑定
        if (!isForumer) {
            // Skipped for forumers, so their red hint, dynamic switch and manager row keep
            // whatever state they had.
            unbindRedHint();
            bindDynamic();
            bindManager();
        }

        // Only the value 1 shows the row; any other value hides it.
        if (groupAuth.getShowRank2() == 1) {
            settingTjRow.setVisibility(VISIBLE);
        } else {
            settingTjRow.setVisibility(GONE);
        }

        // Runs last; its visibility does not depend on the other rows.
        bindActivityManage();
    }

    /**
     * Only hides the row for forumers; for other groups its visibility is left to bindDynamic.
     */
    private void updateDynamicVisibility(boolean isForumer) {
        if (isForumer) {
            groupDynamicRow.setVisibility(GONE);
        }
    }

    /**
     * The slide row replaces the switch row when all four hold: showBarcode is 0, modifyName is
     * not 1, addMem is 1 and showQrcode is not 0. For example 0, 0, 1, 1 shows the slide row with
     * the invite code, while showBarcode 1 keeps it hidden and leaves the switch row as
     * bindQrCodeSwitch set it.
     */
    private void bindInviteQrCode() {
        if (groupAuth.getShowBarcode() == 0 && groupAuth.getModifyName() != 1
                && groupAuth.getAddMem() == 1 && group.getShowQrcode() != 0) {
            qrCodeSwitchRow.setVisibility(GONE);
            qrCodeSlideRow.setVisibility(VISIBLE);
            slideQrCodeText.setText(group.getInviteCode());
            qrCodeSlideRow.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onQrCodeClick();
                    }
                }
            });
        } else {
            qrCodeSlideRow.setVisibility(GONE);
        }
    }

    /**
     * Starts the QR image load, wires the share and hint views to the shared click handler and
     * fills the invite code. The two QR rows become visible only when showBarcode is not 0 or
     * showQrcode_img is not 1; with 0 and 1 they stay as hideQrCode left them.
     */
    private void bindInviteCode() {
        loadQrCode();
        scanHintText.setText(context.getString(R.string.something_xuexitong_users));
        scanHintText.setOnClickListener(new ButtonClickListener());
        shareButton.setOnClickListener(new ButtonClickListener());
        if (StringUtils3.isEmpty(group.getInviteCode())) {
            // Whatever isEmpty treats as empty is stored back as an empty string, so the text view
            // and the clipboard copy receive that value.
            group.setInviteCode("");
        }
        codeText.setText(group.getInviteCode());
        codeText.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Reads the code from the group at press time, so it copies the current value even
                // if the group's code changes after binding.
                StringUtils3.copyToClipboard(context, group.getInviteCode());
                ToastUtils2.show(context, "邀请码已复制到粘贴板");
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
        if (groupAuth.getShowBarcode() != 0 || group.getShowQrcode_img() != 1) {
            qrCodeRow.setVisibility(VISIBLE);
            codeRow.setVisibility(VISIBLE);
        }
    }

    /**
     * Visible and clickable only when addMem is 1; otherwise the listener is removed and the row
     * hidden. bindManager may hide the row again afterwards.
     */
    private void bindAddMember() {
        if (groupAuth.getAddMem() == 1) {
            addMemberRow.setOnClickListener(new ButtonClickListener());
            addMemberRow.setVisibility(VISIBLE);
        } else {
            addMemberRow.setOnClickListener(null);
            addMemberRow.setVisibility(GONE);
        }
    }

    private void bindValidateSwitch() {
        // The change listener is removed first so the setChecked calls below do not report the
        // group's stored state back to the listener as a user change; it is attached again only
        // after the state is set.
        validateSwitch.setOnCheckedChangeListener(null);
        // Shares the modifyExpose flag with bindShowSwitch, so both rows are hidden or shown
        // together.
        if (groupAuth.getModifyExpose() == 0) {
            validateRow.setVisibility(GONE);
        } else {
            // isCheck 0 means off; any other value means on.
            if (group.getIsCheck() == 0) {
                validateSwitch.setChecked(false);
            } else {
                validateSwitch.setChecked(true);
            }
            // Consumes the editor action when CommonUtils.isFastClick returns true and passes it
            // on otherwise.
            validateSwitch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
                    if (CommonUtils.isFastClick())
                        return true;
                    return false;
                }
            });
            validateSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton checkBox, boolean enabled) {
                    listener.onValidateChanged(enabled);
                }
            });
            validateRow.setVisibility(VISIBLE);
        }
    }

    /**
     * No permission flag gates this switch; showPic 0 means off and any other value on. The same
     * remove, set, reattach order keeps setChecked from notifying the listener.
     */
    private void bindPicSwitch() {
        picSwitch.setOnCheckedChangeListener(null);
        if (group.getShowPic() == 0) {
            picSwitch.setChecked(false);
        } else {
            picSwitch.setChecked(true);
        }
        picSwitch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
                if (CommonUtils.isFastClick())
                    return true;
                return false;
            }
        });
        picSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton checkBox, boolean enabled) {
                listener.onPicChanged(enabled);
            }
        });
    }

    /**
     * Hidden when modifyVisibleState is 0; otherwise memberVisible 0 means off and any other value
     * on, set while no change listener is attached.
     */
    private void bindVisibleSwitch() {
        qrCodeVisibleSwitch.setOnCheckedChangeListener(null);
        if (groupAuth.getModifyVisibleState() == 0) {
            qrCodeVisibleRow.setVisibility(GONE);
        } else {
            if (group.getMemberVisible() == 0) {
                qrCodeVisibleSwitch.setChecked(false);
            } else {
                qrCodeVisibleSwitch.setChecked(true);
            }
            qrCodeVisibleSwitch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
                    if (CommonUtils.isFastClick())
                        return true;
                    return false;
                }
            });
            qrCodeVisibleSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton checkBox, boolean enabled) {
                    listener.onVisibleChanged(enabled);
                }
            });
            qrCodeVisibleRow.setVisibility(VISIBLE);
        }
    }

    /**
     * Uses the same modifyExpose gate as the validate row. Unlike most switches here, only isShow
     * equal to 1 turns it on; every other value means off.
     */
    private void bindShowSwitch() {
        showSwitch.setOnCheckedChangeListener(null);
        if (groupAuth.getModifyExpose() == 0) {
            showRow.setVisibility(GONE);
        } else {
            if (group.getIsShow() == 1) {
                showSwitch.setChecked(true);
            } else {
                showSwitch.setChecked(false);
            }
            showSwitch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
                    if (CommonUtils.isFastClick())
                        return true;
                    return false;
                }
            });
            showSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton checkBox, boolean enabled) {
                    // This callback checks the listener for null before calling it.
                    if (listener != null) {
                        listener.onShowChanged(enabled);
                    }
                }
            });
            showRow.setVisibility(VISIBLE);
        }
    }

    /**
     * Removes only the change listener; the switch's checked state and the row's visibility are
     * left unchanged.
     */
    private void unbindRedHint() {
        redHintSwitch.setOnCheckedChangeListener(null);
    }

    /**
     * Configures the switch only when showActivitySet is not 0 and addMem is not 1; for example 1
     * and 0 configure it, while 1 and 1 hide the row. This method never sets the row VISIBLE, so
     * it shows only if the layout or an earlier state left it visible.
     */
    private void bindDynamic() {
        groupDynamicSwitch.setOnCheckedChangeListener(null);
        if (groupAuth.getShowActivitySet() != 0 && groupAuth.getAddMem() != 1) {
            // Only showActivity 1 means on; set before the change listener is reattached so no
            // callback fires.
            if (group.getShowActivity() == 1) {
                groupDynamicSwitch.setChecked(true);
            } else {
                groupDynamicSwitch.setChecked(false);
            }
            groupDynamicSwitch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
                    if (CommonUtils.isFastClick())
                        return true;
                    return false;
                }
            });
            groupDynamicSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton checkBox, boolean enabled) {
                    listener.onDynamicChanged(enabled);
                }
            });
        } else {
            groupDynamicRow.setVisibility(GONE);
        }
    }

    /**
     * When addManager is 1 the settings row is shown and the add-member row is hidden, overriding
     * what bindAddMember set just before.
     */
    private void bindManager() {
        if (groupAuth.getAddManager() == 1) {
            groupSettingRow.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onGroupSettingClick();
                }
            });
            groupSettingRow.setVisibility(VISIBLE);
            addMemberRow.setVisibility(GONE);
        } else {
            groupSettingRow.setVisibility(GONE);
        }
    }

    /**
     * Shown and clickable only when addTopicFolder is 1; the click calls the listener without a
     * null check.
     */
    private void bindTopicSetting() {
        if (groupAuth.getAddTopicFolder() == 1) {
            topicSettingRow.setVisibility(VISIBLE);
            topicSettingRow.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onTopicSettingClick();
                }
            });
        } else {
            topicSettingRow.setVisibility(GONE);
        }
    }


    /**
     * Both introduction views are hidden first, then at most one is shown. Members with addMem 1
     * see the intro in the admin text; everyone else sees it in the content row. A blank intro
     * leaves both hidden.
     */
    private void bindIntroduct() {
        if (!showIntroduce) {
            introductRow.setVisibility(View.GONE);
            return;
        } else {
            // Even when the intro is enabled the row starts hidden, so it appears only if the
            // common branch below finds non-blank text.
            introductRow.setVisibility(GONE);
        }
        adminIntroductText.setVisibility(GONE);
        String info = group.getIntroduce();
        if (groupAuth.getAddMem() == 1) {
            // show admin text
            if (!StringUtils3.isBlank(info)) {
                adminIntroductText.setText(group.getIntroduce());
                adminIntroductText.setVisibility(VISIBLE);
            }
        } else {
            // show common text
            if (!StringUtils3.isBlank(info)) {
                introductContent.setText("" + group.getIntroduce());
                introductRow.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Prefers the small image of the logo object and falls back to the group's photo list when
     * there is no logo.
     */
    private void bindAvatar() {
        if (group.getLogo_img() != null) {
            avatar.setImage(group.getLogo_img().getLitimg());
        } else {
            avatar.setImage(group.getPhotoList());
        }
        // The avatar opens its action only when modifyName is not 1; with 1 no listener is
        // attached here.
        if (groupAuth.getModifyName() != 1) {
            avatar.setOnClickListener(new ButtonClickListener());
        }
    }

    /**
     * Hidden when showAttentionSet is 0; otherwise the row is shown first and attention 1 means
     * on, set while no change listener is attached.
     */
    private void bindAttention() {
        attentionSwitch.setOnCheckedChangeListener(null);
        if (groupAuth.getShowAttentionSet() == 0) {
            attentionRow.setVisibility(GONE);
        } else {
            attentionRow.setVisibility(VISIBLE);
            if (group.getAttention() == 1) {
                attentionSwitch.setChecked(true);
            } else {
                attentionSwitch.setChecked(false);
            }
            attentionSwitch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
                    if (CommonUtils.isFastClick())
                        return true;
                    return false;
                }
            });
            attentionSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton checkBox, boolean enabled) {
                    listener.onAttentionChanged(enabled);
                }
            });
        }
    }

    /**
     * Hidden when showGroupChatSet is 0; otherwise showGroupChat 0 means off and any other value
     * on, then the row is shown.
     */
    private void bindGroupChatSet() {
        groupChatSwitch.setOnCheckedChangeListener(null);
        if (groupAuth.getShowGroupChatSet() == 0) {
            groupChatSetView.setVisibility(GONE);
        } else {
            if (group.getShowGroupChat() == 0) {
                groupChatSwitch.setChecked(false);
            } else {
                groupChatSwitch.setChecked(true);
            }
            groupChatSwitch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
                    if (CommonUtils.isFastClick())
                        return true;
                    return false;
                }
            });
            groupChatSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton checkBox, boolean enabled) {
                    listener.onGroupChatSetChanged(enabled);
                }
            });
            groupChatSetView.setVisibility(VISIBLE);
        }
    }

    /**
     * Hidden when showLockAddSet is 0; otherwise lockAdd 0 means off and any other value on, and
     * the change callback is null-checked.
     */
    private void bindLockAdd() {
        lockAddSwitch.setOnCheckedChangeListener(null);
        if (groupAuth.getShowLockAddSet() == 0) {
            lockAddRow.setVisibility(GONE);
        } else {
            if (group.getLockAdd() == 0) {
                lockAddSwitch.setChecked(false);
            } else {
                lockAddSwitch.setChecked(true);
            }
            lockAddSwitch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
                    if (CommonUtils.isFastClick())
                        return true;
                    return false;
                }
            });
            lockAddSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton checkBox, boolean enabled) {
                    if (listener != null) {
                        listener.onLockAddChanged(enabled);
                    }
                }
            });
            lockAddRow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both listeners are cleared at the start so a row hidden by this call keeps no handler from
     * an earlier bind. When the row is shown, showQrcode 0 turns the switch off and hides the code
     * text; any other value shows the invite code and turns it on.
     */
    private void bindQrCodeSwitch() {
        qrCodeSwitch.setOnCheckedChangeListener(null);
        qrCodeSwitchRow.setOnClickListener(null);
        if (groupAuth.getShowBarcode() == 0) {
            qrCodeSwitchRow.setVisibility(GONE);
        } else {
            if (group.getShowQrcode() == 0) {
                qrCodeSwitch.setChecked(false);
                switchQrCodeText.setVisibility(GONE);
            } else {
                // The code text is only refreshed here, so toggling the switch later does not show
                // or hide it.
                switchQrCodeText.setText(group.getInviteCode());
                switchQrCodeText.setVisibility(VISIBLE);
                qrCodeSwitch.setChecked(true);
            }
            qrCodeSwitch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
                    if (CommonUtils.isFastClick())
                        return true;
                    return false;
                }
            });
            qrCodeSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton checkBox, boolean enabled) {
                    // Called without a null check, unlike the row click below.
                    listener.onQrCodeSwitchChanged(enabled);
                }
            });
            qrCodeSwitchRow.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onQrCodeClick();
                    }
                }
            });
            qrCodeSwitchRow.setVisibility(VISIBLE);
        }
    }

    /**
     * Shown only when showTopicCheck is 1; the pending count is turned into text by concatenation,
     * so a count of 3 displays as "3".
     */
    private void bindTopicCheck() {
        if (groupAuth.getShowTopicCheck() == 1) {
            topicCheckRow.setVisibility(VISIBLE);
            topicCheckCount.setText(group.getTopicNeedCheckCount() + "");
            //点击事件
            topicCheckRow.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onTopicCheckClick();
                    }
                }
            });
        } else {
            topicCheckRow.setVisibility(GONE);
        }
    }

    /**
     * Starts the upgrade screen with an explicit intent built on the stored context.
     */
    private void openUpgrade() {
        context.startActivity(new android.content.Intent(context, VersionUpgradActivity.class));
    }

    /**
     * Turns a picked day into a timestamp for that day at 23:59:00 in the device's default time
     * zone. The month comes from the picker and goes straight into Calendar.set, since both count
     * months from 0.
     */
    public class DateSetListener implements DatePickerDialog.OnDateSetListener {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(year, month, day, 23, 59, 0);
            listener.onDateSet2(calendar.getTimeInMillis());
        }
    }

    /**
     * Callbacks the host screen implements; the boolean ones receive the switch's new checked
     * state, and the others report a tap on a row or button.
     */
    public interface ProfileListener {
        void onQrCodeSwitchChanged(boolean enabled);

        void onScanHintClick();

        void onInstructionsClick();

        void onShareClick();

        void onQrCodeClick();

        void onAddMemberClick();

        void onGroupSettingClick();

        void onDynamicChanged(boolean enabled);

        void onTopicSettingClick();

        /**
         * Receives the epoch milliseconds produced by DateSetListener.
         */
        void onDateSet2(long timestamp);

        void onValidateChanged(boolean open);

        void onVisibleChanged(boolean open);

        void onIntroductClick();

        void onAvatarClick();

        void onShowChanged(boolean enabled);

        void onAttentionChanged(boolean enabled);

        void onLockAddChanged(boolean enabled);

        void onNameClick();

        void onGroupChatSetChanged(boolean enabled);

        void onTopicCheckClick();

        void onPicChanged(boolean enabled);

        void onChatNotifyClick();

        void onGroupChatClick();

        void onSettingTjClick();

        void onSettingTagClick();
    }

    /**
     * Shown and clickable only when groupChat is 1; the click is null-checked before calling the
     * listener.
     */
    private void bindGroupChat() {
        if (groupAuth.getGroupChat() == 1) {
            groupChatRow.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onGroupChatClick();
                    }
                }
            });
            groupChatRow.setVisibility(VISIBLE);
        } else {
            groupChatRow.setVisibility(GONE);
        }
    }
}
