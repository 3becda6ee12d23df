/*
 * Converts empty iframe elements in HTML into span-wrapped ui-attachment elements and back. encode
 * classifies each iframe with createTag and wraps matching ones in a span that carries a style
 * plus an atttype/attid pair from attributes, with a new random UUID each time. decode strips the
 * span and its attributes, giving back an iframe that keeps the inner element's attributes.
 */
package app.attachment.layer.html;

import app.util2.CommonUtils2;

import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AttachmentHtmlConverter implements HtmlConverter {

    /**
     * Substring tests run in order, so insertVoice.html wins over insertVideo.html; null tells
     * encode to leave the iframe as it is.
     */
    private AttachmentTag createTag(String content) {
        if (content.contains("insertVoice.html")) {
            return null;
        }
        if (content.contains("insertVideo.html")) {
            AttachmentTag tag = new AttachmentTag();
            // The 56.25% bottom padding is 9/16 of the width, a 16:9 box.
            tag.setStyle("style=\\\\\"width:100%;height:0;padding-bottom:56.25%;margin:5px 0;display:block;\\\\\"");
            String attrs = attributes(1, UUID.randomUUID().toString());
            tag.setAttrs(attrs);
            return tag;
        }
        if (content.contains("attach-module") && content.contains("attach-insert")) {
            AttachmentTag tag = new AttachmentTag();
            String attrs = attributes(3, UUID.randomUUID().toString());
            tag.setAttrs(attrs);
            tag.setStyle("style=\\\\\"width:100%;height:74px;margin:5px 0;display:block;\\\\\"");
            return tag;
        }
        return null;
    }

    @Override
    public String decode(String content) {
        if (CommonUtils2.isEmpty(content)) return "";
        // <\s*span[^>]*?><ui-attachment[^>]*?>\s*</ui-attachment></span>
        String regex = "<\\s*span[^>]*?><ui-attachment[^>]*?>\\s*</ui-attachment></span>";
        Matcher matcher = Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(content);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            // The match is quoted first so any $ or backslash in it survives appendReplacement.
            matcher.appendReplacement(sb, Matcher.quoteReplacement(matcher.group())
                    .replaceAll("(?i)<\\s*span[^>]*?><ui-attachment", "<iframe")
                    .replaceAll("(?i)</ui-attachment></span>", "</iframe>"));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    @Override
    public String encode(String content) {
        long before = System.currentTimeMillis();
        if (CommonUtils2.isEmpty(content)) return "";
        // Only iframes with nothing between the opening tag and </iframe> match.
        String regex = "<iframe[^>]*?></iframe>";
        Matcher matcher = Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(content);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            String iframeTag = matcher.group();
            AttachmentTag tag = createTag(iframeTag);
            if (tag != null) {
                // appendReplacement reads the inserted span text as a replacement, so each doubled
                // backslash collapses to one, giving attributes such as atttype=\"1\".
                matcher.appendReplacement(sb, Matcher.quoteReplacement(iframeTag)
                        .replaceAll("(?i)<iframe", Matcher.quoteReplacement("<span " + tag.getStyle() + tag.getAttrs() + "><ui-attachment"))
                        .replaceAll("(?i)</iframe>", "</ui-attachment></span>"));
            }
        }
        matcher.appendTail(sb);
        String time = "" + (System.currentTimeMillis() - before);
        return sb.toString();
    }

    public static String attributes(int type, String attId) {
        return String.format("atttype=\\\\\"%d\\\\\" attid=\\\\\"%s\\\\\"", type, attId);
    }

}
