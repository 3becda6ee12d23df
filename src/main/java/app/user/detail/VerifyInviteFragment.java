/*
 * Lets a user verify an invite code by entering an account and password for the unit in unitInfo,
 * then binding it through AccountManager. onCreate reads the account type, unit, invite code and
 * origin from the arguments and registers a login listener; onCreateView builds the form and fills
 * its hints. Submitting checks both fields, fills the type's bind-URL template with the encoded
 * credentials, unit ids and invite code, and hands the URL to AccountManager.bindAccount. Success
 * finishes the host activity with RESULT_OK, back finishes it with RESULT_CANCELED, and the
 * listener is removed in onDestroyView.
 */
package app.user.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.account.model.AccountInfoMerge;

import app.account.login.AccountAdapter;
import app.account.login.AccountListener;
import app.base.BaseFragment;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class VerifyInviteFragment extends BaseFragment implements View.OnClickListener {
    public View progressView;
    public TextView titleView;
    public EditText accountInput;
    public EditText passwordInput;
    public ImageView doneButton;
    public Button backButton;
    public Button verifyButton;
    public TextView unitView;
    public TextView tipView;
    /**
     * Read from the "unitInfo" argument; initView and submitVerify dereference it without a check,
     * so the fragment must be created with that argument.
     */
    public Account unitInfo;
    public int accountType;
    //邀请码
    public String inviteCode;
    /**
     * Bundle.getString returns null for a missing key, which replaces this "" default; updateHints
     * tests it with StringUtils3.isEmpty before calling equals.
     */
    public String fromWhere = "";//从哪里发起：home_update

    /**
     * 验证状态的监听器
     */
    public AccountListener accountListener = new AccountAdapter() {
        // Called by AccountManager after a successful bind and finishes the host activity with
        // RESULT_OK; getActivity() must still be non-null, so the fragment has to be attached.
        @Override
        public void onLoginSuccess() {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    };

    private void updateHints() {
        // Hints come from the per-type merge entry when one exists; otherwise the stock account
        // and password strings are used.
        AccountInfoMerge am = AccountManager.getInstance().getInfoMergeByType(accountType);
        if (am != null) {
            if (!StringUtils3.isEmpty(am.getTipUname())) {
                accountInput.setHint(am.getTipUname());
            }
            if (!StringUtils3.isEmpty(am.getTipPwd())) {
                passwordInput.setHint(am.getTipPwd());
            }
            // For the home_update origin the formatted tip loses its first four characters, so the
            // formatted text must have at least four characters or substring throws.
            if (!StringUtils3.isEmpty(fromWhere) && fromWhere.equals("home_update")) {
                String intFrom = getString(R.string.valid_inviteCode_input_tip);
                String intTarget = String.format(intFrom, am.getTipUname());
                // 去掉提示开头的四个字
                intTarget = intTarget.substring(4);
                tipView.setText(intTarget);
            } else {
                tipView.setText(String.format(getString(R.string.valid_inviteCode_input_tip), am.getTipUname()));
            }
        } else {
            accountInput.setHint(R.string.account_hint);
            passwordInput.setHint(R.string.passwd_lend);
            if (!StringUtils3.isEmpty(fromWhere) && fromWhere.equals("home_update")) {
                String intFrom = getString(R.string.valid_inviteCode_input_tip);
                String intTarget = String.format(intFrom, getString(R.string.account_hint));
                // 去掉提示开头的四个字
                intTarget = intTarget.substring(4);
                tipView.setText(intTarget);
            } else {
                tipView.setText(String.format(getString(R.string.valid_inviteCode_input_tip), getString(R.string.account_hint)));
            }
        }
    }

    /**
     * Returns "" when no merge entry exists for the type, returns whatever getBoundUrl gave when
     * that is blank, and otherwise returns the filled-in URL.
     */
    private String buildBoundUrl(Account unit, Account accountInfo, int accountType) {
        String url = "";
        AccountInfoMerge am = AccountManager.getInstance().getInfoMergeByType(accountType);
        if (am != null) {
            url = am.getBoundUrl();
            if (!StringUtils3.isBlank(url)) {
                // The password is taken from the password input.
                String username = "";
                String pwd = "";
                // The username and password are URL-encoded so characters such as % stay intact.
                // If encoding fails, ${uname} and ${pwd} become "".
                try {//账号特殊符号%
                    // The account is trimmed to match the blank check in submitVerify, while the
                    // password keeps its spaces; URLEncoder turns a space into + and % into %25.
                    username = URLEncoder.encode(accountInput.getText().toString().trim(), "UTF-8");
                    pwd = URLEncoder.encode(passwordInput.getText().toString(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // The user name comes from the account input. unit
                // and its fid and dxfid must be non-null or replace throws.
                url = url.replace("${uname}", username)
                        .replace("${pwd}", pwd)
                        .replace("${ppfid}", unit.getFid())
                        .replace("${dxfid}", unit.getDxfid());
                // Example: a template ending "?u=${uname}" with account "a b" and invite code X
                // becomes "?u=a+b&invitecode=X&encrypted=0". The invite code is appended without
                // encoding, and a null code becomes the text "null".
                url = url + "&invitecode=" + inviteCode + "&encrypted=0";
            }
        }
        return url;
    }

    private void initView(View contentView) {
        titleView = contentView.findViewById(R.id.tvTitle);

        accountInput = contentView.findViewById(R.id.etAccount);
        passwordInput = contentView.findViewById(R.id.etPassword);

        verifyButton = contentView.findViewById(R.id.btnVerify);
        doneButton = contentView.findViewById(R.id.btnDone);

        progressView = contentView.findViewById(R.id.pbValidWait);
        backButton = contentView.findViewById(R.id.btnBack);

        unitView = contentView.findViewById(R.id.tvInviteCodeUnit);
        tipView = contentView.findViewById(R.id.tvLoginSuccess);

        doneButton.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
        titleView.setText(R.string.valid_inviteCode_title);

        unitView.setText(unitInfo.getSchoolname());

        // NEXT moves focus from the account field to the password field; DONE on the password
        // field submits through the listener below.
        accountInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        passwordInput.setImeOptions(EditorInfo.IME_ACTION_DONE);

        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only DONE is consumed; other actions return false so the default editor handling
                // still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitVerify();
                    hideKeyboard(v);
                    return true;
                }
                return false;
            }
        });

        verifyButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    /**
     * Finishing with RESULT_CANCELED lets the caller tell a cancel apart from a successful bind.
     */
    public void cancelVerify() {
        getActivity().setResult(Activity.RESULT_CANCELED);
        getActivity().finish();
    }

    public void submitVerify() {
        String account = accountInput.getText().toString().trim();
        String password = passwordInput.getText().toString();
        if (StringUtils3.isBlank(account)) {
            // The account error is formatted with the field's current hint, so the message names
            // whatever label updateHints set. The password is checked only after the account
            // passes, so only one error shows at a time.
            ToastUtils2.showError(getActivity(),
                    String.format(getString(R.string.account_cannot_empty), accountInput.getHint() + ""));
            return;
        }
        if (StringUtils3.isBlank(password)) {
            ToastUtils2.showErrorRes(getActivity(), R.string.password_cannot_empty);
            return;
        }

        // Carries the unit fid, the trimmed account name and the account type, and is passed to
        // buildBoundUrl as accountInfo.
        Account bindAccount = new Account();
        bindAccount.setFid(unitInfo.getFid());
        bindAccount.setName(account);
        bindAccount.setLoginId(accountType);

        //绑定的接口绑定邀请码
        String boundUrl = buildBoundUrl(unitInfo, bindAccount, accountType);
        // No result is read here; success comes back through accountListener, which was registered
        // in onCreate.
        AccountManager.getInstance().bindAccount(boundUrl, 3);
    }

    public void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            cancelVerify();
        } else if (v == verifyButton) {
            submitVerify();
            // The keyboard is hidden through the verify button's own window token after the submit
            // starts.
            hideKeyboard(v);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            accountType = getArguments().getInt("accountType");
            unitInfo = getArguments().getParcelable("unitInfo");
            inviteCode = getArguments().getString("inviteCode");
            fromWhere = getArguments().getString("fromWhere");
        }
        // The fragment itself is the owner key, and onDestroyView removes the listener by that
        // same key.
        AccountManager.getInstance().addAccountListener(this, accountListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout_ attributes on the layout's root are not applied.
        View contentView = inflater.inflate(R.layout.verify_invitation_layout, null);
        initView(contentView);
        // Must follow initView because it writes hints and tip text into the views found there.
        updateHints();
        return contentView;
    }

    @Override
    public void onDestroyView() {
        AccountManager.getInstance().removeAccountListener(this);
        super.onDestroyView();
    }
}
