/*
 * Shows a payment chooser for an order amount in cents, lets the user pick WeChat, Alipay or the
 * in-app wallet, then posts the order to a signing endpoint and starts the chosen channel.
 * onAttach reads the order arguments and the remembered channel. onActivityCreated hides the
 * channels that the allowed-types string, the category or the prize flag rule out, and may load
 * the wallet balance before settling the selection. onPayClick passes the checked channel to
 * requestPay, whose reply starts a WeChat request or an Alipay task, or for the wallet finishes
 * directly. Red packet orders are confirmed through checkRedPacketStatus, and showResult either
 * finishes the host activity with RESULT_OK or shows a failure dialog.
 */
package pay.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.StudyBuildConfig;
import com.elnoren.mobile.chat.RedPacketPayStatusInfo;
import com.fanzhou.to.TMsg;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.api.ApiUrls2;
import app.util2.SharedPrefs;
import app.pay.PayResult;
import pay.event.PayResultEvent;
import app.base.BaseFragment;
import app.core.AppConfig;
import json.JsonParser;
import app.util2.ImageLoader2;
import app.widget.ToastUtils2;
import json.gson.GsonProvider;
import app.net.util.HttpHelper;
import app.core.task.BackgroundTask;
import app.core.task.TaskCallback;
import e.g.i.e.e.c.TaskExecutor;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class PayFragment extends BaseFragment {
    /**
     * Host activity stored in onAttach and used as the context for prefs, toasts and dialogs, and
     * finished by showResult on success.
     */
    public Activity activity;

    public Button btnLeft;
    public TextView titleView;
    public Button btnRight;
    public TextView moneyView;
    public View mainView;
    public LinearLayout walletLayout;
    public CheckBox walletCheck;
    public TextView balanceView;
    public View walletMask;
    public LinearLayout wxLayout;
    public CheckBox wxCheck;
    public LinearLayout aliLayout;
    public CheckBox aliCheck;
    public View placeholderView;
    public CheckBox placeholderCheck;
    public Button okButton;
    public TextView placeholderText;
    public View loadingView;
    public TextView loadingText;

    /**
     * Order amount in cents: formatMoney divides it by 100, and a value of 0 hides WeChat and
     * Alipay so only the wallet can be chosen.
     */
    public int money;
    /**
     * JSON text whose params, chparams, params_sign and chparams_sign fields requestPay forwards
     * unchanged; if it does not parse, the signing task returns a result of 0 and the failure
     * dialog appears.
     */
    public String orderInfo;
    /**
     * Category 2 hides the wallet when no payType is given and labels results as a recharge; 3
     * sets the red packet title.
     */
    public int category;
    /**
     * Allowed channels as digits tested with contains, e.g. "13" keeps WeChat and wallet and hides
     * Alipay; null or empty lets category and prizeSign decide instead.
     */
    public String payType;
    public String orderTitle;
    /**
     * When 1, clicks on the WeChat and Alipay rows are ignored, so only the wallet can be picked;
     * it is also sent to the server as prize_sign.
     */
    public int prizeSign;
    public String toUid;

    /**
     * Used only to hide the loading overlay 1.5 seconds after the signing reply arrives.
     */
    public Handler handler = new Handler();

    public IWXAPI wxApi;

    /**
     * Preferred channel (1, 2 or 3) restored from the last_pay_type pref, defaulting to 3; it is
     * moved to an allowed channel before being shown, and -1 means nothing is selected.
     */
    public int lastPayType = 3;

    public String payActionName;

    /**
     * Set after handing off to WeChat, so that onResume checks the red packet status once when the
     * user comes back.
     */
    public boolean resumeRefresh = false;

    /**
     * Static, so every instance of this fragment shares this single-thread executor; it is passed
     * with the balance, signing, Alipay and notify tasks.
     */
    public static ExecutorService payExecutor = Executors.newSingleThreadExecutor();
    /**
     * Separate single-thread executor, used only for red packet status checks.
     */
    public static ExecutorService redPacketExecutor = Executors.newSingleThreadExecutor();
    /**
     * Red packet id from the id argument; while it is empty, checkRedPacketStatus returns without
     * a request.
     */
    public String redPacketId;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = getActivity();

        // Registered here and unregistered in onDetach, so onPayResult receives events only while
        // the fragment is attached.
        EventBus.getDefault().register(this);

        lastPayType = Integer.valueOf(SharedPrefs.getInt(this.activity, "last_pay_type", 3));

        // Without arguments the fields keep their defaults: money 0 and null strings.
        Bundle bundle = getArguments();
        if (bundle != null) {
            money = bundle.getInt("money");
            orderInfo = bundle.getString("orderInfo");
            category = bundle.getInt("category");
            payType = bundle.getString("type");
            orderTitle = bundle.getString("orderTitle");
            prizeSign = bundle.getInt("prize_sign");
            toUid = bundle.getString("toUid");
            redPacketId = bundle.getString("id");
        }

        // The API object is created and registered here, before checkWxAvailable or startWxPay use
        // it.
        wxApi = WXAPIFactory.createWXAPI(this.activity, null);
        wxApi.registerApp(StudyBuildConfig.WX_APP_ID);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent; initView binds all view fields before onActivityCreated reads
        // them.
        View root = inflater.inflate(R.layout.fragment_pay, null);
        initView(root);
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Example: money 12345 is shown as ¥123.45.
        String moneyStr = formatMoney(money);
        moneyView.setText(moneyStr);

        walletLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three check boxes act as a radio group, and picking a row by hand is the
                // only path that persists the choice.
                clearPaySelection();
                walletCheck.setChecked(true);
                saveLastPayType(3);
            }
        });

        wxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Prize orders can only use the wallet, so this row does nothing for them.
                if(prizeSign == 1) return;
                clearPaySelection();
                wxCheck.setChecked(true);
                saveLastPayType(1);
            }
        });

        aliLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(prizeSign == 1) return;
                clearPaySelection();
                aliCheck.setChecked(true);
                saveLastPayType(2);
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPayClick();
            }
        });

        // Each channel missing from payType is hidden, and if the remembered choice was that
        // channel it moves to the next allowed one in the order tested; e.g. payType "23" with
        // lastPayType 1 hides WeChat and selects Alipay.
        if(!TextUtils.isEmpty(payType)) {
            if(!payType.contains("1")) {
                wxLayout.setVisibility(View.GONE);

                if(lastPayType == 1) {
                    if(payType.contains("2")) {
                        lastPayType = 2;
                    } else if(payType.contains("3")) {
                        lastPayType = 3;
                    }
                }
                selectPayType(lastPayType);
            }
            if(!payType.contains("2")) {
                aliLayout.setVisibility(View.GONE);

                if(lastPayType == 2) {
                    if(payType.contains("1")) {
                        lastPayType = 1;
                    } else if(payType.contains("3")) {
                        lastPayType = 3;
                    }
                }
                selectPayType(lastPayType);
            }
            if(!payType.contains("3")) {
                walletLayout.setVisibility(View.GONE);

                if(lastPayType == 3) {
                    if(payType.contains("1")) {
                        lastPayType = 1;
                    } else if(payType.contains("2")) {
                        lastPayType = 2;
                    }
                }
                selectPayType(lastPayType);
            } else {
                //查看余额
                loadingView.setVisibility(View.VISIBLE);
                mainView.setVisibility(View.GONE);
                okButton.setVisibility(View.GONE);

                loadBalance();
            }
        } else if(category == 2){
            // A recharge cannot be paid from the wallet, so a remembered wallet choice becomes
            // WeChat.
            walletLayout.setVisibility(View.GONE);

            if(lastPayType == 3) {
                lastPayType = 1;
            }
            selectPayType(lastPayType);
        } else {
            // Prize orders grey out the external channels and preselect the wallet; other orders
            // show them with a white background.
            if(prizeSign == 1) {
                wxLayout.setBackgroundColor(0xFFDDDDDD);
                aliLayout.setBackgroundColor(0xFFDDDDDD);
                selectPayType(3);
            } else {
                wxLayout.setBackgroundColor(0xFFFFFFFF);
                aliLayout.setBackgroundColor(0xFFFFFFFF);
            }

            //查看余额
            loadingView.setVisibility(View.VISIBLE);
            mainView.setVisibility(View.GONE);
            okButton.setVisibility(View.GONE);

            loadBalance();
        }

        if(category == 3){
            titleView.setText(getString(R.string.send_red_packet));
        }else if(!TextUtils.isEmpty(orderTitle)){
            titleView.setText(orderTitle);
        }

        // This label prefixes the toast and the default failure text in showResult.
        payActionName = category == 2 ? "充值" : "支付";

        // Runs last, so a zero amount overrides every earlier selection and leaves only the
        // wallet.
        if(money == 0) {
            wxLayout.setVisibility(View.GONE);
            aliLayout.setVisibility(View.GONE);
            selectPayType(3);
        }
    }

    private void clearPaySelection() {
        walletCheck.setChecked(false);
        wxCheck.setChecked(false);
        aliCheck.setChecked(false);
    }

    // 1 = WeChat, 2 = Alipay, 3 = wallet
    private void selectPayType(int index) {
        // Any other index, such as -1, leaves all three boxes unchecked, which onPayClick rejects
        // with a toast.
        clearPaySelection();
        if(index == 1) {
            wxCheck.setChecked(true);
        } else if(index == 2) {
            aliCheck.setChecked(true);
        } else if(index == 3) {
            walletCheck.setChecked(true);
        }
    }

    private void saveLastPayType(int type) {
        // Only clicks on a row call this; the automatic adjustments in onActivityCreated and
        // loadBalance are never persisted.
        SharedPrefs.putInt(activity, "last_pay_type", type);
    }

    private void loadBalance() {

        final String url = ApiUrls2.purseUrl(activity);

        // Any network or parse exception is printed, and the task returns null, which the callback
        // treats as zero balance.
        TaskExecutor.getExecutor().submit(new BackgroundTask<TMsg<String>>(){

            @Override
            public TMsg<String> doInBackground() {
                try {
                    String result = HttpHelper.fetchString(url);
                    return GsonProvider.fromJson(result, new TypeToken<TMsg<String>>(){}.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }, payExecutor).addCallback(new TaskCallback<TMsg<String>>(){

            @Override
            public void onComplete(TMsg<String> stringTMsg) {

                // The host may be gone by the time the reply arrives, so no views are touched
                // then.
                if(ImageLoader2.isActivityDead(getActivity()))return;

                loadingView.setVisibility(View.GONE);
                mainView.setVisibility(View.VISIBLE);
                okButton.setVisibility(View.VISIBLE);

                // The balance is msg parsed as an integer in cents; a null reply, a result other
                // than 1 or a bad number leaves bal at 0 and enough false. Example: msg "500" with
                // money 300 makes enough true.
                boolean enough = false;
                int bal = 0;
                if (null != stringTMsg && stringTMsg.getResult() == 1) {
                    String balance = stringTMsg.getMsg();
                    try {
                        bal = Integer.parseInt(balance);
                        if (bal >= money) {
                            enough = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                String balanceStr = String.format(getString(R.string.message_current_balance), formatMoney(bal));
                balanceView.setText(balanceStr);

                if (enough) {
                    //余额充足
                    if(money == 0 || prizeSign == 1) {
                        selectPayType(3);
                    } else {
                        selectPayType(lastPayType);
                    }
                } else {
                    // Too little balance disables and masks the wallet row; a remembered wallet
                    // choice becomes WeChat if payType is empty or contains 1, otherwise Alipay if
                    // allowed, otherwise nothing, and prize orders get no selection.
                    walletLayout.setClickable(false);
                    walletMask.setVisibility(View.VISIBLE);

                    if(prizeSign == 1) {
                        clearPaySelection();
                        lastPayType = -1;
                    } else if(lastPayType == 3) {
                        if(TextUtils.isEmpty(payType)) {
                            lastPayType =  1;
                        }else if(payType.contains("1")) {
                            lastPayType =  1;
                        } else if(payType.contains("2")) {
                            lastPayType =  2;
                        } else {
                            clearPaySelection();
                            lastPayType = -1;
                        }
                    }
                    selectPayType(lastPayType);
                }
            }

            @Override
            public void onError(Throwable throwable) {
            }
        });
    }

    public boolean checkWxAvailable() {
        // Called before any WeChat request; it shows a toast and returns false when the app is
        // missing or reports an API level below the number compared here.
        if (!wxApi.isWXAppInstalled()) {
            ToastUtils2.show(activity, "您还未安装微信");
            return false;
        }
        if (wxApi.getWXAppSupportAPI() < 620823808) {
            ToastUtils2.show(activity, "微信版本过低，请升级微信客户端");
            return false;
        }
        return true;
    }

    public String formatMoney(int money) {
        // Converts cents to yuan; the pattern groups thousands and prints at most two decimals,
        // dropping zeros, e.g. 123456 gives ¥1,234.56 and 100 gives ¥1.
        double fen = money * 1.0 / 100;
        DecimalFormat df = new DecimalFormat("\u00a5,###.##");
        return df.format(fen);
    }

    private void initView(View root) {
        btnLeft = (Button) root.findViewById(R.id.btnLeft);
        titleView = (TextView) root.findViewById(R.id.tvTitle);
        btnRight = (Button) root.findViewById(R.id.btnRight);
        moneyView = (TextView) root.findViewById(R.id.tvMoney);
        mainView = root.findViewById(R.id.vMain);
        walletLayout = (LinearLayout) root.findViewById(R.id.vg_wallet_pay);
        walletCheck =  (CheckBox) root.findViewById(R.id.cb_wallet_selected);
        balanceView = (TextView) root.findViewById(R.id.tv_balances);
        walletMask = root.findViewById(R.id.vWalletMask);
        wxLayout = (LinearLayout) root.findViewById(R.id.vg_wx_pay);
        // The WeChat and Alipay check boxes are looked up inside their own rows.
        wxCheck =  (CheckBox) wxLayout.findViewById(R.id.cb_wx_selected);
        aliLayout = (LinearLayout) root.findViewById(R.id.vg_ali_pay);
        aliCheck =  (CheckBox) aliLayout.findViewById(R.id.cb_ali_selected);
        okButton = (Button) root.findViewById(R.id.btnOk);

        loadingView = root.findViewById(R.id.viewLoading);
        loadingText = (TextView) root.findViewById(R.id.tvLoading);

        titleView.setText("支付");
        btnLeft.setVisibility(View.VISIBLE);

        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });

        // This config flag hides WeChat regardless of payType; the onActivityCreated branches do
        // not make it visible again.
        if(AppConfig.hideWxPay) {
            wxLayout.setVisibility(View.GONE);
        }
    }

    public void onPayClick() {
        // Nothing checked, e.g. after loadBalance cleared the selection, gives a toast and no
        // request.
        if (!walletCheck.isChecked() && !wxCheck.isChecked() && !aliCheck.isChecked()) {
            ToastUtils2.show(activity, "请选中支付方式");
            return;
        }

        // WeChat is the default when neither Alipay nor wallet is checked; the wallet path first
        // asks for confirmation, and only the confirm button calls requestPay(3).
        int payType = 1;
        if (aliCheck.isChecked()) {
            payType = 2;
        }else if (walletCheck.isChecked()){
            new CustomerDialog(activity)
                    .setMessageText(getString(R.string.confirm_pay_by_wallet_balance))
                    .setConfirmButton(R.string.pcenter_contents_sure, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestPay(3);
                        }
                    })
                    .setCancelButton(R.string.cancel,null)
                    .show();
            return;
        }
        requestPay(payType);
    }

    public void requestPay(final int payChannel) {
        // WeChat availability is checked before the overlay is shown, so a failed check leaves the
        // screen unchanged.
        if (payChannel == 1 && !checkWxAvailable()) {
            return;
        }
        loadingText.setText(com.fanzhou.R.string.common_please_wait);
        loadingView.setVisibility(View.VISIBLE);

        TaskExecutor.getExecutor().submit(new BackgroundTask<String>(){
            @Override
            public String doInBackground() {
                // An empty URL makes the task return null, which the callback ignores apart from
                // hiding the overlay.
                String url = ApiUrls2.paySignature();
                if (TextUtils.isEmpty(url)) {
                    return null;
                }

                try {
                    // A fresh random UUID goes with each signing request.
                    String uuid = UUID.randomUUID().toString();
                    JSONObject orderObj = new JSONObject(orderInfo);
                    String params = orderObj.optString("params");
                    String chParams = orderObj.optString("chparams");
                    String paramsSign = orderObj.optString("params_sign");
                    String chParamsSign = orderObj.optString("chparams_sign");

                    Map<String, String> formMap = new HashMap();
                    // Beta builds send an empty versionType; other builds send 1.
                    formMap.put("versionType", StudyBuildConfig.IS_BETA ? "" : "1");
                    formMap.put("type", "" + payChannel);
                    formMap.put("params", params);
                    formMap.put("chparams", chParams);
                    formMap.put("params_sign", paramsSign);
                    formMap.put("chparams_sign", chParamsSign);
                    formMap.put("uuid", uuid);
                    formMap.put("prize_sign", prizeSign + "");
                    formMap.put("toUid", toUid != null ? toUid : "");
                    return HttpHelper.postForm(url, formMap);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A synthetic result of 0 routes any failure through the failure dialog
                    // instead of the silent empty-content path.
                    return "{\"result\":0}";
                }

            }
        }, payExecutor).addCallback(new TaskCallback<String>(){

            @Override
            public void onComplete(final String content) {
                if(ImageLoader2.isActivityDead(getActivity()))return;

                // The overlay is hidden 1.5 seconds after every reply, whatever the outcome.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadingView.setVisibility(View.GONE);
                    }
                }, 1500L);

                // Null or empty content ends here without any dialog.
                if (TextUtils.isEmpty(content)) return;

                try {
                    JSONObject result = new JSONObject(content);
                    int resultCode = result.optInt("result");

                    if (resultCode != 1) {
                        // The server's errorMsg is shown if present; otherwise showResult uses the
                        // default failure text.
                        String errorMsg = result.optString("errorMsg");
                        showResult(false, errorMsg);
                    } else {
                        JSONObject msg = result.optJSONObject("msg");
                        // A successful reply without a msg object is dropped silently.
                        if (null == msg) return;

                        if (payChannel == 1) {
                            //微信支付
                            startWxPay(msg);
                            // The WeChat outcome arrives later through onPayResult, or through the
                            // status check in onResume for red packets.
                            resumeRefresh = true;
                        } else if (payChannel == 2) {
                            //支付宝支付
                            Map<String,String> payParams = JsonParser.getInstance().fromJson(msg.toString(), new TypeToken<HashMap<String,String>>(){}.getType());
                            startAliPay(payParams);
                            resumeRefresh = false;
                        } else if (payChannel == 3) {
                            //钱包支付
                            if (TextUtils.isEmpty(redPacketId)) {
                                // Wallet payments are final once signed, unless a red packet id
                                // requires the server status to be confirmed.
                                showResult(true, null);
                            } else {
                                checkRedPacketStatus();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showResult(false, null);
                }

            }

            @Override
            public void onError(Throwable throwable) {
                showResult(false, null);
            }
        });


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        // Balances the registration made in onAttach.
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    public void startWxPay(JSONObject payInfo) {
        try {
            // Each field is copied from the server msg; a missing key throws before sendReq, so no
            // request is sent and only the stack trace is printed.
            PayReq req = new PayReq();
            req.appId = payInfo.getString("appid");
            req.partnerId = payInfo.getString("partnerid");
            req.prepayId = payInfo.getString("prepayid");
            req.nonceStr = payInfo.getString("noncestr");
            req.timeStamp = payInfo.getString("timestamp");
            req.packageValue = payInfo.getString("package");
            req.sign = payInfo.getString("sign");
            req.extData = "app data";
            wxApi.sendReq(req);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void startAliPay(final Map<String, String> payParams) {
        // payV2 is a blocking call, so it runs as a background task and reports through the
        // callback.
        TaskExecutor.getExecutor().submit(new BackgroundTask<Map<String, String>>() {

            @Override
            public Map<String, String> doInBackground() {

                String orderInfo = payParams.get("sa");
                PayTask alipay = new PayTask(activity);
                Map<String, String> result = alipay.payV2(orderInfo, true);

                return result;
            }
        }, payExecutor).addCallback(new TaskCallback<Map<String, String>>() {
            @Override
            public void onComplete(Map<String, String> result) {
                PayResult payResult = new PayResult(result);
                String content = payResult.getResult();
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    // The raw result string is sent to the notify endpoint before the success
                    // toast finishes the activity.
                    reportResult(content);
                    showResult(true, null);
                }
                // Runs for every outcome and returns at once when there is no red packet id.
                checkRedPacketStatus();
            }

            @Override
            public void onError(Throwable throwable) {
                checkRedPacketStatus();
            }
        });
    }

    private void reportResult(final String content) {
        // Sends the Alipay result string as resultString without waiting for a reply; failures are
        // only printed.
        final String url = ApiUrls2.alipayNotify();

        HashMap<String ,String> params = new HashMap<>();
        params.put("resultString", content + "");
        final HashMap<String ,String> finalParams = params;
        TaskExecutor.getExecutor().submit(new BackgroundTask<Void>() {
            @Override
            public Void doInBackground() {
                try {
                    HttpHelper.postForm(url, finalParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }, payExecutor).execute();
    }

    @Subscribe
    public void onPayResult(PayResultEvent payResultEvent) {
        // Only successes are handled; a failed event leaves the screen as it is.
        if(payResultEvent.getSuccess()) {
            showResult(payResultEvent.getSuccess(), null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared after one check, so later resumes do not repeat it.
        if(resumeRefresh) {
            checkRedPacketStatus();
            resumeRefresh = false;
        }
    }

    private void showResult(boolean success, String message) {
        // Returns without action when the host is already gone.
        if(ImageLoader2.isActivityDead(activity)) return;
        CustomerDialog dialog = new CustomerDialog(activity);

        // Success shows a toast, sets RESULT_OK and finishes the host; failure shows a dialog with
        // the given message or the default text, and its button only dismisses it.
        if(success) {
            ToastUtils2.show(activity, payActionName + "成功！");
            activity.setResult(Activity.RESULT_OK, null);
            activity.finish();
        } else {
            if (TextUtils.isEmpty(message)) {
                message = payActionName + "失败！";
            }
            dialog.setMessageText(message).setConfirmButton(R.string.i_know, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            dialog.show();
        }
    }

    private void checkRedPacketStatus() {
        // Only red packet orders have a status to confirm.
        if (TextUtils.isEmpty(redPacketId)) return;
        final String url = ApiUrls2.packetPayStatus(redPacketId);

        TaskExecutor.getExecutor().submit(new BackgroundTask<TMsg<RedPacketPayStatusInfo>>(){

            @Override
            public TMsg<RedPacketPayStatusInfo> doInBackground() {
                try {
                    String result = HttpHelper.fetchString(url);
                    return GsonProvider.fromJson(result, new TypeToken<TMsg<RedPacketPayStatusInfo>>(){}.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }, redPacketExecutor).addCallback(new TaskCallback<TMsg<RedPacketPayStatusInfo>>(){

            @Override
            public void onComplete(TMsg<RedPacketPayStatusInfo> stringTMsg) {

                if(ImageLoader2.isActivityDead(getContext()))return;

                // A null reply, from a network or parse error, counts as failure with the default
                // text.
                if(stringTMsg == null) {
                    showResult(false, null);
                    return;
                }

                if(stringTMsg.getResult() == 1) {
                    // Pay status 1 means paid; any other status is a failure, and a result other
                    // than 1 shows the server's errorMsg.
                    int status = stringTMsg.getMsg().getPayStatus();
                    if(status == 1) {
                        showResult(true, null);
                    } else {
                        showResult(false, null);
                    }
                } else {
                    String message = stringTMsg.getErrorMsg();
                    showResult(false, message);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                showResult(false, null);
            }
        });
    }

}
