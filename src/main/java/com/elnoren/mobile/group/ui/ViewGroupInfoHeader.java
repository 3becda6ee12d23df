/*
 * Inflates its layout into itself and binds one Group at a time through setData. setData fills the
 * texts, the public switch and the avatar, and shows, hides or enables each entry from the group's
 * GroupAuth flags, counting a right as granted only when its flag is 1. One click listener tells
 * the entries apart by view identity and forwards to a GroupInfoHeaderListener read at tap time.
 * The binding flag is raised around the programmatic switch update, so only user toggles reach
 * onPublicChanged.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupAuth;

import app.util2.ImageLoader2;

/**
 * Header of the group info page: the group's avatar and name, its join verification and public
 * state, and the entries the user's rights allow (edit name, invite, QR code, admins, remove
 * members); each entry goes to the listener.
 */
public class ViewGroupInfoHeader extends LinearLayout {

    /**
     * The last bound group, handed to onEditName and used by resetAvatar; it is null until setData
     * runs.
     */
    public Group group;
    public GroupInfoHeaderListener listener;
    public ImageView avatarView;
    public TextView nameView;
    public TextView verifyView;
    public CompoundButton publicSwitch;
    public View editNameButton;
    public View inviteButton;
    public View qrCodeButton;
    public View setAdminButton;
    public View deleteMemberButton;
    /**
     * True only while setData is setting the switch.
     */
    public boolean binding;

    public ViewGroupInfoHeader(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_group_info_header, this, true);
        avatarView = findViewById(R.id.ivGroupAvatar);
        nameView = findViewById(R.id.tvGroupName);
        verifyView = findViewById(R.id.tvVerifyMode);
        publicSwitch = findViewById(R.id.cbGroupPublic);
        editNameButton = findViewById(R.id.btnEditName);
        inviteButton = findViewById(R.id.btnAddMember);
        qrCodeButton = findViewById(R.id.btnGroupQrCode);
        setAdminButton = findViewById(R.id.btnSetAdmin);
        deleteMemberButton = findViewById(R.id.btnDeleteMember);
        OnClickListener clicks = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, taps on any entry are ignored.
                if (listener == null) {
                    return;
                }
                if (v == avatarView) {
                    listener.onAvatarClick();
                } else if (v == editNameButton) {
                    listener.onEditName(group);
                } else if (v == inviteButton) {
                    listener.onAddMember();
                } else if (v == qrCodeButton) {
                    listener.onShowQRCode();
                } else if (v == verifyView) {
                    listener.onVerifyModeClick();
                } else if (v == setAdminButton) {
                    listener.onSetAdmin();
                } else if (v == deleteMemberButton) {
                    listener.onEnterDeleteMode();
                }
            }
        };
        // The same listener is put on each clickable part; the verify text takes taps only while
        // setData leaves it enabled.
        for (View v : new View[]{avatarView, editNameButton, inviteButton, qrCodeButton, verifyView, setAdminButton, deleteMemberButton}) {
            v.setOnClickListener(clicks);
        }
        publicSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!binding && listener != null) {
                    // Sent as 1 for public and 0 for hidden, the same values setData reads from
                    // getIsShow.
                    listener.onPublicChanged(isChecked ? 1 : 0);
                }
            }
        });
    }

    public void setGroupInfoHeaderListener(GroupInfoHeaderListener listener) {
        this.listener = listener;
    }

    public void setData(Group group) {
        this.group = group;
        if (group == null) {
            // A null group is stored, but the views keep whatever the previous group showed.
            return;
        }
        nameView.setText(group.getName());
        verifyView.setText(group.getIsCheck() == 1 ? R.string.group_info_verify_need : R.string.group_info_verify_none);
        // Order matters: clearing the flag before setChecked would report the server's value back
        // as a user change.
        binding = true;
        publicSwitch.setChecked(group.getIsShow() == 1);
        binding = false;
        GroupAuth auth = group.getGroupAuth();
        // The add-manager right controls both the admin entry and whether the verify mode can be
        // tapped.
        boolean manager = auth != null && auth.getAddManager() == 1;
        // A missing GroupAuth counts as no rights: every entry is hidden, and both the switch and
        // the verify text are disabled.
        editNameButton.setVisibility(auth != null && auth.getModifyName() == 1 ? VISIBLE : GONE);
        inviteButton.setVisibility(auth != null && auth.getAddMem() == 1 ? VISIBLE : GONE);
        qrCodeButton.setVisibility(auth != null && auth.getShowBarcode() == 1 ? VISIBLE : GONE);
        verifyView.setEnabled(manager);
        publicSwitch.setEnabled(auth != null && auth.getModifyExpose() == 1);
        setAdminButton.setVisibility(manager ? VISIBLE : GONE);
        deleteMemberButton.setVisibility(auth != null && auth.getDelMem() == 1 ? VISIBLE : GONE);
        resetAvatar();
    }

    /** Shows the group's logo from the server again (after a failed logo upload). */
    public void resetAvatar() {
        if (group != null && group.getLogo_img() != null) {
            // Loads getLitimg of the logo with the default image as placeholder; a group with no
            // logo leaves the current image in place.
            ImageLoader2.loadImage(getContext(), group.getLogo_img().getLitimg(), avatarView, R.drawable.ic_default_image);
        }
    }

    /** Shows a picked logo before it is uploaded. */
    public void setGroupAvatar(Bitmap bitmap) {
        avatarView.setImageBitmap(bitmap);
    }

    /** The invite entry is off while the member list is in delete mode. */
    public void setBtnInvitEnableState(boolean enabled) {
        inviteButton.setEnabled(enabled);
    }

    public interface GroupInfoHeaderListener {
        void onEditName(Group group);

        void onAddMember();

        void onShowQRCode();

        void onVerifyModeClick();

        void onSetAdmin();

        void onEnterDeleteMode();

        void onAvatarClick();

        void onPublicChanged(int type);
    }
}
