/*
 * Shows a user's invite code as text and as a QR code drawn from the profile's invite URL, inside
 * a custom-styled dialog. The constructor inflates the layout and wires the share icon.
 * setUserProfile then stores the profile and refreshes the view, which fills the code, draws the
 * QR bitmap and only afterwards binds the scan-hint tap and the long-press copy. Every click
 * handler reads the shared userProfile field when the event happens.
 */
package app.user.detail;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.core.widget.CircleProgressBar;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.group.ui.GroupScanInstructionsActivity;
import com.fanzhou.R;

import android.app.Activity;
import app.net.http2.DisplayUtils;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import e.g.u.v0.topicutil.QrCodeUtils;

public class InviteQrDialog extends Dialog {
    public ImageView qrCodeView;
    public CircleProgressBar loadingBar;
    public TextView inviteCodeView;
    public TextView labelView;
    public Callback2 callback;
    public Context context;

    /**
     * Null until setUserProfile runs; the share tap and the long-press copy both check it when the
     * event happens.
     */
    public UserProfile userProfile;

    public InviteQrDialog(Context context) {
        super(context, R.style.customer_dialog);
        // The constructor's context is kept because shareInvite casts it to Activity, so the
        // dialog must be created with an Activity context or that cast throws ClassCastException.
        this.context = context;

        initViews();
    }


    private void initViews() {
        super.setContentView(R.layout.dialog_user_qrcode_view);
        inviteCodeView = findViewById(R.id.tvInvitCode);
        qrCodeView = findViewById(R.id.ivQRCode);
        loadingBar = findViewById(R.id.pbLoading);

        findViewById(R.id.ivShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (userProfile != null) {
                    shareInvite();
                }
            }
        });
    }

    private void shareInvite() {
        if (userProfile != null)
            UserNavigator.forwardProfile((Activity) context, userProfile);
    }

    private void openScanInstructions() {
        Intent intent = new Intent(context, GroupScanInstructionsActivity.class);
        context.startActivity(intent);
    }

    /**
     * Bound only after a QR code has been built; the long-press copy is skipped while
     * userProfile is null.
     */
    private void bindActions() {
        findViewById(R.id.tvScanHint).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openScanInstructions();
            }
        });

        // Returning false when there is no profile leaves the long-press unconsumed; true marks it
        // handled after the copy and toast.
        inviteCodeView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (userProfile == null) {
                    return false;
                }
                StringUtils3.copyToClipboard(context, userProfile.getInviteCode());
                ToastUtils2.showInfo(context, "邀请码已复制到粘贴板");
                return true;
            }
        });
    }


    public void setCallback(Callback2 callback) {
        this.callback = callback;
    }

    public void setUserProfile(UserProfile userProfile) {
        this.userProfile = userProfile;
        refreshView();
    }

    private void refreshView() {
        if (userProfile != null && !StringUtils3.isEmpty(userProfile.getInviteCode())) {
            inviteCodeView.setText(userProfile.getInviteCode());
        }

        // A missing profile or an empty URL stops here: no QR is drawn and bindActions is not
        // called, so the scan hint and the long-press copy stay unbound.
        if (userProfile == null || StringUtils3.isEmpty(userProfile.getInviteCodeUrl())) {
            ToastUtils2.showError(getContext(), "邀请码获取失败了");
        } else {
            loadingBar.setVisibility(View.VISIBLE);
            // The QR is built synchronously at the pixel size for 182 dp, between showing and
            // hiding the loading bar in the same call.
            Bitmap bitmap = QrCodeUtils.createQrCodeHinted(userProfile.getInviteCodeUrl(), DisplayUtils.dpToPx(getContext(), 182));
            if (bitmap != null) {
                qrCodeView.setImageBitmap(bitmap);
            }
            // Runs on each successful refresh; setting a listener again replaces the previous one,
            // so repeated calls do not stack handlers.
            bindActions();
            loadingBar.setVisibility(View.GONE);
        }
    }

    public interface Callback2 {
        void onDone();
    }
}
