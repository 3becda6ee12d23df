/*
 * Shows a non-cancelable dialog with one text row per requested permission, each row a bold name
 * followed by its description, plus a single confirm button. Callers set a
 * PermissionDialogCallback and then call showPermissions, which adds the rows before showing the
 * dialog. The confirm button only notifies the callback and does not close the dialog itself. On
 * dismissal the callback gets onDismiss once and is then cleared.
 */
package permission.prompt;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.study.permissions.CPermissions;

import app.speech.ScreenUtils;

import java.util.List;

public class CPermissionsDialog extends Dialog implements View.OnClickListener, DialogInterface.OnDismissListener {

    private LinearLayout contentContainer;
    private Context context;
    /**
     * Cleared in onDismiss, so it must be set again before the dialog is reused.
     */
    private PermissionDialogCallback listener;

    public CPermissionsDialog(@NonNull Context context) {
        super(context, R.style.cx_cpermission_prompt);
        this.context = context;
        initViews();
    }

    /**
     * Uses the default dialog theme instead of the prompt style. initViews still calls
     * setCancelable(false), which overrides the cancelable argument.
     */
    public CPermissionsDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
        initViews();
    }

    private void initViews() {
        // The layout must be set before the findViewById calls below, or they return null.
        super.setContentView(R.layout.dialog_global_cpermissions_prompt);
        LinearLayout llContainer = findViewById(R.id.ll_container);
        llContainer.setBackground(createContainerBackground());
        findViewById(R.id.bt_ok).setOnClickListener(this);
        contentContainer = findViewById(R.id.ll_content);
        // The back key and touches outside the dialog do not close it.
        setCancelable(false);
        setOnDismissListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_ok) {
            if (null != listener) {
                listener.onConfirm();
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The callback is copied to a local and the field is cleared afterwards, so each dismissal
        // reaches it at most once.
        final PermissionDialogCallback tempCallback = listener;
        if (null != tempCallback) {
            tempCallback.onDismiss();
        }
        listener = null;
    }

    private GradientDrawable createContainerBackground() {
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.parseColor("#FFFFFF"));
        float topRadius = ScreenUtils.dpToPx(context, 13f);
        // setCornerRadius rounds all four corners by 13 dp.
        bg.setCornerRadius(topRadius);
        return bg;
    }

    private void addPermissionViews(List<CPermissions.Permission> permissions) {
        // Rows are added after anything already in the container, so calling showPermissions twice
        // on one dialog lists the earlier permissions again.
        final int sz = permissions.size();
        for (int i = 0; i < sz; i++) {
            CPermissions.Permission permission = permissions.get(i);
            TextView item = new TextView(context);
            item.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            item.setTextColor(Color.parseColor("#333333"));
            int spaceTitleAndDesc = ScreenUtils.dpToPx(context, 2f);
            item.setLineSpacing(spaceTitleAndDesc, 1.0f);

            SpannableStringBuilder builder = buildPermissionText(permission);
            item.setText(builder);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            // The first row gets no top gap and later rows get 12 dp, so space appears only
            // between rows.
            if (0 == i) {
                lp.topMargin = 0;
            } else {
                lp.topMargin = ScreenUtils.dpToPx(context, 12f);
            }
            contentContainer.addView(item, lp);
        }
    }

    private SpannableStringBuilder buildPermissionText(CPermissions.Permission permission) {
        String permissionName = context.getString(permission.resId);
        String permissionDesc = context.getString(permission.descResId);
        SpannableStringBuilder builder = new SpannableStringBuilder()
                .append(permissionName)
                .append(permissionDesc);
        StyleSpan span = new StyleSpan(Typeface.BOLD);
        // Only the name's characters are bold. For example, a 4-character name bolds indices 0 to
        // 4, and the description, which starts at index 4 with no separator, stays regular.
        builder.setSpan(span, 0, permissionName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return builder;
    }

    public void showPermissions(List<CPermissions.Permission> permissions) {
        addPermissionViews(permissions);
        show();
    }

    public void setCallback(PermissionDialogCallback listener) {
        this.listener = listener;
    }

    public interface PermissionDialogCallback {
        void onConfirm();
        void onDismiss();
    }
}
