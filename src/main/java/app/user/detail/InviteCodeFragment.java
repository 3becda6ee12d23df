/*
 * Lets the user type an invite code, sends it through InviteCodeManager and reacts to the returned
 * result code by updating the account, opening another screen, or finishing the host activity with
 * a result. onCreate reads fromWhere, accountType and mustBindHome from the arguments before
 * initView runs, because initView uses fromWhere to decide whether a back button appears and
 * submitInviteCode sends the other two with the request. initView wires the views and the emoji
 * filter, then observes InviteCodeStore so a stored code prefills the field. View fields set in
 * initView are read later by the click handler and the asynchronous result observer, and
 * hostActivity comes from onAttach.
 */
package app.user.detail;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.login.ValidInvitationCodeResult;
import com.elnoren.mobile.login.ValidateCodeParams;
import com.elnoren.mobile.login.ui.CompleteValueActivity;
import com.elnoren.mobile.login.ui.UserInfoActivity;
import com.elnoren.mobile.login.ui.ValidInvitationCodeActivity;
import com.elnoren.mobile.study.home.InviteCode;
import com.elnoren.mobile.study.home.InviteCodeManager;
import com.elnoren.mobile.study.home.InviteCodeResult;
import com.elnoren.mobile.study.home.InviteCodeResultData;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.umeng.analytics.MobclickAgent;

import app.api.LogFileWriter;
import app.account.login.AccountEditor;
import app.async.TaskCallback;
import app.contacts.ContactsSync;
import app.invite.InviteCodeHelper;
import app.lifecycle.AppManager;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils2;
import app.net.http2.StringUtils3;
import app.network.Resource2;
import app.base.BaseFragment;
import app.init.AppInitializer;
import app.core.mobile.user.invitecode.InviteCodeStore;
import app.util2.CommonUtils2;
import app.util2.ErrorMessages;
import app.widget.ToastUtils2;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InviteCodeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * When fromWhere equals this value, initView shows the back button, and pressing it finishes
     * the host with RESULT_CANCELED; any other origin hides the button.
     */
    public static final String HOME_UPDATE_FROM = "home_update";  //从主页更新


    /**
     * 正在验证的View
     */
    public View loadingView;


    /**
     * 邀请码输入框
     */
    public EditText inviteCodeInput;
    /**
     * 邀请码验证按钮
     */
    public Button validateButton;
    /**
     * 返回按钮
     */
    public Button backButton;


    /**
     * Set in onAttach and used as the context for starting the web viewer and user info screens
     * and for hiding the soft input on back.
     */
    public Activity hostActivity;
    public TextView titleView;
    /**
     * Rejects an inserted chunk whole when any character in it matches the pattern: returning ""
     * drops the insertion and shows a toast, while returning null keeps the input unchanged.
     * Example: pasting "ab" followed by a character from the U+2600 to U+27FF range inserts
     * nothing, not just "ab".
     */
    public InputFilter emojiFilter = new InputFilter() {
        // The first three alternatives match UTF-16 surrogate pairs and the last a single-char
        // range; the matcher scans the whole source sequence rather than only start to end, so one
        // match anywhere in it is enough.
        Pattern pattern = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\ud83e\udd00-\ud83e\udfff]|[\u2600-\u27ff]",
                Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                                   int dend) {
            Matcher emojiMatcher = pattern.matcher(source);
            boolean judge = emojiMatcher.find();
            if (judge) {
                ToastUtils2.showToast(AppManager.getInstance().getApp(), R.string.string_home_invite_record_not_support_emoji);
                return "";
            } else {
                return null;
            }
        }
    };
    public ImageView clearButton;
    /**
     * Stays "" only when no arguments were supplied; with arguments it is replaced by the
     * "fromWhere" string.
     */
    public String fromWhere = "";  //来源
    /**
     * Stays -1 only when no arguments were supplied; a bundle lacking the key yields 0 from
     * getInt. Sent with the validation request and to the complete-value and validation screens.
     */
    public int accountType = -1;
    /**
     * Read from the arguments and forwarded unchanged to observeInviteCodeList.
     */
    public int mustBindHome;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 886 and 885 are the request codes used by openValidInvitation and openCompleteValue;
        // their OK results are passed to the host unchanged. Any other code, or a result other
        // than RESULT_OK, is ignored.
        if (requestCode == 886 && resultCode == Activity.RESULT_OK) {
            finishWithResult(Activity.RESULT_OK, data);
        } else if (requestCode == 884 && resultCode == Activity.RESULT_OK) {
            //用户切换成功
            AppInitializer.initAsync(getActivity());
            // After an OK result for 884 the app is re-initialized asynchronously and contacts are
            // synced with no callback before the host finishes with an isSwitchAccount extra set
            // to true.
            ContactsSync sync = new ContactsSync(getActivity());
            sync.syncWithCallback((TaskCallback) null);
            Intent iData = new Intent();
            iData.putExtra("isSwitchAccount", true);
            finishWithResult(Activity.RESULT_OK, iData);
        } else if (requestCode == 885 && resultCode == Activity.RESULT_OK) {
            finishWithResult(Activity.RESULT_OK, data);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = activity;
    }

    @Override
    public boolean onBackPressed() {
        // The keyboard is hidden before the base class handles back, so it is not left open after
        // the screen goes away.
        ImageLoader2.hideSoftInput(hostActivity, inviteCodeInput);
        return super.onBackPressed();
    }

    @Override
    public void onClick(final View v) {
        if (v == backButton) {
            finishWithResult(Activity.RESULT_CANCELED, null);
        } else if (v == validateButton) {
            // Validation records an analytics event, starts the request and then hides the
            // keyboard using the clicked button's window.
            MobclickAgent.onEvent(getActivity(), "inviteCode");
            submitInviteCode();
            hideKeyboard(v);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the field defaults above stay in place.
        if (getArguments() != null) {
            fromWhere = getArguments().getString("fromWhere");
            accountType = getArguments().getInt("accountType");
            mustBindHome = getArguments().getInt("mustBindHome");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout parameters are not resolved against a
        // container; the fragment machinery attaches the returned view.
        View view = inflater.inflate(R.layout.invitation_layout, null);
        initView(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void observeInviteCode() {
        // Observes with this fragment as lifecycle owner, so updates stop once it is destroyed. A
        // non-blank stored code replaces the field text and moves the cursor to its end; a blank
        // one clears the field. Each setText also passes through the emoji filter and the
        // clear-button watcher.
        InviteCodeStore.getInviteCodeLive().observe(this, holdInvateCode -> {
            if (CommonUtils2.isNotBlank(holdInvateCode)) {
                inviteCodeInput.setText(holdInvateCode);
                inviteCodeInput.setSelection(inviteCodeInput.length());
            } else {
                inviteCodeInput.setText("");
            }
        });
    }

    /**
     * 处理邀请码验证的逻辑
     */
    private void submitInviteCode() {
        final String inviteCode = inviteCodeInput.getText().toString();
        // An empty field only shows a toast; no request is sent.
        if (StringUtils2.isEmpty(inviteCode)) {
            ToastUtils2.showToast(getActivity(), R.string.inviteCode_cannot_empty);
            return;
        }
        // The observer handles the loading, success and error states of one submission. On
        // success, result code 0 is split further by errorCode, codes 1 to 6 each take their own
        // branch below, and any other code only hides the loading view.
        InviteCodeManager.getInstance().observeInviteCodeList(this, inviteCode, accountType, 0, mustBindHome, new Observer<Resource2<InviteCodeResult>>() {
            @Override
            public void onChanged(@Nullable Resource2<InviteCodeResult> resource) {
                if (resource.isLoading()) {
                    // The loading view comes from the layout, so its label is set to the
                    // validating text each time it is shown.
                    TextView loadingText = loadingView.findViewById(R.id.tvLoading);
                    loadingText.setText(R.string.validating);
                    loadingView.setVisibility(View.VISIBLE);
                } else if (resource.isSuccess()) {
                    loadingView.setVisibility(View.GONE);
                    InviteCodeResult inviteCodeResult = resource.data;
                    int resultCode = inviteCodeResult.getResult();
                    if (resultCode == 0) {
                        int errorCode = inviteCodeResult.getErrorCode();
                        if (errorCode == -2) {
                            // The Account only carries the new uid (newfid as a string), dxfid and
                            // school name to the validation screen along with loginid and the
                            // typed code; the host finishes even when data is absent and no screen
                            // opens.
                            Account unit = new Account();
                            // The parser sets data only when the "msg" object is non-blank.
                            if (inviteCodeResult.getData() != null) {
                                unit.setUid("" + inviteCodeResult.getData().getNewfid());
                                unit.setDxfid(inviteCodeResult.getData().getNewdxfid());
                                unit.setSchoolname(inviteCodeResult.getData().getNewfname());
                                InviteCodeManager.getInstance().startValidInvitationActivity(getActivity(), unit, inviteCodeResult.getData().getLoginid(), inviteCode);
                            }
                            getActivity().finish();
                        } else if (errorCode == -3) {
                            // For -3 the server message is shown, the host finishes and the
                            // current account is logged out after a debug log line; -4 shows the
                            // message and finishes without logging out.
                            ToastUtils2.showToast(getContext(), inviteCodeResult.getErrorMsg());
                            getActivity().finish();
                            LogFileWriter.writeDebugLog("logout: 4");
                            AccountManager.getInstance().logout();
                        } else if (errorCode == -4) {
                            ToastUtils2.showToast(getContext(), inviteCodeResult.getErrorMsg());
                            getActivity().finish();
                        } else {
                            // Any other error code keeps the screen open so the user can edit and
                            // resubmit, showing the server message or a fixed fallback text when
                            // it is null.
                            String msg = inviteCodeResult.getErrorMsg();
                            if (msg == null) {
                                msg = "邀请码验证失败";
                            }
                            ToastUtils2.showToast(getContext(), msg);
                        }
                    } else if (resultCode == 1) {
                        // The returned config's dwcode is written into the stored account through
                        // an editor that returns true; the message is shown only when a config
                        // came back, but the host finishes either way.
                        final InviteCode simpleHome = inviteCodeResult.getData().getHomeConfig();
                        if (simpleHome != null) {
                            AccountManager.getInstance().updateAccount(new AccountEditor() {
                                @Override
                                public boolean edit(Account account) {
                                    account.setInvitecode(simpleHome.getDwcode());
                                    return true;
                                }
                            });
                            ToastUtils2.showToast(getContext(), resource.data.getMsg());
                        }
                        getActivity().finish();
                    } else if (resultCode == 2) {
                        // An active config (isActive 1) clears the held code and becomes the
                        // active code; the host then finishes with RESULT_OK and refreshTabHost
                        // set, even when no config was returned.
                        InviteCode activeCode = inviteCodeResult.getData().getHomeConfig();
                        if (activeCode != null) {
                            if (activeCode.getIsActive() == 1) {
                                new InviteCodeHelper(InviteCodeFragment.this).saveHoldCode(null);
                                InviteCodeManager.getInstance().setActiveCode(getContext(), activeCode);
                            }
                            ToastUtils2.showToast(getContext(), inviteCodeResult.getMsg());
                        }
                        Intent data = new Intent();
                        data.putExtra("refreshTabHost", true);
                        getActivity().setResult(Activity.RESULT_OK, data);
                        getActivity().finish();
                    } else if (resultCode == 3) {
                        // Code 3 only clears the account; the screen stays open and no message is
                        // shown.
                        AccountManager.getInstance().clearAccount();
                    } else if (resultCode == 4) {
                        // Code 4 hands the whole result data to the complete-value screen and
                        // finishes this host.
                        InviteCodeManager.getInstance().startCompleteValueActivity(getActivity(), inviteCodeResult.getData());
                        getActivity().finish();
                    } else if (resultCode == 5) {
                        // Code 5 may store the typed code, depending on the response sysid, then
                        // opens the web page described by the data; whether this screen closes
                        // depends on its abandon flag.
                        handleShareCode(resource.data.getSysid(), inviteCode);
                        openResultPage(inviteCodeResult.getData());
                    } else if (resultCode == 6) {
                        InviteCodeResultData resultData = inviteCodeResult.getData();
                        // Code 6 acts only for bizType 1, opening the user info screen from the
                        // returned params; other types do nothing.
                        if (resultData.getBizType() == 1) {
                            openUserInfo(resultData.getParams());
                        }
                    }
                } else if (resource.isError()) {
                    // Errors hide the loading view and show a message built from the error by
                    // ErrorMessages.
                    loadingView.setVisibility(View.GONE);
                    ToastUtils2.showToast(getContext(), ErrorMessages.getErrorMessage(getContext(), resource.error));
                }
            }
        });

    }

    private void initView(View view) {
        titleView = view.findViewById(R.id.tvTitle);
        inviteCodeInput = view.findViewById(R.id.etInvitationCode);

        // Shows the clear icon only while the field has text, e.g. it appears after the first
        // typed character and hides again when the field is emptied.
        inviteCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }
        });

        // setFilters replaces the field's whole filter array, so afterwards the emoji filter is
        // the only input filter on it.
        inviteCodeInput.setFilters(new InputFilter[]{emojiFilter});

        clearButton = view.findViewById(R.id.iv_clear_code);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing fires afterTextChanged, which hides this icon again.
                inviteCodeInput.setText("");
            }
        });
        validateButton = view.findViewById(R.id.btnValidInviteCode);
        View btnDone = view.findViewById(R.id.btnDone);
        // The done button from the shared layout is hidden on this screen.
        btnDone.setVisibility(View.GONE);
        loadingView = view.findViewById(R.id.pbWait);
        // Hidden until the first loading state arrives.
        loadingView.setVisibility(View.GONE);
        backButton = (Button) view.findViewById(R.id.btnBack);
        titleView.setText(com.fanzhou.R.string.inviteCode_title);
        // The back button gets a listener only for the home_update origin; otherwise it is hidden
        // without one, so onClick never sees it.
        if (!StringUtils3.isEmpty(fromWhere) && fromWhere.equals(HOME_UPDATE_FROM)) {
            backButton.setVisibility(View.VISIBLE);
            backButton.setOnClickListener(this);
        } else {
            backButton.setVisibility(View.GONE);
        }
        validateButton.setOnClickListener(this);

        // Called last because a stored code it sets fires the text watcher, which needs
        // clearButton already assigned.
        observeInviteCode();
    }

    /**
     * sysId 为 PcxMeet 时保存服务器返回的邀请码
     *
     * @param sysId
     * @param code
     */
    private void handleShareCode(String sysId, String code) {
        // The code is saved only for this sysid and only when non-blank, trimmed first; e.g. "
        // AB12 " is stored as "AB12".
        String appId = "PcxMeet";
        if (appId.equals(sysId)
                && CommonUtils2.isNotBlank(code)) {
            InviteCodeStore.saveInviteCode(code.trim());
        }
    }

    public void hideKeyboard(View v) {
        // Hides the keyboard for whichever window v belongs to; flags 0 put no condition on
        // hiding.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    private void openResultPage(InviteCodeResultData data) {
        if (data != null) {
            // Toolbar type 2 selects WebAppCommonViewer and any other value WebAppViewerActivity,
            // and the same value is passed on as useClientTool; the empty Intent created first is
            // always replaced.
            int useClientTool = data.getToolbarType();
            Intent intent = new Intent();
            if (useClientTool == 2) {
                intent = new Intent(hostActivity, WebAppCommonViewer.class);
            } else {
                intent = new Intent(hostActivity, WebAppViewerActivity.class);
            }
            WebViewerParams params = new WebViewerParams();
            params.setUseClientTool(useClientTool);
            params.setUrl(data.getUrl());
            params.setShowCloseBtnOnForwardPage(1);
            intent.putExtra("webViewerParams", params);
            hostActivity.startActivity(intent);

            // With abandon flag 1 the host finishes after starting the viewer, so back returns
            // past this screen; otherwise it stays beneath the viewer.
            if (data.getAbandonFlag() == 1) {
                this.getActivity().finish();
            }
        }
    }

    private void openCompleteValue(ValidInvitationCodeResult result) {
        if (result != null) {
            String title = result.getDes();
            // A blank description falls back to a fixed prompt, and the returned field name
            // becomes the input hint.
            if (StringUtils3.isBlank(title)) {
                title = "请完善信息";
            }

            String hint = result.getField();
            Intent intent = new Intent(getActivity(), CompleteValueActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("hint", hint);
            intent.putExtra("inviteCode", result.getInvitecode());
            intent.putExtra("accountType", accountType);
            // Started from the activity with request code 885, the code onActivityResult forwards
            // with its data.
            getActivity().startActivityForResult(intent, 885);
        }
    }

    private void openValidInvitation(Account unit, int accountType, String inviteCode) {
        Intent intent = new Intent(getActivity(), ValidInvitationCodeActivity.class);
        intent.putExtra("accountType", accountType);
        intent.putExtra("unitInfo", unit);
        intent.putExtra("inviteCode", inviteCode);
        // fromWhere is forwarded only when non-empty, and the result comes back under 886.
        if (!StringUtils3.isEmpty(fromWhere)) {
            intent.putExtra("fromWhere", fromWhere);
        }
        getActivity().startActivityForResult(intent, 886);
    }

    private void openUserInfo(ValidateCodeParams params) {
        Intent intent = new Intent(hostActivity, UserInfoActivity.class);
        // uid takes precedence; puid is sent only when uid is 0, and when both are 0 the screen
        // opens with neither extra. Both go as strings, e.g. uid 123 becomes "123".
        if (params.getUid() != 0) {
            intent.putExtra("uid", "" + params.getUid());
        } else if (params.getPuid() != 0) {
            intent.putExtra("puid", "" + params.getPuid());
        }
        hostActivity.startActivity(intent);
    }

    private void clearAccount() {
        AccountManager.getInstance().clearAccount();
    }

    private void finishWithResult(int result, Intent data) {
        // Skipped once isFinishing() reports true, so no result is set on a host already closing.
        if (!isFinishing()) {
            getActivity().setResult(result, data);
            getActivity().finish();
        }
    }
}
