/*
 * Renders one row of a live chat: an optional time line, the sender's avatar and name, and the
 * message text with emoji. bindMessage shows only chat messages whose first body is text. It takes
 * the sender's name and avatar from message attributes when present, and otherwise looks the
 * sender up through ContactLoader asynchronously. boundMessage lets late lookup results for a
 * reused row be ignored. Tapping the name or avatar opens the user's profile, subject to overlay
 * permission and the floating player state.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.login.ui.UserInfoActivity;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.makeramen.roundedimageview.RoundedImageView;
import com.ndk.cxim.CXIMDefines;
import com.ndk.cxim.CXIMException;
import com.ndk.cxim.CXIMMessage;
import com.ndk.cxim.messageBody.CXIMMessageBody;
import com.ndk.cxim.messageBody.CXIMTextMessageBody;

import app.util2.OverlayPermission;
import app.speech.ScreenUtils;
import contact.repository.ContactLoader;
import app.core.mobile.chat.time.ChatTimeFormatter;
import app.live.player.BigEmoji;
import app.live.player.LiveLauncher;
import e.g.u.b1.livemodel.RefreshEvent;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;

import org.greenrobot.eventbus.EventBus;

public class LiveChatItemView extends RelativeLayout {

    public TextView timeView;
    public RoundedImageView avatarView;
    public TextView nameView;
    public TextView contentView;

    /**
     * The message most recently passed to bindMessage, including null; lookup callbacks compare
     * against it to see whether the row has since been rebound.
     */
    private CXIMMessage boundMessage;

    public LiveChatItemView(Context context) {
        super(context);
        initViews();
    }

    public LiveChatItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public LiveChatItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * These static accessors are what the contact callback uses to reach this row's children; they
     * return the plain fields.
     */
    public static TextView getNameView(LiveChatItemView view) {
        return view.nameView;
    }

    public static RoundedImageView getAvatarView(LiveChatItemView view) {
        return view.avatarView;
    }

    public static void openUserInfo(LiveChatItemView view, ContactPersonInfo info) {
        view.openUserInfo(info);
    }

    /**
     * Adds 10 dp of left and right padding, converted to pixels for the screen density; the view
     * lookups must follow inflation.
     */
    private void initViews() {
        RelativeLayout.inflate(getContext(), R.layout.item_live_cxim_view, this);
        setPadding(ScreenUtils.dpToPx(getContext(), 10.0F),
                0,
                ScreenUtils.dpToPx(getContext(), 10.0F),
                0);
        timeView = findViewById(R.id.time);
        avatarView = findViewById(R.id.avatar);
        nameView = findViewById(R.id.name);
        contentView = findViewById(R.id.content);
    }

    /**
     * The timestamp is formatted together with whether it is the first message today; when not
     * shown, the time line is GONE so it takes no space in a reused row.
     */
    public void bindTime(LiveChatMessage message) {
        if (message.isShowTime()) {
            timeView.setVisibility(View.VISIBLE);
            timeView.setText(ChatTimeFormatter.format(message.getCximMessage().getMessageTimestamp(),
                    message.isFirstTimeToday()));
        } else {
            timeView.setVisibility(View.GONE);
        }
    }

    public void bindMessage(LiveChatMessage message) {

        final CXIMMessage cxMessage = message.getCximMessage();
        // Recorded before the null check, so binding a null message also makes any lookup still
        // pending from the previous binding be ignored.
        boundMessage = cxMessage;
        if (cxMessage == null) {
            return;
        }

        // Only chat-type messages whose first body is text are bound; others clear the texts this
        // recycled view showed before.
        final CXIMMessageBody[] messageBodies = cxMessage.getMessageBodys();
        if (cxMessage.getMessageType() != CXIMDefines.CXMessagetype.MT_Chat || messageBodies == null
                || messageBodies.length == 0 || !(messageBodies[0] instanceof CXIMTextMessageBody)) {
            nameView.setText("");
            contentView.setText("");
            return;
        }
        // Only the first body is shown.
        final CXIMMessageBody messageBody = messageBodies[0];

        CharSequence content = ((CXIMTextMessageBody) messageBody).getTextContent();
        if (BigEmoji.containsCode(content.toString())) {
            Spannable span = BigEmoji.toSpannable(getContext(), content.toString());
            contentView.setText(span);
            // A big emoji is shown without a bubble by making the background fully transparent;
            // the other branch sets alpha 255 back because a reused row may still carry the hidden
            // state.
            contentView.getBackground().setAlpha(0);
        } else {
            // 解析表情
            Spannable span = SmileUtils.getSmiledText(getContext(), content);
            // 设置内容
            contentView.setText(span);
            contentView.getBackground().setAlpha(255);
        }

        String userName = "";
        String puid = "";

        // If reading userName throws, puid also stays empty and the row uses the contact lookup
        // below.
        try {
            userName = cxMessage.getStringAttribute("userName");
            puid = cxMessage.getStringAttribute("puid");
        } catch (CXIMException e) {
            e.printStackTrace();
        }

        if (!TextUtils.isEmpty(userName)) {

            nameView.setText(userName);
            // puid is reassigned above, so the lambdas need this final copy to capture it.
            final String finalPuid = puid;
            nameView.setOnClickListener(v -> openUserInfo(cxMessage.getSendUid(), finalPuid));

            String photoUrl;
            // Without a puid the default image is set directly; with one, the avatar URL is built
            // from it and the default image is also passed to the loader.
            if (TextUtils.isEmpty(puid)) {
                avatarView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_default_image));
            } else {
                photoUrl = "http://photo.example/p/" + puid + "_80";
                ImageLoader2.loadImage(getContext(), photoUrl, avatarView, R.drawable.ic_default_image);
            }

            avatarView.setOnClickListener(v -> openUserInfo(cxMessage.getSendUid(), finalPuid));

        } else {
            // The sender's uid stands in as the name until the lookup answers.
            nameView.setText(cxMessage.getSendUid());
            // The callback may arrive after this view has been rebound to another message; it
            // then leaves the views untouched.
            ContactLoader.getInstance(getContext()).getPerson(cxMessage.getSendUid(), new ContactLoader.PersonCallback() {
                @Override
                public void onFound(ContactPersonInfo info) {
                    if (boundMessage != cxMessage) {
                        return;
                    }
                    final String name;
                    // A contact found with an empty name still shows the uid.
                    if (StringUtils3.isEmpty(info.getName())) {
                        name = cxMessage.getSendUid();
                    } else {
                        name = info.getName();
                    }
                    getNameView(LiveChatItemView.this).setText(name);
                    getNameView(LiveChatItemView.this).setOnClickListener(v -> openUserInfo(LiveChatItemView.this, info));
                    String photoUrl = info.getPic();
                    ImageLoader2.loadImage(LiveChatItemView.this.getContext(), photoUrl, getAvatarView(LiveChatItemView.this),
                            R.drawable.ic_default_image);
                    getAvatarView(LiveChatItemView.this).setOnClickListener(v -> openUserInfo(LiveChatItemView.this, info));
                }

                @Override
                public void onNotFound() {
                    if (boundMessage != cxMessage) {
                        return;
                    }
                    getNameView(LiveChatItemView.this).setText(cxMessage.getSendUid());
                    getAvatarView(LiveChatItemView.this).setImageDrawable(LiveChatItemView.this.getContext().getResources()
                            .getDrawable(R.drawable.ic_default_image));
                }
            });
        }
    }

    /**
     * When overlays may be drawn, opens the profile and posts a RefreshEvent on the default
     * EventBus; without that permission it opens the profile only if the floating view is off.
     * Otherwise it asks for overlay permission and opens nothing itself; cancelling records the
     * floating view as closed.
     */
    private void openUserInfo(String uid, String puid) {
        if (OverlayPermission.canDrawOverlays(getContext())) {
            startUserInfoActivity(uid, puid);
            EventBus.getDefault().post(new RefreshEvent());
        } else if (!LiveLauncher.isFloatViewOpen(getContext())) {
            startUserInfoActivity(uid, puid);
        } else {
            OverlayPermission.requestOverlayPermission(getContext(), new OverlayPermission.OverlayCallback() {
                @Override
                public void onConfirm() {

                }

                @Override
                public void onCancel() {
                    LiveLauncher.setFloatViewOpen(LiveChatItemView.this.getContext(), false);
                }
            });
        }
    }

    /**
     * Makes the same three-way choice as the uid and puid variant, for a contact already loaded.
     */
    private void openUserInfo(final ContactPersonInfo info) {
        if (OverlayPermission.canDrawOverlays(getContext())) {
            startUserInfoActivity(info);
            EventBus.getDefault().post(new RefreshEvent());
        } else if (!LiveLauncher.isFloatViewOpen(getContext())) {
            startUserInfoActivity(info);
        } else {
            OverlayPermission.requestOverlayPermission(getContext(), new OverlayPermission.OverlayCallback() {
                @Override
                public void onConfirm() {

                }

                @Override
                public void onCancel() {
                    LiveLauncher.setFloatViewOpen(LiveChatItemView.this.getContext(), false);
                }
            });
        }
    }

    private void startUserInfoActivity(String uid, String puid) {
        Context context = getContext();
        // Both ids go to UserInfoActivity's own starter.
        UserInfoActivity.startUserInfoWithPuid(context, uid, puid);
    }

    private void startUserInfoActivity(final ContactPersonInfo info) {
        // Builds the intent directly, carrying the contact's puid and uid as extras.
        Intent intent = new Intent(getContext(), UserInfoActivity.class);
        intent.putExtra("puid", info.getPuid());
        intent.putExtra("uid", info.getUid());
        intent.putExtra("showUnit", TextUtils.equals("source", ("zhuanti")) ? 1 : 0);
        getContext().startActivity(intent);
    }

}
