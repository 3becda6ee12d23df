/*
 * Builds the custom views and the AuthPageConfig for a one-tap phone-number auth page, switching
 * each visible label between login and register wording by isLoginMode. buildAuthConfig is the
 * entry point: it creates the toolbar, the other-number button, a hidden loading view and the
 * drawables, then passes them with fixed positions and sizes into AuthPageConfig.Builder. Taps on
 * the toolbar's back and service actions and on the other-number button are forwarded to the
 * Listener. That field is read at tap time, so setListener may be called before or after the
 * config is built.
 */
package fenronia.login;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;

import app.speech.ScreenUtils;
import sdk.onekey.login.AuthPageConfig;

/**
 * Builds the custom views and the AuthPageConfig for the Fenronia auth page, in login or register
 * wording.
 */
public class FenroniaLoginLayout {
    /**
     * Holds the application context only, so the built views and drawables keep no reference to
     * the calling Activity.
     */
    public Context context;
    public Listener listener;
    /**
     * Chooses the toolbar title, the other-number label and the login button text; it is fixed at
     * construction.
     */
    public boolean isLoginMode;

    public FenroniaLoginLayout(Context context, boolean isLoginMode) {
        this.context = context.getApplicationContext();
        this.isLoginMode = isLoginMode;
    }


    /**
     * Build other phone login button
     *
     * @return View
     */
    private View buildOtherButton() {
        // The wrapper lets the RelativeLayout rules and the 391 dp top margin apply to a
        // full-width row, while the button inside keeps its own side margins.
        LinearLayout otherButtonContent = new LinearLayout(context);
        otherButtonContent.setOrientation(LinearLayout.VERTICAL);


        //认证页其他号码登录按钮
        AppCompatTextView otherPhoneLoginBtn = new AppCompatTextView(context);
        otherPhoneLoginBtn.setGravity(Gravity.CENTER);
        otherPhoneLoginBtn.setSingleLine(true);
        otherPhoneLoginBtn.setEllipsize(TextUtils.TruncateAt.END);
        otherPhoneLoginBtn.setTextColor(Color.parseColor("#FF333333"));
        otherPhoneLoginBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        String otherLoginText = isLoginMode ?
                context.getString(R.string.cx_fenronia_other_mobile_login) :
                context.getString(R.string.cx_fenronia_other_mobile_register);
        otherPhoneLoginBtn.setText(otherLoginText);
        GradientDrawable otherButton = buildButtonBackground();
        // Each call builds a fresh drawable, so this button shares no mutable drawable state with
        // other views.
        otherPhoneLoginBtn.setBackgroundDrawable(otherButton);
        otherPhoneLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Passes the mode so the receiver knows whether the user left login or
                    // register; with no listener set, the tap does nothing.
                    listener.onOtherClick(isLoginMode);
                }
            }
        });
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The explicit 44 dp height overrides WRAP_CONTENT, and the 30 dp margins on each side
        // make the button 60 dp narrower than its row.
        layoutParams.height = ScreenUtils.dpToPx(context, 44);
        layoutParams.setMargins(ScreenUtils.dpToPx(context, 30), 0, ScreenUtils.dpToPx(context, 30), 0);
        otherPhoneLoginBtn.setLayoutParams(layoutParams);
        otherButtonContent.addView(otherPhoneLoginBtn);

        RelativeLayout.LayoutParams otherButtonContentParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        otherButtonContentParam.height = ScreenUtils.dpToPx(context, 44);
        otherButtonContentParam.setMargins(0, ScreenUtils.dpToPx(context, 391), 0, 0);
        otherButtonContentParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        otherButtonContentParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        otherButtonContent.setLayoutParams(otherButtonContentParam);

        return otherButtonContent;
    }


    /**
     * Build Toolbar
     *
     * @return CToolbar
     */
    private View buildToolbar() {
        CToolbar toolbar = new CToolbar(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(CToolbar.LayoutParams.MATCH_PARENT, CToolbar.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, 0);
        params.addRule(RelativeLayout.ALIGN_LEFT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        toolbar.setLayoutParams(params);
        // Register mode takes its title from the other R class, which is referenced by its full
        // name.
        toolbar.setTitle(isLoginMode ?
                context.getString(R.string.cx_fenronia_mobile_quick_login) :
                context.getString(com.fanzhou.R.string.register_tip_title));
        String serviceText = context.getString(R.string.service_online);
        // The right action is shown as the online-service entry; both toolbar actions go through
        // the single listener below.
        toolbar.getRightAction().setText(serviceText);
        toolbar.getRightAction().setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        toolbar.getRightAction().setTextColor(Color.parseColor("#FF999999"));
        toolbar.getRightAction().setVisibility(View.VISIBLE);
        toolbar.setOnActionClickListener(new CToolbar.ToolbarActionListener() {
            @Override
            public void onActionClick(CToolbar toolbar, View view) {
                // The clicked view is matched by identity against the toolbar's own left and right
                // actions; any other view is ignored.
                if (toolbar.getLeftAction() == view) {
                    if (listener != null) {
                        listener.onBackClick();
                    }
                } else if (toolbar.getRightAction() == view) {
                    if (listener != null) {
                        listener.onServiceClick();
                    }
                }
            }
        });
        return toolbar;
    }

    /**
     * 白色背景
     */
    private GradientDrawable buildWhiteBackground() {
        GradientDrawable whiteDrawable = new GradientDrawable();
        whiteDrawable.setColor(Color.parseColor("#FFFFFFFF"));
        return whiteDrawable;
    }

    /**
     * Build blue background.
     *
     * @return Drawable
     */
    private GradientDrawable buildBlueBackground() {
        GradientDrawable blueDrawable = new GradientDrawable();
        blueDrawable.setColor(Color.parseColor("#FF0099FF"));
        // Uses 4 dp corners and no stroke, unlike the bordered white background of the
        // other-number button.
        blueDrawable.setCornerRadius(ScreenUtils.dpToPx(context, 4));
        return blueDrawable;
    }

    /**
     * 其他号码登录按钮背景
     */
    private GradientDrawable buildButtonBackground() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.parseColor("#FFFFFFFF"));
        // A 1 dp light grey border with the same 4 dp corners as the login button, so the two
        // buttons share one shape.
        drawable.setStroke(ScreenUtils.dpToPx(context, 1), Color.parseColor("#FFE6E6E6"));
        drawable.setCornerRadius(ScreenUtils.dpToPx(context, 4));
        return drawable;
    }

    /**
     * 加载中视图，默认隐藏
     */
    private RelativeLayout buildLoadingView() {
        // Inflated with a null parent, so the root's XML layout params are dropped; MATCH_PARENT
        // params are set here instead, and the view starts GONE.
        RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater.from(context).inflate(com.fanzhou.R.layout.page_loading_circle, null);
        relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        relativeLayout.setVisibility(View.GONE);
        return relativeLayout;
    }

    /**
     * @return 配置闪验的界面
     */
    public AuthPageConfig buildAuthConfig() {
        String loginText = isLoginMode ?
                context.getString(R.string.cx_fenronia_mobile_one_click_login) :
                context.getString(R.string.cx_fenronia_mobile_one_click_resister);
        //添加自定义View----头部效果
        View toolBar = buildToolbar();
        //添加自定义View-----其他登录方式
        View otherButton = buildOtherButton();
        //加载中视图
        RelativeLayout loadingView = buildLoadingView();

        // 背景
        GradientDrawable normalDrawable = buildWhiteBackground();
        // 登录按钮
        GradientDrawable blueDrawable = buildBlueBackground();

        // The number field sits at offset 156 with height 50, so it ends at 206, exactly where the
        // slogan starts, and the login button follows at 332. The login button's width is
        // getScreenWidthDpi minus 60, so a value of 360 gives 300, the same 60 taken off as the
        // other-number button's two 30 margins. The privacy box starts unchecked, and the toolbar
        // and the other-number button are added as custom views in that order.
        return new AuthPageConfig.Builder()
                .setImmersive(true)
                .setStatusBarHidden(false)
                .setVirtualKeysHidden(true)
                .setOrientationLimited(false)
                .setBackground(normalDrawable)
                .setCustomPrivacyPage(true)
                .addCustomView(toolBar, false, false, null)
                .setNumberOffsetY(156)
                .setNumberColor(Color.parseColor("#333333"))
                .setNumberTextSize(36)
                .setNumberHeight(50)
                .setNumberWidth(ScreenUtils.getScreenWidthDpi(context))
                .setMaskHidden(false)
                .setSloganOffsetY(206)
                .setSloganColor(Color.parseColor("#999999"))
                .setSloganTextSize(14)
                .setSloganHidden(false)
                .setSdkSloganHidden(false)
                .setLoginButtonOffsetY(332)
                .setLoginButtonWidth(ScreenUtils.getScreenWidthDpi(context) - 60)
                .setLoginButtonHeight(44)
                .setLoginButtonBackground(blueDrawable)
                .setLoginButtonTextColor(Color.WHITE)
                .setLoginButtonTextSize(16)
                .setLoginButtonText(loginText)
                .addCustomView(otherButton, false, false, null)


                //配置隐私条款服务协议
                .setPrivacyText(context.getString(R.string.cx_fenronia_agree_privacy), context.getString(R.string.cx_fenronia_and), context.getString(R.string.cx_fenronia_and2), "", context.getString(R.string.cx_fenronia_authorization))
                //配置隐私条款第一个条款名称和url
                .setPrivacyOne(context.getString(R.string.cx_fenronia_privacy_policy), "https://portal.example/agree/privacyPolicy?appId=YOUR_APP_ID")
                //配置隐私条款第二个条款名称和Url
                .setPrivacyTwo(context.getString(R.string.cx_fenronia_user_agreement), "https://portal.example/html/agree/userAgreement.html")
                .setPrivacyColors(Color.parseColor("#999999"), Color.parseColor("#0099FF"))
                .setPrivacyTextSize(11)
                .setPrivacyOffsetBottomY(19)
                .setPrivacyCentered(false)
                .setPrivacyChecked(false)
                .setCheckBoxHidden(false)
                .setAllowPrivacyPage(false)
                .setPrivacyOffsetX(15)
                .setPrivacyToastEnabled(true)
                .setPrivacyToastText(context.getString(R.string.cx_fenronia_privacy_toast))
                .setCustomToast(false)
                .setCheckBoxOffset(-1, 1)
                .setCheckedImage(context.getDrawable(R.drawable.ic_permission_check))
                .setUncheckedImage(context.getDrawable(R.drawable.ic_permission_uncheck))
                .setDialogMode(false)
                .setOutsideTouchable(false)
                .setAlignBottom(true)
                .setLoadingView(loadingView)
                .build();
    }


    /**
     * Replaces any earlier listener; a null listener turns all three taps into no-ops.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Receives the three taps the built views expose; onOtherClick gets the mode the layout was
     * built with.
     */
    public interface Listener {
        void onBackClick();

        void onServiceClick();

        void onOtherClick(boolean isLoginType);
    }
}
