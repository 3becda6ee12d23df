/*
 * Dialog fragment that shows a consent text with two tappable links, plus accept and reject
 * buttons. onCreateView inflates the layout and keeps the text view and both buttons.
 * onActivityCreated runs after it, styles the window and fills the text, so buildPolicyText can
 * rely on policyText already being set. Both buttons share one listener, which tells
 * PrivacyPolicyHelper to stop or, after recording acceptance, to start.
 */
package app.startup;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.R;
import com.elnoren.mobile.activity.PrivacyPolicyHelper;
import com.elnoren.webkit.WebLink;

import app.zendalin.hook.WebHookManager;

public class PrivacyPolicyDialog extends AppCompatDialogFragment {

    public AppCompatTextView policyText;
    public AppCompatTextView rejectButton;
    public AppCompatTextView acceptButton;

    /**
     * Joins five string resources and marks the second and fourth pieces as colored, clickable
     * links without underline. Span bounds come from summed lengths: with parts of length 10, 6,
     * 20 and 8, the first link covers 10 to 16 and the second covers 36 to 44.
     */
    private void buildPolicyText() {
        String part0 = getString(R.string.privacy_policy_part0_0);
        String part1 = getString(R.string.privacy_policy_part0_1);
        String part2 = getString(R.string.privacy_policy_part0_2);
        String part3 = getString(R.string.privacy_policy_part0_3);
        String part4 = getString(R.string.privacy_policy_part0_4);
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(part0).append(part1).append(part2).append(part3).append(part4);
        // INCLUSIVE_EXCLUSIVE means text inserted at a span's start joins it, while text inserted
        // at its end does not.
        ssb.setSpan(new ForegroundColorSpan(0xFF0099FF), part0.length(), (part0 + part1).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // Opens the page through the shared web hook handler, using this fragment's
                // context.
                WebHookManager.getInstance().getHookHandler().openUrl(getContext(), new WebLink().setUrl("https://homewh.campusapp.example/agree/privacyPolicy?appId=YOUR_APP_ID"));
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        }, part0.length(), (part0 + part1).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(0xFF0099FF), (part0 + part1 + part2).length(), (part0 + part1 + part2 + part3).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                WebHookManager.getInstance().getHookHandler().openUrl(getContext(), new WebLink().setUrl("https://homewh.campusapp.example/html/agree/userAgreement.html"));
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        }, (part0 + part1 + part2).length(), (part0 + part1 + part2 + part3).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        policyText.setText(ssb);
        // Without LinkMovementMethod the ClickableSpans would not receive taps; the transparent
        // highlight color stops a tapped link from being tinted.
        policyText.setMovementMethod(LinkMovementMethod.getInstance());
        policyText.setHighlightColor(0x00000000);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.privacy_policy_dialog_background);
        buildPolicyText();
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_dialog_privacy_policy, container, false);
        policyText = (AppCompatTextView) root.findViewById(R.id.tv_part0);
        rejectButton = (AppCompatTextView) root.findViewById(R.id.tv_not_accept);
        rejectButton.setOnClickListener(clickListener);
        acceptButton = (AppCompatTextView) root.findViewById(R.id.tv_accept);
        acceptButton.setOnClickListener(clickListener);
        return root;
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int vid = v.getId();
            // Reject only signals a stop. Accept first records consent through the context and
            // then signals a start, so the stored flag is already set when the start notification
            // goes out.
            if (vid == R.id.tv_not_accept) {
                PrivacyPolicyHelper.notifyStop();
            } else if (vid == R.id.tv_accept) {
                PrivacyPolicyHelper.setAccepted(getContext());
                PrivacyPolicyHelper.notifyStart();
            }
        }
    };
}
