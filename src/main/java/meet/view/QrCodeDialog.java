/*
 * Shows a meeting invite code and its QR image, loaded with Glide. showQrCode stores the code and
 * image URL, swaps in a locally saved copy of the image when its file exists, and drives the
 * progress bar and reload text through the load callbacks. A successful load saves the bitmap to
 * that local path, and a failed one deletes the file. The reload text reruns showQrCode with the
 * stored values, the forward icon forwards the attachment given to setAttachment, and a long press
 * copies the code text.
 */
package meet.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.core.widget.CircleProgressBar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttWebPage;
import com.elnoren.mobile.forward.SourceData;

import app.forward.AttachmentFactory;
import app.common.storage.PathUtils;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;

public class QrCodeDialog extends Dialog {
    public TextView inviteCodeView;
    public ImageView qrImageView;
    public CircleProgressBar loadingView;
    public Context hostContext;
    public View forwardButton;
    public String inviteCode;
    public String qrContent;
    public AttWebPage attachment;
    public TextView reloadView;

    public QrCodeDialog(Context context) {
        super(context, R.style.customer_dialog);
        this.hostContext = context;

        // The view fields are looked up here in the constructor, so the listeners and showQrCode
        // can use them as soon as the dialog exists.
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.dialog_meeting_qrcode_view);
        inviteCodeView = findViewById(R.id.tvInvitCode);
        qrImageView = findViewById(R.id.ivQRCode);
        loadingView = findViewById(R.id.pbLoading);
        forwardButton = findViewById(R.id.ivForward);

        bindListeners();

        // Progress and reload start hidden; only the load callbacks in showQrCode make them
        // visible.
        loadingView.setVisibility(View.GONE);
        reloadView = findViewById(R.id.tvReloadQRCode);
        reloadView.setVisibility(View.GONE);
        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reuses the last code and the URL the caller passed. If onLoadFailed deleted the
                // cached file, the local-path check fails on retry and the image loads from that
                // URL again.
                showQrCode(inviteCode, qrContent);
            }
        });
    }
    public void setAttachment(AttWebPage attachment){
        this.attachment = attachment;
    }
    private void bindListeners() {
        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                forwardCurrentAttachment();
            }
        });

        inviteCodeView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Copies the view's text, which includes the two leading spaces that showQrCode
                // prepends.
                StringUtils3.copyText(hostContext, inviteCodeView.getText().toString());

                ToastUtils2.show(hostContext,"邀请码已复制到粘贴板");
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
    }

    private void forwardCurrentAttachment(){
        AttWebPage attWebPage = attachment;
        // Without an attachment set, the forward icon does nothing.
        if(attWebPage == null) return;

        Attachment att = AttachmentFactory.webPageAttachment(attWebPage);

        SourceData sourceData = new SourceData();
        // The source data carries the converted web-page attachment to AttachmentFactory.forward,
        // together with the dialog's own context.
        sourceData.setSourceType(9);
        sourceData.setChatAttachment(att);
        AttachmentFactory.forward(getContext(), sourceData);

    }

    public void showQrCode(String invitationCode, String imageUrl){
        inviteCode = invitationCode;
        qrContent = imageUrl;

        // An empty code leaves the previous text in place rather than clearing it.
        if(!StringUtils3.isEmpty(invitationCode)) inviteCodeView.setText("  " + invitationCode);

        // An empty URL shows an error toast and returns before any load, so the image, progress
        // bar and reload text keep their current state.
        if(StringUtils3.isEmpty(imageUrl)){
            ToastUtils2.showError(getContext(), "邀请码获取失败了");
            return;
        }

        // Prefer a locally cached copy of the QR image when one exists
        final String localPath = PathUtils.getLocalPath(imageUrl);
        if(!StringUtils3.isEmpty(localPath)){
            File file = new File(localPath);
            if(file.exists()){
                // Only the local imageUrl becomes the file URI; qrContent keeps what the caller
                // passed.
                imageUrl = Uri.fromFile(new File(localPath)).toString();
            }
        }

        // Glide.with(hostContext) ties the request to that context's lifecycle, and the target's
        // callbacks run on the main thread, where they update the views directly.
        com.bumptech.glide.Glide.with(hostContext).asBitmap().load(imageUrl).into(new SimpleTarget<Bitmap>() {
            // Shows the default image and the progress bar
            @Override
            public void onLoadStarted(Drawable drawable) {
                qrImageView.setImageResource(R.drawable.ic_default_image);
                loadingView.setVisibility(View.VISIBLE);
                reloadView.setVisibility(View.GONE);
            }

            // Offers a reload and drops the cached copy
            @Override
            public void onLoadFailed(@Nullable Drawable drawable) {
                loadingView.setVisibility(View.GONE);
                reloadView.setVisibility(View.VISIBLE);

                if(!StringUtils3.isEmpty(localPath)){
                    File file = new File(localPath);
                    if(file.exists()){
                        file.delete();
                    }
                }
            }

            // Shows the loaded bitmap and caches it locally
            @Override
            public void onResourceReady(final Bitmap resource, Transition<? super Bitmap> transition) {
                loadingView.setVisibility(View.GONE);
                // A null bitmap shows the reload text without deleting the cached file.
                if(resource == null){
                    reloadView.setVisibility(View.VISIBLE);
                } else {
                    qrImageView.setImageBitmap(resource);


                    // Writes the bitmap to localPath, the file the next showQrCode call checks
                    // first.
                    ImageLoader2.save(resource, localPath);
                }
            }
        });

    }
}
