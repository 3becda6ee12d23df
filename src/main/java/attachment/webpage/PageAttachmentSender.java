package attachment.webpage;

import android.content.Context;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttWebPage;
import com.elnoren.webkit.Page;

import app.group.dynamic.request.NoteLauncher;
import app.util2.CommonUtils2;
import app.util2.Md5Utils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PageAttachmentSender {

    /**
     * Passes extractResult to the launcher as its own argument instead of putting it on the
     * attachment; page must be non-null.
     */
    public static void sharePage(Context context, Page page, String extractResult) {
        Attachment attachment = new Attachment();
        AttWebPage attWebPage = new AttWebPage();
        String pageTitle = page.getTitle();
        if (CommonUtils2.isBlank(pageTitle) ||
                pageTitle.startsWith("http://") ||
                pageTitle.startsWith("https://")) {
            pageTitle = "无标题链接";
        }
        attWebPage.setTitle(pageTitle);

        attWebPage.setUrl(page.getUrl());
        attWebPage.setToolbarType(2);
        attachment.setAttachmentType(25);
        attachment.setAtt_web(attWebPage);
        // Hashing the URL means the same page always produces the same key for the launcher.
        String md5Url = Md5Utils.md5(page.getUrl());
        ArrayList<Attachment> attList = new ArrayList<>();
        attList.add(attachment);

        // Both share paths make this call with the same arguments except the fourteenth, which
        // carries the extract text here and is null in sharePageWithQuote.
        NoteLauncher.startNoteWithMarkAll(
                context,
                null,
                11,
                md5Url,
                attList,
                false,
                true,
                true,
                true,
                true,
                null,
                false,
                0,
                extractResult,
                null,
                null,
                null,
                null,
                null,
                0
        );
    }

    public static void shareExtractedPage(Context context, Page page, String extractInfo) {
        // A missing page or a blank URL stops here without sharing, because the URL is needed both
        // for the attachment and for its MD5 key.
        if (page == null ||
                CommonUtils2.isBlank(page.getUrl())) {
            return;
        }
        try {
            // Malformed extractInfo JSON is logged and nothing is shared.
            JSONObject payload = new JSONObject(extractInfo);
            String extractData = payload.optString("extract");
            String webInfoData = payload.optString("webinfo");

            // optString returns an empty string for a missing key. For example,
            // {"extract":"text","webinfo":""} shares the plain page with "text", while two
            // non-blank fields go to the type-based dispatch.
            if (CommonUtils2.isBlank(extractData) ||
                    CommonUtils2.isBlank(webInfoData)) {
                sharePage(context, page, extractData);
            } else {
                dispatchByUrlType(context, page, extractData, webInfoData);
            }
        } catch (JSONException err) {
            err.printStackTrace();
        }
    }

    public static void dispatchByUrlType(Context context, Page page, String content, String extra) {
        try {
            JSONObject extraJson = new JSONObject(extra);
            // A missing urlType reads as 0, which leads to the plain share.
            int urlType = extraJson.optInt("urlType");
            JSONObject infoObj = extraJson.optJSONObject("info");
            if (infoObj != null) {
                // Only urlType 3 with an info object gets the quoted card; every other combination
                // shares the plain page with the same content.
                if (urlType == 3) {
                    sharePageWithQuote(context, page, content, infoObj);
                } else {
                    sharePage(context, page, content);
                }
            } else {
                sharePage(context, page, content);
            }
        } catch (JSONException err) {
            // Unparseable webinfo is logged and nothing is shared, unlike the blank case in
            // shareExtractedPage, which still shares.
            err.printStackTrace();
        }
    }

    /**
     * Catches every Exception, so a failure while building or launching is only logged.
     */
    public static void sharePageWithQuote(Context context, Page page, String extractContent, JSONObject extra) {
        try {
            Attachment attachment = new Attachment();
            AttWebPage attWebPage = new AttWebPage();

            String pageTitle = page.getTitle();
            if (CommonUtils2.isBlank(pageTitle) ||
                    pageTitle.startsWith("http://") ||
                    pageTitle.startsWith("https://")) {
                pageTitle = "无标题链接";
            }

            attWebPage.setTitle(pageTitle);
            attWebPage.setUrl(page.getUrl());
            attWebPage.setToolbarType(2);
            if (extra != null) {
                JSONObject quoteInfoObj = extra.optJSONObject("quoteInfo");
                if (quoteInfoObj != null) {
                    String pageIcon = quoteInfoObj.optString("transferLogo");
                    String quoteTitle = quoteInfoObj.optString("transferTitle");
                    String quoteDesc = quoteInfoObj.optString("transferDescription");
                    
                    // The logo is set even when it is empty. A blank transferTitle keeps the page
                    // title set above.
                    attWebPage.setLogo(pageIcon);
                    if (!CommonUtils2.isBlank(quoteTitle)) {
                        attWebPage.setTitle(quoteTitle);
                    }
                    attWebPage.setChapter(quoteDesc);
                    // The extract reaches the card only when quoteInfo exists, because the
                    // launcher argument that carries it is null on this path.
                    attWebPage.setExtract(extractContent);
                }
                JSONObject contentObj = extra.optJSONObject("content");
                if (contentObj != null) {
                    JSONObject sourceConfigObj = contentObj.optJSONObject("sourceConfig");
                    if (sourceConfigObj != null) {
                        String pageContent = sourceConfigObj.optString("author");
                        attWebPage.setContent(pageContent);
                        // showContent is 1 when an author string is present and 0 when it is
                        // blank.
                        attWebPage.setShowContent(CommonUtils2.isBlank(pageContent) ? 0 : 1);
                    }
                }
            }

            attachment.setAttachmentType(25);
            attachment.setAtt_web(attWebPage);
            String md5Url = Md5Utils.md5(page.getUrl());
            ArrayList<Attachment> attList = new ArrayList<>();
            attList.add(attachment);
            
            NoteLauncher.startNoteWithMarkAll(
                    context,
                    null,
                    11,
                    md5Url,
                    attList,
                    false,
                    true,
                    true,
                    true,
                    true,
                    null,
                    false,
                    0,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    0
            );
        } catch (Exception err) {
            err.printStackTrace();
        }
    }
}
