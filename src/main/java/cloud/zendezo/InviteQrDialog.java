/*
 * Dialog that shows a course name, an invite code and a QR code for an invite URL. The constructor
 * applies the style, inflates the layout, looks up the views, hides the class name row and the
 * forward icon, and wires the listeners; showInviteInfo then fills the views. A long press on the
 * invite code copies it to the clipboard and shows a toast.
 */
package cloud.zendezo;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.core.widget.CircleProgressBar;
import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.mobile.R;

import app.net.http2.DisplayUtils;
import app.net.http2.QueryStrings;
import app.widget.ToastUtils2;
import e.g.u.v0.topicutil.QrCodeUtils;

public class InviteQrDialog extends Dialog {

    public Context context;
    public TextView inviteCodeView;
    public TextView courseNameView;
    public ImageView qrCodeView;
    public CircleProgressBar loadingView;
    public TextView userInfoView;
    public TextView classNameView;
    public View classNameLayout;
    public View forwardView;
    public Clazz clazz;

    private void bindListeners(){
        Button shareButton=findViewById(R.id.btnShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShareClicked();
            }
        });
        TextView scanHintView=(TextView) findViewById(R.id.tvScanHint);
        scanHintView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onScanHintClicked();
            }
        });

        // Copies the code as displayed, which includes the two leading spaces that showInviteInfo
        // adds.
        inviteCodeView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                QueryStrings.copyToClipboard(context, inviteCodeView.getText().toString());
                ToastUtils2.showToast(context, "邀请码已复制到粘贴板");
                return true;
            }
        });
    }

    private void onShareClicked() {}

    private void onScanHintClicked() {}

    private void initViews(){
        // The layout must be set before the findViewById lookups. bindListeners runs last because
        // it uses inviteCodeView.
        super.setContentView(R.layout.dialog_qrcode_view);
        inviteCodeView = (TextView) findViewById(R.id.tvInvitCode);
        qrCodeView = (ImageView) findViewById(R.id.ivQRCode);
        loadingView = (CircleProgressBar) this.findViewById(R.id.pbLoading);
        userInfoView = (TextView) this.findViewById(R.id.tvShowUserInfo);
        classNameLayout= this.findViewById(R.id.rl_class_name);
        classNameView = (TextView) this.findViewById(R.id.tv_class_name);
        classNameLayout.setVisibility(View.GONE);
        courseNameView = (TextView) findViewById(R.id.tvCourseName);
        forwardView = this.findViewById(R.id.ivForward);
        forwardView.setVisibility(View.GONE);
        bindListeners();
    }

    public InviteQrDialog(Context context) {
        super(context, R.style.customer_dialog);
        // Kept for the long-press listener, which uses it for the clipboard copy and the toast.
        this.context=context;
        initViews();
    }

    /**
     * An empty name hides the course name view, and an empty invite leaves the code view
     * unchanged. An empty url shows an error toast and leaves the QR image as it was. Otherwise a
     * QR bitmap sized at 182 dp, converted to pixels, is shown; a null bitmap also leaves the
     * image unchanged.
     */
    public void showInviteInfo(String name, String invite, String url) {
        if (!QueryStrings.isEmpty(name)) {
            courseNameView.setText(name);
            courseNameView.setVisibility(View.VISIBLE);
        } else {
            courseNameView.setVisibility(View.GONE);
        }
        if (!QueryStrings.isEmpty(invite)) {
            inviteCodeView.setText("  " + invite);
        }
        if (QueryStrings.isEmpty(url)) {
            ToastUtils2.showErrorToast(getContext(), "邀请码获取失败了");
        } else {
            Bitmap qrcodeBitmap = QrCodeUtils.createQrCodeHinted(url, DisplayUtils.dp2px(getContext(), 182.0F));
            if (qrcodeBitmap != null) {
                qrCodeView.setImageBitmap(qrcodeBitmap);
            }
        }
    }

    public void setForwardEnabled(boolean enable) {
    }
}
