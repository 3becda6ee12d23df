/*
 * Shows a dialog with a user's invite code as text and as a QR image, plus actions to share the
 * profile, open scan instructions and report a tap on the user info. The constructor sets up the
 * layout and the handlers that are always present. Content is filled only when setUserProfile
 * stores a profile and calls refreshContent. When that profile carries an invite code URL, the QR
 * bitmap is drawn and the share button, scan hint and long-press copy handlers are bound;
 * otherwise an error toast is shown and those handlers stay unbound.
 */
package app.team.share;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.core.widget.CircleProgressBar;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.group.ui.GroupScanInstructionsActivity;
import com.elnoren.study.contacts.R;

import app.net.http2.DisplayUtils;
import app.net.http2.QueryStrings;
import app.widget.ToastUtils2;
import app.registry.ServiceRegistry;
import e.g.u.v0.topicutil.QrCodeUtils;

/**
 * 二维码弹窗
 */
public class TeamQrCodeDialog extends Dialog {
    private TextView inviteCodeView;
    private ImageView qrCodeView;
    private CircleProgressBar loadingBar;
    private TextView userInfoView;
    /**
     * Holds the context passed to the constructor, which the listeners use to start activities,
     * copy text and show toasts.
     */
    private Context context;
    private UserProfile userProfile;

    /**
     * The layout and views are ready once construction returns, so setUserProfile and
     * setUserInfoVisible may be called before the dialog is shown.
     */
    public TeamQrCodeDialog(Context context) {
        super(context, R.style.customer_dialog);
        this.context = context;
        initViews();
    }

    /**
     * Hands the profile to the attachment provider from the registry; with no profile, the press
     * does nothing.
     */
    private void shareProfile() {
        if (userProfile != null) {
            ServiceRegistry.getAttachmentProvider().openProfile(context, userProfile);
        }
    }

    private void openScanActivity() {

        Intent intent = new Intent(context, GroupScanInstructionsActivity.class);
        context.startActivity(intent);
    }

    /**
     * Called on every successful refresh. Each set call replaces the earlier listener on that
     * view, so repeated refreshes do not stack handlers.
     */
    private void bindClickListeners() {
        Button btnShare = findViewById(R.id.btnShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareProfile();
            }
        });

        TextView scanInstructionView = findViewById(R.id.tvScanHint);
        scanInstructionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openScanActivity();
            }
        });

        // The profile is checked for null at press time; this listener is only bound from
        // refreshContent when a profile with an invite code URL is present.
        inviteCodeView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (userProfile == null) {
                    return false;
                }
                QueryStrings.copyToClipboard(context, userProfile.getInviteCode());
                ToastUtils2.showMessage(context, "邀请码已复制到粘贴板");
                return true;
            }
        });
    }

    private void initViews() {
        super.setContentView(R.layout.dialog_team_qrcode_view);
        inviteCodeView = findViewById(R.id.tvInvitCode);
        qrCodeView = findViewById(R.id.ivQRCode);
        loadingBar = findViewById(R.id.pbLoading);
        userInfoView = findViewById(R.id.tvShowUserInfo);
        // The listener field is read at click time, so setActionListener may be called at any
        // point after construction without losing later taps.
        userInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onUserInfoClick();
                }
            }
        });
        View view = findViewById(R.id.ivShare);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userProfile != null) {
                    shareProfile();
                }
            }
        });
    }

    public void setUserProfile(UserProfile userProfile) {
        this.userProfile = userProfile;
        refreshContent();
    }

    private void refreshContent() {

        // The code text is written only when it is non-empty, so an empty code leaves whatever the
        // view already showed.
        if (userProfile != null && !QueryStrings.isEmpty(userProfile.getInviteCode())) {
            inviteCodeView.setText(userProfile.getInviteCode());
        }

        // The URL, not the code, decides success. A profile with a code but no URL still shows its
        // code text alongside the error toast.
        if (userProfile == null || QueryStrings.isEmpty(userProfile.getInviteCodeUrl())) {
            ToastUtils2.showError(getContext(), "邀请码获取失败了");
        } else {
            // The bar is shown and then hidden around the bitmap build within this one call.
            loadingBar.setVisibility(View.VISIBLE);
            // The QR side is 182 dp converted to pixels for the current screen density. A null
            // bitmap leaves the previous image in place.
            Bitmap bitmap = QrCodeUtils.createQrCodeHinted(userProfile.getInviteCodeUrl(), DisplayUtils.dp2px(getContext(), 182.0F));
            if (bitmap != null) {
                qrCodeView.setImageBitmap(bitmap);
            }
            bindClickListeners();
            loadingBar.setVisibility(View.GONE);
        }
    }

    public void setUserInfoVisible(boolean visible) {
        if (visible) {
            userInfoView.setVisibility(View.VISIBLE);
        } else {
            // Uses GONE rather than INVISIBLE, so the hidden view takes no space in the layout.
            userInfoView.setVisibility(View.GONE);
        }
    }

    private OnUserInfoClickListener actionListener;

    public void setActionListener(OnUserInfoClickListener actionListener) {
        this.actionListener = actionListener;
    }

    public interface OnUserInfoClickListener {
        void onUserInfoClick();
    }
}
