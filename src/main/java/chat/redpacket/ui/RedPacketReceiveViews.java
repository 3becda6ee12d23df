/*
 * Holds the views of the red packet opening screen. Each is looked up once by id from an inflated
 * root, so callers use the public fields instead of repeated lookups.
 */
package chat.redpacket.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * The views of the screen that opens a red packet.
 */
public class RedPacketReceiveViews {
    public final LinearLayout mainLayout;
    public final ImageView avatarImage;
    public final TextView userNameText;
    public final TextView sendDescText;
    public final TextView packetTitleText;
    public final TextView packetTipText;
    public final Button openButton;
    public final TextView moreInfoText;
    public final Button closeButton;
    public final ProgressBar loadingLayout;

    /**
     * root must contain these ids: findViewById returns null for a missing one, leaving that field
     * null. A view of another class fails with ClassCastException at its assignment.
     */
    public RedPacketReceiveViews(View root) {
        mainLayout = root.findViewById(R.id.rp_main_layout);
        avatarImage = root.findViewById(R.id.rp_avatar_image);
        userNameText = root.findViewById(R.id.rp_user_name_text);
        sendDescText = root.findViewById(R.id.rp_send_desc_text);
        packetTitleText = root.findViewById(R.id.rp_packet_title_text);
        packetTipText = root.findViewById(R.id.rp_packet_tip_text);
        openButton = root.findViewById(R.id.rp_open_button);
        moreInfoText = root.findViewById(R.id.rp_more_info_text);
        closeButton = root.findViewById(R.id.rp_close_button);
        loadingLayout = root.findViewById(R.id.rp_loading_layout);
    }
}
