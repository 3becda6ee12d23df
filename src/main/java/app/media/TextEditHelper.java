package app.media;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import app.net.http2.LinkifyUtil;

/**
 * Shows a text with its web addresses, phone numbers and e-mail addresses clickable. A tap on a
 * link goes to the callback (then afterUrlClick for web addresses), a tap elsewhere on the text is
 * a text action and a long press selects the text.
 */
public class TextEditHelper {

    /** What happens on the text; override the ones to handle. */
    public abstract static class TextEditCallback implements LinkifyUtil.LinkListener {
        /** Set by a long press on the text: the link click that follows it is swallowed once. */
        public boolean suppressClick;

        public void afterUrlClick(String url) {
        }

        public void onUrlLongClick(String url) {
        }

        /** Whether the text may follow the screen's orientation (false: it keeps its layout). */
        public boolean allowOrientation() {
            return false;
        }

        public void onTextAction(String text) {
        }

        public void onTextSelected(String text) {
        }
    }

    public static void bind(Context context, TextView view, CharSequence text, TextEditCallback callback) {
        bindText(context, view, text, callback, null);
    }

    public static void setLinkText(Context context, TextView view, CharSequence text, TextEditCallback callback) {
        bindText(context, view, text, callback, null);
    }

    public static void bindText(Context context, TextView view, CharSequence text, final TextEditCallback callback, Integer linkColor) {
        final Spannable spannable = text instanceof Spannable ? (Spannable) text : new SpannableString(text == null ? "" : text);
        LinkifyUtil.linkify(spannable, new LinkifyUtil.LinkListener() {
            @Override
            public void onUrlClick(String url) {
                if (callback.suppressClick) {
                    callback.suppressClick = false;
                    return;
                }
                callback.onUrlClick(url);
                callback.afterUrlClick(url);
            }

            @Override
            public void onPhoneClick(String phone) {
                callback.onPhoneClick(phone);
            }

            @Override
            public void onEmailClick(String email) {
                callback.onEmailClick(email);
            }
        }, linkColor);
        view.setText(spannable);
        view.setMovementMethod(LinkMovementMethod.getInstance());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onTextAction(spannable.toString());
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                callback.onTextSelected(spannable.toString());
                return false;
            }
        });
    }
}
