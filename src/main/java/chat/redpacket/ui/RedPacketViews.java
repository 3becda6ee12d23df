/*
 * Holds the views of the red packet sending form, each found once by id in the inflated root and
 * exposed as a final public field. Screen code uses them to read the inputs and to show errors and
 * totals. The fields follow the form from the top: header and type tip, receiver, count and amount
 * with their hints, and description. Then come the prize section, the conditions section with its
 * five inputs, the amount display, the error text, and the OK button with its mask and progress
 * view.
 */
package chat.redpacket.ui;

import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.elnoren.mobile.chat.widget.ConversationAvatar2;

import com.elnoren.mobile.R;

/**
 * The views of the form that sends a red packet.
 */
public class RedPacketViews {
    public final TextView leftButton;
    public final TextView titleText;
    public final TextView typeTipCurrent;
    public final TextView typeTipChange;
    public final View typeTipLayout;
    public final ImageView avatarImage;
    /**
     * The only field of a project widget type rather than a platform one; its lookup is cast to
     * that class like the others.
     */
    public final ConversationAvatar2 iconAvatar;
    public final TextView receiverNameText;
    public final TextView choosePersonText;
    public final TextView personNumText;
    public final View countLayout;
    public final EditText countInput;
    public final TextView countHint;
    public final EditText moneyInput;
    public final TextView moneyHint;
    public final TextView pinTagText;
    public final EditText descInput;
    /**
     * Typed as CompoundButton, so the layout may use a Switch, a CheckBox or any other compound
     * button here.
     */
    public final CompoundButton prizeSwitch;
    public final View prizeLayout;
    public final TextView prizeDescText;
    public final TextView rewardFundText;
    /**
     * Also a CompoundButton, with the same choice of widget as prizeSwitch.
     */
    public final CompoundButton conditionsSwitch;
    public final View conditionsLayout;
    public final View conditionsPanel;
    /**
     * readCountInput through collectInput are the EditText inputs of the conditions section; only
     * the references are kept here, and reading or checking their text is left to the caller.
     */
    public final EditText readCountInput;
    public final EditText usageCountInput;
    public final EditText noteCountInput;
    public final EditText attentionCountInput;
    public final EditText collectInput;
    public final TextView showMoneyText;
    public final TextView moneyText;
    public final TextView errorText;
    public final Button okButton;
    public final View buttonMask;
    public final ProgressBar loadingView;

    /**
     * Each assignment casts the looked-up view to the field's type, so a layout widget of another
     * class throws ClassCastException here. An id absent from root leaves its field null.
     */
    public RedPacketViews(View root) {
        leftButton = root.findViewById(R.id.rp_left_button);
        titleText = root.findViewById(R.id.rp_title_text);
        typeTipCurrent = root.findViewById(R.id.rp_type_tip_current);
        typeTipChange = root.findViewById(R.id.rp_type_tip_change);
        typeTipLayout = root.findViewById(R.id.rp_type_tip_layout);
        avatarImage = root.findViewById(R.id.rp_avatar_image);
        iconAvatar = root.findViewById(R.id.rp_icon_avatar);
        receiverNameText = root.findViewById(R.id.rp_receiver_name_text);
        choosePersonText = root.findViewById(R.id.rp_choose_person_text);
        personNumText = root.findViewById(R.id.rp_person_num_text);
        countLayout = root.findViewById(R.id.rp_count_layout);
        countInput = root.findViewById(R.id.rp_count_input);
        countHint = root.findViewById(R.id.rp_count_hint);
        moneyInput = root.findViewById(R.id.rp_money_input);
        moneyHint = root.findViewById(R.id.rp_money_hint);
        pinTagText = root.findViewById(R.id.rp_pin_tag_text);
        descInput = root.findViewById(R.id.rp_desc_input);
        prizeSwitch = root.findViewById(R.id.rp_prize_switch);
        prizeLayout = root.findViewById(R.id.rp_prize_layout);
        prizeDescText = root.findViewById(R.id.rp_prize_desc_text);
        rewardFundText = root.findViewById(R.id.rp_reward_fund_text);
        conditionsSwitch = root.findViewById(R.id.rp_conditions_switch);
        conditionsLayout = root.findViewById(R.id.rp_conditions_layout);
        conditionsPanel = root.findViewById(R.id.rp_conditions_panel);
        readCountInput = root.findViewById(R.id.rp_read_count_input);
        usageCountInput = root.findViewById(R.id.rp_usage_count_input);
        noteCountInput = root.findViewById(R.id.rp_note_count_input);
        attentionCountInput = root.findViewById(R.id.rp_attention_count_input);
        collectInput = root.findViewById(R.id.rp_collect_input);
        showMoneyText = root.findViewById(R.id.rp_show_money_text);
        moneyText = root.findViewById(R.id.rp_money_text);
        errorText = root.findViewById(R.id.rp_error_text);
        okButton = root.findViewById(R.id.rp_ok_button);
        buttonMask = root.findViewById(R.id.rp_button_mask);
        loadingView = root.findViewById(R.id.rp_loading_view);
    }
}
