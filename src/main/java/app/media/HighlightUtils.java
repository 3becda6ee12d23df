/*
 * Builds spannable copies of text in which every literal occurrence of one or more keywords is
 * coloured with a fixed opaque blue, and puts the result on TextViews. The keyword comes from a
 * TextSource, found either as the TextView's own context or as that context's base context;
 * without one, the text is set unstyled. applyHighlightSplit treats a comma-separated keyword as
 * several keywords. Null or empty content clears the view or yields an empty string.
 */
package app.media;

import android.content.Context;
import android.content.ContextWrapper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.base2.TextSource;
import app.net.http2.StringUtils3;

public class HighlightUtils {

    /**
     * Quoting makes regex metacharacters literal, so the keyword "c++" matches only the text
     * "c++". Matches do not overlap: "aa" in "aaa" colours only characters 0 to 2.
     */
    public static SpannableStringBuilder highlight(CharSequence content, String keyword) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(content);
        if (StringUtils3.isEmpty(keyword)) {
            return ssb;
        }
        //获取 keyword 在 content 中出现的位置
        Matcher matcher = Pattern.compile(Pattern.quote(keyword)).matcher(content);
        while (matcher.find()) {
            // Each match needs its own span object, because setting an already attached span on a
            // Spannable moves it instead of adding a second one.
            ForegroundColorSpan span = new ForegroundColorSpan(0xFF0099FF);
            int start = matcher.start();
            int end = matcher.end();
            // With exclusive bounds, text inserted later at either edge of a match is not
            // coloured.
            ssb.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ssb;
    }

    public static void setHighlightedText(TextView textView, CharSequence content) {
        // The trim is used only for the emptiness test: content made only of whitespace clears the
        // view, while other content keeps its surrounding whitespace.
        if (textView == null || content == null || StringUtils3.isEmpty(content.toString().trim())) {
            if (textView != null) {
                textView.setText("");
            }
            return;
        }
        applyHighlight(textView, content);
    }

    public static void applyHighlight(TextView textView, CharSequence content) {
        if (textView == null || content == null || StringUtils3.isEmpty(content.toString())) {
            if (textView != null) {
                textView.setText("");
            }
            return;
        }
        // The lookup goes one wrapper level deep; a TextSource hidden behind two ContextWrappers
        // is not found, and the text is then set uncoloured.
        TextSource source = null;
        Context context = textView.getContext();
        if (context instanceof TextSource) {
            source = (TextSource) context;
        } else {
            if (context instanceof ContextWrapper) {
                Context baseContext = ((ContextWrapper) context).getBaseContext();
                if (baseContext instanceof TextSource) {
                    source = (TextSource) baseContext;
                }
            }
        }
        if (source != null) {
            textView.setText(highlight(content, source.getText()));
        } else {
            textView.setText(content);
        }
    }

    public static void applyHighlightSplit(TextView textView, CharSequence content) {
        if (textView == null || content == null || StringUtils3.isEmpty(content.toString())) {
            if (textView != null) {
                textView.setText("");
            }
            return;
        }
        TextSource source = null;
        Context context = textView.getContext();
        if (context instanceof TextSource) {
            source = (TextSource) context;
        } else {
            if (context instanceof ContextWrapper) {
                Context baseContext = ((ContextWrapper) context).getBaseContext();
                if (baseContext instanceof TextSource) {
                    source = (TextSource) baseContext;
                }
            }
        }
        if (source != null) {
            String srcText = source.getText();
            // A keyword of "red,blue" is split into "red" and "blue", and both get coloured; a
            // keyword without a comma is used whole.
            if (srcText.contains(",")) {
                textView.setText(highlight(content, srcText.split(",")));
            } else {
                textView.setText(highlight(content, srcText));
            }
        } else {
            textView.setText(content);
        }
    }

    public static SpannableStringBuilder highlight(CharSequence content, String[] keywords) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(content);
        if (keywords == null || keywords.length <= 0) {
            return ssb;
        }
        // Keywords are applied one after another, so where two keywords overlap in the text, each
        // match gets its own span.
        for (String k : keywords) {
            //获取 keyword 在 content 中出现的位置
            Matcher matcher = Pattern.compile(Pattern.quote(k)).matcher(content);
            while (matcher.find()) {
                ForegroundColorSpan span = new ForegroundColorSpan(0xFF0099FF);
                int start = matcher.start();
                int end = matcher.end();
                ssb.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return ssb;
    }

    public static CharSequence highlight(TextView textView, CharSequence content) {
        // A null view yields an empty string rather than null.
        if (textView == null) {
            return "";
        }
        return highlight(textView.getContext(), content);
    }

    public static CharSequence highlight(Context context, CharSequence content) {
        if (context == null || content == null || StringUtils3.isEmpty(content.toString())) {
            return "";
        }
        // Unlike applyHighlight, only the context itself is checked, not its base context; without
        // a TextSource the content comes back unchanged.
        if (context instanceof TextSource) {
            return highlight(content, ((TextSource) context).getText());
        }
        return content;
    }

}
