/*
 * Implements the screen for creating and paying for a chat red packet, where all money values are
 * whole cents. Arguments read in onAttach decide between a group packet (lucky total with
 * packetType 1, or fixed per-packet amount with packetType 2) and a single-person packet
 * (packetType 3). Text watchers and switches funnel into refreshSendState, which revalidates
 * count, amount and optional flower conditions against the server config and enables the send
 * button. sendPacket posts the form on a two-thread executor, opens PayFragment with the signed
 * order, and a successful pay result returns an Attachment to the host activity. The uuid field is
 * shared by every input listener and is cleared whenever the inputs change.
 */
package app.chat.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttRedPacket;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.RedPacketForPay;
import com.elnoren.mobile.chat.bean.RedPacketBless;
import com.elnoren.mobile.chat.bean.RedPacketCfg;
import com.elnoren.mobile.chat.ui.MyChatGroupsActivity;
import com.elnoren.mobile.group.ui.AddGroupNewMember2Activity;
import com.elnoren.mobile.torvilin.TorviLinParam;
import com.elnoren.mobile.resource.flower.UserFlowerData;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.fanzhou.to.TData;
import com.fanzhou.to.TMsg;
import com.hyphenate.chat.EMGroup;

import app.cache.attention.SelectedAttentionCache;
import app.lifecycle.AppManager;
import app.api.ApiUrls2;
import app.base2.Codes;
import app.util2.ImageLoader2;
import app.widget.ToastUtils2;
import app.net.util.HttpHelper;
import app.base.BaseFragment;
import app.search.ui.FragmentIntents;
import app.core.task.BackgroundTask;
import app.core.task.TaskCallback;
import e.g.i.e.e.c.TaskExecutor;
import app.net.http2.StatusBarUtil;
import app.video.upload.ChatManager;
import chat.redpacket.ui.RedPacketViews;
import com.google.gson.reflect.TypeToken;
import json.JsonParser;
import json.gson.GsonProvider;
import pay.ui.PayFragment;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class SendRedPacketFragment extends BaseFragment {

    /**
     * Request codes used by onActivityResult to route the pay screen, person picker and group
     * picker results; they only need to differ from each other.
     */
    public static final int REQUEST_PAY = 0xFFF1;
    public static final int REQUEST_PERSON = 0xFFF2;
    public static final int REQUEST_GROUP = 0xFFF3;
    public RedPacketViews binding;
    public Activity activity;
    public AttRedPacket attachment;
    public RedPacketBless bless;
    public TorviLinParam torviLinParam;
    /**
     * Origin code read from Codes.EXTRA_FROM in onAttach; it selects the member-count wording and
     * lets some origins open the screen without a member count or target.
     */
    public int source;
    // 1: lucky packet (total amount), 2: fixed amount per packet, 3: packet to a single person
    public int packetType = 1;
    /**
     * Runs the network tasks of sendPacket, loadPacketConfig and loadBlessing, up to two at a
     * time; onDestroy shuts it down.
     */
    public ExecutorService executor = Executors.newFixedThreadPool(2);
    /**
     * Group size shown in personNumText, taken from the arguments or from the chat group; a value
     * of 0 hides the tip.
     */
    public int memberCount = 0;
    /**
     * Total payment in cents across all packets. It is written only through setAmount, which also
     * refreshes the displayed total.
     */
    public int amount;
    public String pic;
    public ArrayList<String> listPic;
    public int chatType;
    public String targetUid;

    /**
     * Starts as an empty config so that validation running before loadPacketConfig finishes still
     * has an object to read; it is replaced or given default limits once loading ends.
     */
    public RedPacketCfg cfg = new RedPacketCfg();
    /**
     * Send key created on the first send attempt and reused if the user taps send again without
     * changing anything. It is cleared by every input change, by a type toggle, by onResume and
     * after the server accepts the packet.
     */
    public String uuid = null;
    /**
     * Main-thread handler, used only for the delayed keyboard hide in loadPacketConfig.
     */
    public Handler handler = new Handler();

    /**
     * Validates the description, builds the form parameters from the current amount and count, and
     * creates the packet on the server in the background. When the server accepts it, the signed
     * order is handed to PayFragment; the pay result then arrives in onActivityResult under
     * REQUEST_PAY.
     */
    private void sendPacket() {

        String desc = binding.descInput.getText().toString().trim();
        // A prize packet needs its own explanation text, so an empty description stops the send
        // before the loading view is shown.
        if (binding.prizeSwitch.isChecked()
                && TextUtils.isEmpty(desc)) {
            ToastUtils2.showToast(activity, "奖金说明不能为空");
            return;
        }

        String url = ApiUrls2.packetSend();
        binding.loadingView.setVisibility(View.VISIBLE);

        // When the user typed nothing, the hint (the blessing text chosen by refreshBlessHint) is
        // sent as the title.
        if (TextUtils.isEmpty(desc)) desc = binding.descInput.getHint().toString();

        int count = packetCount();
        int fee = 0;
        // For packetType 2 the per-packet fee is the total divided by the count, rounded half up:
        // 999 cents over 3 packets gives 333. For packetType 3 the count is 1, so the fee equals
        // the amount. For packetType 1 it stays 0 and is not sent.
        if (packetType != 1) {
            fee = new BigDecimal(amount).divide(new BigDecimal(count), 0, BigDecimal.ROUND_HALF_UP).intValue();
        }
        // Reuses the existing key if there is one, so a repeated tap with unchanged inputs sends
        // the same uuid.
        if (uuid == null) uuid = UUID.randomUUID().toString();

        HashMap<String, String> params = new HashMap<>();
        params.put("packetType", "" + packetType);
        // Type 1 sends only total_fee, type 2 sends only fee, and type 3 sends both with the same
        // value. The unused field is sent as an empty string rather than left out.
        params.put("total_fee", packetType == 1 || packetType == 3 ? "" + amount : "");
        params.put("fee", packetType == 1 ? "" : "" + fee);
        params.put("size", "" + count);
        params.put("title", desc + "");
        // Receiver and condition data, including any flower thresholds filled in by
        // checkFlowerPermission, is serialized to JSON; without a torviLinParam the field is sent
        // empty.
        params.put("attachs", torviLinParam != null ? JsonParser.getInstance().toJson(torviLinParam) : "");
        params.put("uuid", uuid);
        TaskExecutor.getInstance()
                .execute(new BackgroundTask<TMsg<RedPacketForPay>>() {
                    @Override
                    public TMsg<RedPacketForPay> doInBackground() {
                        try {
                            String json = HttpHelper.postForm(url, params);
                            TMsg<RedPacketForPay> result = GsonProvider.fromJson(json, new TypeToken<TMsg<RedPacketForPay>>() {
                            }.getType());
                            return result;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                }, executor)
                .then(new TaskCallback<TMsg<RedPacketForPay>>() {
                    @Override
                    public void onComplete(TMsg<RedPacketForPay> msg) {
                        // The callback can arrive after the user has left the screen, so the views
                        // are not touched once the activity is gone.
                        if (ImageLoader2.isActivityDead(getActivity())) {
                            return;
                        }
                        binding.loadingView.setVisibility(View.GONE);
                        if (msg == null) {
                            ToastUtils2.showToast(activity, "创建红包失败");
                            return;
                        }
                        // A result of 1 means the packet was created. It is kept in attachment,
                        // and finishWithResult later returns it to the caller after payment
                        // succeeds.
                        if (msg.getResult() == 1) {
                            RedPacketForPay pack = msg.getMsg();
                            attachment = pack;
                            JSONObject json = new JSONObject();
                            try {
                                json.put("params", pack.getParams());
                                json.put("params_sign", pack.getParams_sign());
                                String orderInfo = json.toString();
                                Intent payIntent = new Intent(activity, PayFragment.class);
                                Bundle bundle = new Bundle();
                                bundle.putInt("money", amount);
                                bundle.putString("orderInfo", orderInfo);
                                bundle.putString("orderTitle", getString(R.string.send_red_packet));
                                bundle.putInt("category", 3);
                                bundle.putInt("prize_sign", binding.prizeSwitch.isChecked() ? 1 : 0);
                                bundle.putString("toUid", targetUid);
                                bundle.putString("id", pack.getId());
                                bundle.putString("type", cfg.getPayMent());
                                payIntent.putExtras(bundle);
                                FragmentIntents.startFragmentForResult(SendRedPacketFragment.this, payIntent, REQUEST_PAY);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The key is cleared once the server has accepted this uuid, so the
                            // next send creates a new packet. This also happens when building the
                            // order JSON throws, in which case no pay screen opens.
                            uuid = null;
                        } else {
                            String errorMsg = msg.getErrorMsg();
                            if (TextUtils.isEmpty(errorMsg)) errorMsg = "创建红包失败";
                            ToastUtils2.showToast(activity, errorMsg);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        binding.loadingView.setVisibility(View.GONE);
                        ToastUtils2.showToast(activity, "创建红包失败");
                    }
                });

        // This runs as soon as the task is queued, not when the request finishes.
        ImageLoader2.hideKeyboard(activity, binding.descInput);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        binding.titleText.setText(getString(R.string.send_red_packet));

        // Callers coming from the listed source codes may open the screen without a member count
        // or target; any other caller must supply one or the other, or the screen closes.
        boolean xxq = (source == Codes.CODE_2 || source == Codes.CODE_1 || source == Codes.CODE_28 || source == Codes.CODE_53);
        if (!xxq && memberCount == 0 && TextUtils.isEmpty(targetUid)) {
            ToastUtils2.showToast(activity, "获取信息失败！");
            activity.finish();
            return;
        }
        // A target user id switches the screen into single-person mode, which shows one avatar
        // image. Otherwise the composite group icon is shown.
        if (!TextUtils.isEmpty(targetUid)) {
            packetType = 3;
            binding.avatarImage.setVisibility(View.VISIBLE);
            binding.iconAvatar.setVisibility(View.GONE);
            ImageLoader2.loadImage(activity, pic, binding.avatarImage, com.fanzhou.R.drawable.icon_user_head_portrait);
        } else {
            binding.avatarImage.setVisibility(View.GONE);
            binding.iconAvatar.setVisibility(View.VISIBLE);
            // Chat type 11 uses a fixed logo instead of the member picture list. The group picker
            // result in onActivityResult follows the same rule.
            if (chatType == 11) {
                binding.iconAvatar.setImageResource(R.drawable.resource_course_logo);
            } else {
                binding.iconAvatar.setImage(listPic);
            }
        }

        if (torviLinParam != null) {
            binding.receiverNameText.setText(torviLinParam.getName());
        }
        // Must run after packetType has been settled above, because it hides the count row in
        // single-person mode.
        updateTargetView();

        bindListeners();
        loadPacketConfig();

    }

    /**
     * Applies picker results to the receiver shown on screen and to torviLinParam, and closes the
     * screen once payment reports RESULT_OK. Other results, including cancelled ones, leave the
     * screen as it is.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PAY) {
            if (resultCode == Activity.RESULT_OK) {
                finishWithResult();
            }
        } else if (requestCode == REQUEST_PERSON) {
            if (resultCode == Activity.RESULT_OK) {
                ArrayList<ContactPersonInfo> personList =
                        data.getParcelableArrayListExtra("selectedItems");
                // When the picker returns no list in the intent, the selection is read from the
                // cache. choosePerson empties that cache before opening the picker, so an old
                // selection is not picked up here.
                if (personList == null) {
                    personList = SelectedAttentionCache.loadCache(true);
                }
                if (personList != null && !personList.isEmpty()) {
                    ContactPersonInfo person = personList.get(0);
                    if (person != null) {
                        targetUid = person.getUid();
                        binding.receiverNameText.setText(person.getShowName());
                        ImageLoader2.loadImage(activity, person.getPic(), binding.avatarImage, com.fanzhou.R.drawable.icon_user_head_portrait);
                        // Only the first selected person is used, and it becomes the packet
                        // receiver sent in the attachs parameter.
                        if (torviLinParam != null) {
                            torviLinParam.setSid(person.getUid());
                            torviLinParam.setName(person.getShowName());
                        }
                    }
                }
            }
        } else if (requestCode == REQUEST_GROUP) {
            if (resultCode == Activity.RESULT_OK) {
                ArrayList<ConversationInfo> listData =
                        data.getParcelableArrayListExtra("selectedItems");
                if (listData != null && !listData.isEmpty()) {
                    ConversationInfo info = listData.get(0);
                    if (info != null) {
                        binding.receiverNameText.setText(info.getTitle());
                        if (info.getType() == 11) {
                            binding.iconAvatar.setImageResource(info.getImageResourse());
                        } else {
                            binding.iconAvatar.setImage(info.getListPic());
                        }
                        if (torviLinParam != null) {
                            torviLinParam.setSid(info.getId());
                            torviLinParam.setName(info.getTitle());
                        }
                        // The member count is refreshed from the chosen group so the tip in
                        // updateTargetView matches it; if the group cannot be found, the old count
                        // and tip are kept.
                        EMGroup g = ChatManager.getGroup(info.getId());
                        if (g != null) {
                            memberCount = g.getMemberCount();
                            updateTargetView();
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads the launch arguments before any view exists. A group id takes priority over personId,
     * and a group that cannot be found closes the screen.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = getActivity();
        // Both branches tint the status bar the same red; the protection checker is passed along
        // only when protection is enabled.
        if (AppManager.getInstance().isProtectionEnabled()) {
            StatusBarUtil.setStatusBarColor(activity.getWindow(), AppManager.getInstance().getProtectionChecker(), 0xffD95248, false);
        } else {
            StatusBarUtil.setStatusBarColor(activity.getWindow(), 0xffD95248, false);
        }
        Bundle bundle = getArguments();
        if (bundle != null) {
            source = bundle.getInt(Codes.EXTRA_FROM);
            memberCount = bundle.getInt("memberCount");
            String emGroupId = bundle.getString("emGroupId");
            torviLinParam = bundle.getParcelable("attachs");
            pic = bundle.getString("pic");
            listPic = bundle.getStringArrayList("listPic");
            chatType = bundle.getInt("chatType");
            // With a group id, memberCount from the arguments is replaced by the live group size;
            // without one, personId becomes the single-person target.
            if (!TextUtils.isEmpty(emGroupId)) {
                EMGroup g = ChatManager.getGroup(emGroupId);
                if (g == null) {
                    ToastUtils2.showToast(this.activity, getString(R.string.fail_to_get_group_chat_info));
                    this.activity.finish();
                    return;
                }
                memberCount = g.getMemberCount();
            } else {
                targetUid = bundle.getString("personId");
            }
            // Default blessing used as the description hint until loadBlessing replaces it.
            bless = new RedPacketBless();
            bless.setBless(getString(R.string.red_packet_default_tip));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view wrapper must be created here because onActivityCreated and every listener read
        // views through binding.
        View view = inflater.inflate(R.layout.fragment_create_red_packet, null);
        binding = new RedPacketViews(view);
        return view;
    }

    /**
     * Opens the group chat picker; its result is handled under REQUEST_GROUP.
     */
    private void chooseGroup() {
        Intent intent = new Intent(activity, MyChatGroupsActivity.class);
        intent.putExtra("title", activity.getString(R.string.red_packet_choose_group_chat));
        intent.putExtra(Codes.EXTRA_FROM, Codes.CODE_60);
        startActivityForResult(intent, REQUEST_GROUP);
    }

    private void choosePerson() {
        Bundle bundle = new Bundle();
        Intent intent = new Intent(activity, AddGroupNewMember2Activity.class);
        // Clears the shared selection cache before opening the picker, because onActivityResult
        // falls back to that cache when the intent carries no list.
        SelectedAttentionCache.save(new ArrayList<ContactPersonInfo>());
        bundle.putParcelableArrayList("selectedDeptItems", new ArrayList<>());
        bundle.putInt("NEWJSP", 1);
        bundle.putBoolean("onlyChoicePerson", false);
        bundle.putInt(Codes.EXTRA_FROM, Codes.CODE_11);
        bundle.putString("pageTitle", activity.getString(R.string.red_packet_choose_person));
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_PERSON);
    }

    @Override
    public void onDestroy() {
        // Interrupts any request still running when the fragment is destroyed.
        executor.shutdownNow();
        super.onDestroy();
    }

    /**
     * Stores a total in cents and shows it formatted, so 12345 is displayed as ￥123.45.
     */
    public void setAmount(int amount) {
        this.amount = amount;

        binding.showMoneyText.setText("￥" + formatFee(amount));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back to the screen, for example after the pay screen, forces a new send key on
        // the next attempt.
        uuid = null;
    }

    /**
     * Lays out the screen for group or single-person mode and moves focus to the first field the
     * user needs: the count for groups, the money input for single-person packets.
     */
    private void updateTargetView() {
        if (packetType != 3) {
            if (memberCount > 0) {
                String tip = "";
                if (source == Codes.CODE_2) {
                    tip = String.format("本小组共%d人", memberCount);
                } else {
                    tip = String.format(getString(R.string.red_packet_group_person), memberCount);
                }
                binding.personNumText.setText(tip);
                binding.personNumText.setVisibility(View.VISIBLE);
            } else {
                binding.personNumText.setVisibility(View.GONE);
            }
            updateModeView();
            binding.countInput.requestFocus();
        } else {
            binding.countLayout.setVisibility(View.GONE);
            binding.personNumText.setVisibility(View.GONE);
            binding.typeTipLayout.setVisibility(View.GONE);
            binding.moneyText.setText(getString(R.string.red_packet_total_sum));
            binding.pinTagText.setVisibility(View.GONE);
            binding.moneyInput.requestFocus();
        }
    }

    /**
     * Relabels the money input for the current group mode. In lucky mode it shows the total; in
     * fixed mode it shows the per-packet amount and rounds the total to a whole multiple of the
     * count.
     */
    private void updateModeView() {
        if (packetType == 1) {

            binding.moneyText.setText(getString(R.string.red_packet_total_sum));
            binding.pinTagText.setVisibility(View.VISIBLE);
            if (amount > 0) {
                binding.moneyInput.setText(formatFee(amount));
            }

            binding.typeTipCurrent.setText(getString(R.string.is_hand_air_red_packet));
            binding.typeTipChange.setText(getString(R.string.change_common_red_packet));
        } else {
            binding.moneyText.setText(getString(R.string.red_packet_single_amount));
            binding.pinTagText.setVisibility(View.GONE);
            // Example: a total of 1000 cents over 3 packets gives a rounded quotient of 333, so
            // the input shows 3.33 and the total becomes 999 cents. With fewer than 2 packets
            // nothing is changed.
            if (amount > 0) {
                int count = packetCount();
                if (count > 1) {
                    BigDecimal amountBig = new BigDecimal(amount);
                    BigDecimal countBig = new BigDecimal(count);
                    BigDecimal quotientBig = amountBig.divide(countBig, 0, BigDecimal.ROUND_HALF_UP);
                    int quotient = quotientBig.intValue();
                    amount = quotientBig.multiply(countBig).intValue();

                    // setText triggers the money TextWatcher, which multiplies this per-packet
                    // value by the count again and rechecks it against the limit.
                    binding.moneyInput.setText(formatFee(quotient));
                    binding.showMoneyText.setText("￥" + formatFee(amount));
                }
            }

            binding.typeTipCurrent.setText(getString(R.string.is_common_red_packet));
            binding.typeTipChange.setText(getString(R.string.change_hand_air_red_packet));
        }
    }

    private void bindListeners() {
        binding.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
            }
        });
        binding.typeTipChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uuid = null;
                // Flips between 1 and 2 (3 - 1 = 2, 3 - 2 = 1). The layout holding this control is
                // hidden in single-person mode.
                packetType = 3 - packetType;
                updateModeView();
            }
        });
        binding.okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendPacket();
            }
        });
        // The button stays disabled until refreshSendState finds valid inputs.
        binding.okButton.setClickable(false);
        binding.countInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any change to the count invalidates the send key.
                uuid = null;
            }

            @Override
            public void afterTextChanged(Editable s) {
                String sStr = s.toString();
                if (!sStr.isEmpty()) {
                    try {
                        binding.countHint.setVisibility(View.GONE);
                        int countField = Integer.parseInt(sStr);
                        // A count over the configured maximum is handled like unparseable text and
                        // turns the input red.
                        if (countField > cfg.getSize()) {
                            throw new NumberFormatException("");
                        }
                        binding.countInput.setTextColor(0xff333333);
                    } catch (NumberFormatException e) {
                        binding.countInput.setTextColor(0xffD95248);
                    }
                } else {
                    binding.countHint.setVisibility(View.VISIBLE);
                }
                refreshSendState();
            }
        });
        // Limits the money input to two decimal places. A leading "." is turned into "0.", and if
        // there are already two digits after the point and the cursor is past the point, the new
        // characters are dropped. For example, "12.34" rejects a further digit, while "12.3"
        // accepts one.
        binding.moneyInput.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                //限制输入最多小数点后两位
                String sourceStr = source.toString();
                String destStr = dest.toString();
                if (destStr.length() == 0 && sourceStr.equals(".")) {
                    return "0" + sourceStr;
                } else if (destStr.contains(".") && (destStr.length() - destStr.indexOf(".")) > 2
                        && binding.moneyInput.getSelectionStart() > destStr.indexOf(".")) {
                    return "";
                }

                return sourceStr;
            }
        }});
        binding.moneyInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                uuid = null;
            }

            @Override
            public void afterTextChanged(Editable s) {
                String sStr = s.toString();
                if (!sStr.isEmpty()) {
                    try {
                        binding.moneyHint.setVisibility(View.GONE);
                        binding.moneyInput.setTextColor(0xff333333);

                        // In fixed and single-person modes the typed value is per packet, so the
                        // total is that value times the count: 1.50 with 4 packets gives 150 × 4 =
                        // 600 cents.
                        int amount = toCents(sStr);
                        if (packetType != 1) {
                            int count = packetCount();
                            // An empty or zero count is treated as 1 so that a total can still be
                            // shown while the count is being typed.
                            if (count == 0) count = 1;
                            amount = new BigDecimal(amount).multiply(new BigDecimal(count)).intValue();
                        }
                        // A total over the current limit (the prize limit when the prize switch is
                        // on) is shown in red and is not stored.
                        if (amount > totalFeeLimit()) {
                            throw new NumberFormatException("");
                        }
                        setAmount(amount);
                    } catch (NumberFormatException e) {
                        binding.moneyInput.setTextColor(0xffD95248);
                    }
                } else {
                    binding.moneyHint.setVisibility(View.VISIBLE);
                }
                refreshSendState();
                refreshPrizeView();
            }
        });
        binding.descInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                uuid = null;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // All five condition inputs share one watcher that only clears the send key and
        // revalidates.
        binding.usageCountInput.addTextChangedListener(amountWatcher);
        binding.noteCountInput.addTextChangedListener(amountWatcher);
        binding.attentionCountInput.addTextChangedListener(amountWatcher);
        binding.collectInput.addTextChangedListener(amountWatcher);
        binding.readCountInput.addTextChangedListener(amountWatcher);


        // The prize switch changes the fee limit, the description hint and the reward-fund notice,
        // so all three are refreshed.
        binding.prizeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                refreshSendState();
                refreshBlessHint();
                refreshPrizeView();
            }
        });

        binding.conditionsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Turning conditions off also makes checkFlowerPermission clear the flower
                // thresholds from torviLinParam.
                if (isChecked) {
                    binding.conditionsPanel.setVisibility(View.VISIBLE);
                } else {
                    binding.conditionsPanel.setVisibility(View.GONE);
                }
                refreshSendState();
            }
        });

        binding.choosePersonText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker matches the mode: a person for single-person packets, a group chat
                // otherwise.
                if (packetType == 3) {
                    choosePerson();
                } else {
                    chooseGroup();
                }
            }
        });
    }


    /**
     * Shared by the condition inputs: any edit clears the send key and revalidates the send
     * button.
     */
    public TextWatcher amountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            uuid = null;
        }

        @Override
        public void afterTextChanged(Editable s) {
            refreshSendState();
        }
    };

    /**
     * Fetches the limits and feature flags in the background and then starts loadBlessing. Missing
     * values fall back to a 20000-cent fee cap and 200 packets, and the optional prize and
     * condition sections are shown according to the flags.
     */
    private void loadPacketConfig() {
        String url = ApiUrls2.vipRedPacketCfgUrl(activity);
        binding.loadingView.setVisibility(View.VISIBLE);
        TaskExecutor.getInstance()
                .execute(new BackgroundTask<TData<RedPacketCfg>>() {
                    @Override
                    public TData<RedPacketCfg> doInBackground() {
                        try {
                            String result = HttpHelper.fetchString(url);
                            TData<RedPacketCfg> tData =
                                    GsonProvider.fromJson(result, new TypeToken<TData<RedPacketCfg>>() {
                                    }.getType());
                            return tData;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                }, executor)
                .then(new TaskCallback<TData<RedPacketCfg>>() {
                    @Override
                    public void onComplete(TData<RedPacketCfg> redPacketCfgTData) {
                        if (ImageLoader2.isActivityDead(getActivity())) {
                            return;
                        }
                        binding.loadingView.setVisibility(View.GONE);
                        if (redPacketCfgTData != null && redPacketCfgTData.getResult() == 1) {
                            cfg = redPacketCfgTData.getData();
                            // The prize limit label is built from cents, for example 50000 becomes
                            // "500.00元".
                            if (cfg.getShowPrize() == 1) {
                                cfg.setFormartPrizeFee(formatFee(cfg.getPrizeFee()) + "元");
                            }
                        } else {
                            cfg = new RedPacketCfg();
                        }
                        // A zero fee or size from the server, or a failed load, gets these
                        // defaults, so every later limit check compares against a non-zero cap.
                        if (cfg.getFee() == 0) {
                            cfg.setFee(20000);
                            cfg.setFormartFee("200元");
                        }
                        if (cfg.getSize() == 0) {
                            cfg.setSize(200);
                        }
                        // The prize section exists only for single-person packets and only when
                        // the config allows it; the reward notice is recalculated once the section
                        // is shown.
                        if (packetType == 3) {
                            if (cfg.getShowPrize() == 1) {
                                binding.prizeLayout.setVisibility(View.VISIBLE);
                                refreshPrizeView();
                            }
                        }
                        if (cfg.getPermission() == 1) {
                            binding.conditionsLayout.setVisibility(View.VISIBLE);
                        }
                        if (packetType != 3) {
                            ImageLoader2.showKeyboard(activity, binding.countInput);
                        } else {
                            ImageLoader2.showKeyboard(activity, binding.moneyInput);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        binding.loadingView.setVisibility(View.GONE);
                    }
                });
        // Hides the keyboard of the description field 100 ms after the request starts. The
        // completion callback above opens the keyboard on the count or money input instead.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ImageLoader2.hideKeyboard(activity, binding.descInput);
            }
        }, 100);
        // Runs alongside the config request on the same two-thread executor.
        loadBlessing();
    }

    /**
     * Replaces the default blessing with the server's texts; on failure or a non-1 result the
     * default from onAttach stays in place.
     */
    private void loadBlessing() {
        String url = ApiUrls2.getRedPacketBlessUrl(activity);
        TaskExecutor.getInstance()
                .execute(new BackgroundTask<TData<RedPacketBless>>() {
                    @Override
                    public TData<RedPacketBless> doInBackground() {
                        try {
                            String result = HttpHelper.fetchString(url);
                            TData<RedPacketBless> tData =
                                    GsonProvider.fromJson(result, new TypeToken<TData<RedPacketBless>>() {
                                    }.getType());
                            return tData;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                }, executor)
                .then(new TaskCallback<TData<RedPacketBless>>() {
                    @Override
                    public void onComplete(TData<RedPacketBless> redPacketCfgTData) {
                        if (ImageLoader2.isActivityDead(getActivity())) {
                            return;
                        }
                        if (redPacketCfgTData != null && redPacketCfgTData.getResult() == 1) {
                            bless = redPacketCfgTData.getData();
                            refreshBlessHint();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    /**
     * Shows the reward-fund notice only for a visible, unchecked prize section in single-person
     * mode with a total above 20000 cents, so 20001 shows it and 20000 does not.
     */
    private void refreshPrizeView() {
        if (binding.prizeLayout.getVisibility() == View.VISIBLE
                && !binding.prizeSwitch.isChecked()
                && packetType == 3
                && amount > 20000) {
            binding.rewardFundText.setVisibility(View.VISIBLE);
        } else {
            binding.rewardFundText.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the prize blessing when the prize switch is on and falls back to the normal blessing
     * when that text is empty. The result becomes the description hint, which sendPacket sends
     * when the description is left blank.
     */
    private void refreshBlessHint() {
        String hint = null;
        if (binding.prizeSwitch.isChecked()) {
            hint = bless.getPrizeBless();
        } else {
            binding.prizeDescText.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(hint)) hint = bless.getBless();
        binding.descInput.setHint(hint);
    }

    /**
     * Recomputes amount through checkInputs, then enables the send button only when every rule
     * holds.
     */
    private void refreshSendState() {
        checkInputs();
        int count = packetCount();
        // Rules: at least one packet and no more than the configured size, a positive total within
        // the limit, at least one cent per packet (so 10 packets need at least 10 cents), and
        // valid flower conditions.
        if (count < 1
                || count > cfg.getSize()
                || amount <= 0
                || amount > totalFeeLimit()
                || count > amount
                || !checkFlowerPermission()) {
            binding.buttonMask.setVisibility(View.VISIBLE);
            binding.okButton.setBackgroundResource(R.drawable.bg_btn_packet_disable);
            binding.okButton.setClickable(false);
        } else {
            binding.buttonMask.setVisibility(View.GONE);
            binding.okButton.setBackgroundResource(R.drawable.bg_btn_quit_group);
            binding.okButton.setClickable(true);
        }
    }

    /**
     * Copies the condition inputs into torviLinParam's permission when conditions are on, creating
     * the permission and flower objects if they are missing. It returns false only when conditions
     * are on and every threshold is zero.
     */
    private boolean checkFlowerPermission() {
        // With conditions off, any earlier thresholds are removed so they are not serialized in
        // sendPacket.
        if (!binding.conditionsSwitch.isChecked()) {
            if (torviLinParam != null && torviLinParam.getPermission() != null) {
                torviLinParam.getPermission().setFlower(null);
            }
            return true;
        }
        if (torviLinParam == null) return true;
        TorviLinParam.Permission permission = torviLinParam.getPermission();
        if (permission == null) {
            permission = new TorviLinParam.Permission();
            torviLinParam.setPermission(permission);
        }
        UserFlowerData flower = permission.getFlower();
        if (flower == null) {
            flower = new UserFlowerData();
            permission.setFlower(flower);
        }
        flower.setPv(readCount(binding.usageCountInput));
        flower.setNoteCount(readCount(binding.noteCountInput));
        flower.setFolowCount(readCount(binding.attentionCountInput));
        flower.setSubCount(readCount(binding.collectInput));
        // The read count value is stored multiplied by 60, so an entry of 5 is saved as 300.
        flower.setReadDuration(readCount(binding.readCountInput) * 60);

        // All five values being zero means the conditions switch is on with nothing set, which
        // keeps the send button disabled.
        if ((flower.getPv() + flower.getNoteCount() + flower.getFolowCount() + flower.getSubCount() + flower.getReadDuration()) == 0) {
            return false;
        }

        return true;
    }

    /**
     * Parses a condition field and treats empty or non-numeric text as 0.
     */
    private int readCount(EditText edit) {
        String count = edit.getText().toString().trim();
        try {
            return Integer.parseInt(count);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Returns 1 for single-person packets; otherwise the typed count, or 0 when the input is empty
     * or not a number.
     */
    private int packetCount() {
        if (packetType == 3) {
            return 1;
        }
        String countStr = binding.countInput.getText().toString();
        int countField = 0;
        try {
            countField = Integer.parseInt(countStr);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return countField;
    }

    /**
     * Converts cents to a grouped two-decimal string, for example 123456 gives "1,234.56" and 5
     * gives "0.05".
     */
    public String formatFee(int fee) {
        BigDecimal big = new BigDecimal(fee);
        BigDecimal ans = big.divide(new BigDecimal(100), 2, BigDecimal.ROUND_HALF_UP);
        double money = ans.doubleValue();
        DecimalFormat df = new DecimalFormat(",##0.00");

        return df.format(money);
    }

    /**
     * The total cap in cents: the prize fee when the prize switch is on, otherwise the normal fee.
     */
    private int totalFeeLimit() {
        return binding.prizeSwitch.isChecked() ? cfg.getPrizeFee() : cfg.getFee();
    }

    /**
     * The label that matches totalFeeLimit, used in the over-limit error text.
     */
    private String formattedFeeLimit() {
        return binding.prizeSwitch.isChecked() ? cfg.getFormartPrizeFee() : cfg.getFormartFee();
    }

    /**
     * Recomputes amount from the count and money inputs and shows at most one error. Every invalid
     * or empty case stores 0, which refreshSendState then rejects.
     */
    public void checkInputs() {
        String strCount = binding.countInput.getText().toString();
        if (!strCount.isEmpty()) {
            try {
                int countField = Integer.parseInt(strCount);
                // A count over the limit sets the error and a zero total, and returns before the
                // money input is parsed.
                if (countField > cfg.getSize()) {
                    binding.errorText.setVisibility(View.VISIBLE);
                    binding.errorText.setText("一次最多可发" + cfg.getSize() + "个红包");
                    setAmount(0);
                    return;
                }
            } catch (NumberFormatException e) {
                setAmount(0);
            }
        }

        // Uses the same per-packet times count rule as the money watcher, so both paths store the
        // same total.
        String moneyStr = binding.moneyInput.getText().toString();
        if (!moneyStr.isEmpty()) {
            try {
                binding.moneyInput.setTextColor(0xff333333);
                int amount = toCents(moneyStr);
                if (packetType != 1) {
                    int count = packetCount();
                    if (count == 0) count = 1;
                    amount = new BigDecimal(amount).multiply(new BigDecimal(count)).intValue();
                }
                if (amount > totalFeeLimit()) {
                    binding.errorText.setVisibility(View.VISIBLE);
                    binding.errorText.setText("单次支付总额不可超过" + formattedFeeLimit());
                    setAmount(0);
                    return;
                }
                setAmount(amount);
            } catch (NumberFormatException e) {
                setAmount(0);
            }
        } else {
            setAmount(0);
        }

        int count = packetCount();
        // In lucky mode each packet needs at least one cent: a total of 5 cents with 10 packets
        // gives 5 < 10, which is rejected.
        if (packetType == 1) {
            if (amount > 0 && count > 0 && amount < count) {
                binding.errorText.setVisibility(View.VISIBLE);
                binding.errorText.setText("单个红包金额不可低于0.01元");
                setAmount(0);
                return;
            }

        }

        // Reached only when no rule above failed, so any earlier error message is cleared.
        binding.errorText.setVisibility(View.GONE);
    }

    /**
     * Converts a yuan string to cents and truncates extra digits: "12.345" gives 1234. Text that
     * cannot be parsed gives 0.
     */
    private int toCents(String yuan) {
        try {
            return new BigDecimal(yuan).multiply(new BigDecimal(100)).intValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Rounds half up to an int, so 2.5 gives 3 and -2.5 gives -3.
     */
    public int roundToInt(double d) {
        return new BigDecimal(d)
                .setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
    }

    /**
     * Returns the created packet to the host activity, wrapped as attachment type 19, together
     * with the packet type and the receiver and condition data, then closes the screen.
     */
    public void finishWithResult() {
        Intent data = new Intent();
        Attachment att = new Attachment();
        att.setAttachmentType(19);
        att.setAtt_red_packet(attachment);

        data.putExtra("attachment", att);
        data.putExtra("packetType", packetType);
        data.putExtra("attachs", torviLinParam);
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }
}
