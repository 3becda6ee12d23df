/*
 * Shows one RSS article in a WebView, with a toolbar for font size, favoriting, sharing and going
 * back. onActivityCreated reads the fragment arguments and loads the user's font level. It then
 * sets up the WebView and its JavaScript bridge and starts RssArticleLoadTask, whose callbacks
 * render a header plus cleaned article HTML through loadHtml. newsDetail, set when the task
 * finishes, is shared by the favorite toggle and by getImageUris. The bridge class Js2Java lets
 * page clicks open the image viewer activity or the source link in an external app.
 */
package com.elnoren.mobile.rss.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.rss.RssChannelItemInfo;
import com.elnoren.mobile.rss.RssNewsDetailInfo;
import com.elnoren.study.account.AccountManager;

import app.lib.image.loader.ImageLoadListener;
import app.util2.ImageLoader2;
import app.common.storage.PathUtils;
import app.async.DefaultTaskCallback;
import app.async.TaskCallback;
import app.net.http2.BitmapUtils;
import app.net.http2.DisplayUtils;
import app.log.Logger;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.web.view.ReportingWebViewClient;
import app.net.http2.StringUtils2;
import app.main.feature.rss.FavoriteTask;
import app.core.feature.rss.FontConfig;
import lib.app.main.rss.RssArticleLoadTask;
import rss.subscription.FontConfigDao;
import rss.subscription.ReadRecordManager;
import rss.subscription.ResourceTimeStore;
import rss.subscription.RssChannelDataSource;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RssArticleFragment extends Fragment implements View.OnLongClickListener, View.OnClickListener, TaskCallback {
    /**
     * Font size is BASE_FONT_SIZE + fontLevel * fontStep, so levels 1, 2 and 3 give 10, 12 and 14,
     * and onClick resets the level once MAX_FONT_SIZE is reached.
     */
    public static final int BASE_FONT_SIZE = 8;
    public static final int MAX_FONT_SIZE = 14;
    public static final int DEFAULT_PAGE_SIZE = 50;
    public static final String TAG = RssArticleFragment.class.getSimpleName();

    public static String KEY_UUID = "curUUID";
    public static String KEY_POSITION = "position";
    public static String KEY_CHANNEL_ITEM_INFO = "rssChannelItemInfo";

    public WebView webView;
    public View loadingView;
    public ReadRecordManager articleCache;
    public RssChannelDataSource collectManager;

    public ImageView textSizeView;
    public ImageView collectView;
    public ImageView backView;
    public ImageView shareView;
    /**
     * Derived from fontLevel by updateFontSize; the page scripts pass it through dpToPx before
     * use.
     */
    public int fontSize;
    public int fontStep = 2;

    public FontConfigDao readDb;
    /**
     * Holds the font level last read or written, so saveFontLevel can skip a write when the level
     * has not changed.
     */
    public FontConfig readRecord;
    public int fontLevel = 1;

    public RssChannelItemInfo channelItemInfo;
    public RssNewsDetailInfo newsDetail;
    /**
     * Article index from the arguments, embedded in every image click handler the page calls back
     * with.
     */
    public int position;

    public ImageLoader2 imageLoader = ImageLoader2.getInstance();;
    public Handler handler = new Handler();

    public static String getLogTag() {
        return TAG;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // loadReadRecord runs before loadChannelDetail so fontSize is already set when
        // onPreExecute builds the page script that applies it.
        position = getArguments().getInt("position");

        collectManager = RssChannelDataSource.getInstance(getActivity().getApplicationContext(), AccountManager.getInstance().getCurrentUser().getUid());
        // The same KEY_UUID value keys the read-record cache here and is the item id fallback in
        // loadChannelDetail.
        String channelId = getArguments().getString(KEY_UUID);
        articleCache = ReadRecordManager.getInstance(getActivity().getApplicationContext(), channelId);
        channelItemInfo = getArguments().getParcelable(KEY_CHANNEL_ITEM_INFO);

        loadReadRecord();
        initViews();
        loadChannelDetail();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rss_channel_content_scrollview, null);

        webView = (WebView) view.findViewById(R.id.rss_read_txt);
        loadingView = view.findViewById(R.id.pbRssReadWait);

        View toolbar = view.findViewById(R.id.top_bar);
        textSizeView = (ImageView)toolbar.findViewById(R.id.rss_read_text);
        textSizeView.setImageResource(R.drawable.rss_img_text);
        collectView = (ImageView) toolbar.findViewById(R.id.rss_read_collect);
        collectView.setImageResource(R.drawable.rss_img_uncollect);
        backView = (ImageView) toolbar.findViewById(R.id.rss_read_back);
        backView.setImageResource(R.drawable.rss_img_back);
        backView.setVisibility(View.VISIBLE);
        shareView = (ImageView) toolbar.findViewById(R.id.rss_read_share);
        shareView.setImageResource(R.drawable.rss_img_share);
        return view;
    }

    @SuppressLint("JavascriptInterface")
    private void initViews() {
        WebSettings settings = webView.getSettings();
        settings.setDefaultTextEncodingName("utf-8");
        settings.setJavaScriptEnabled(true);
        settings.setSavePassword(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setSavePassword(false);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // The bridge is exposed as window.js2java, the name the generated onclick handlers call
        // for images and source links.
        webView.addJavascriptInterface(new Js2Java(), "js2java");
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new ReportingWebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });

        webView.setFocusable(true);
        webView.setOnLongClickListener(this);

        textSizeView.setOnClickListener(this);
        collectView.setOnClickListener(this);
        shareView.setOnClickListener(this);
        backView.setOnClickListener(this);
    }

    private void loadChannelDetail() {
        RssChannelItemInfo rssContentInfo = channelItemInfo;
        // With no item info in the arguments, a bare item carrying only the id from KEY_UUID is
        // sent to the task.
        if (rssContentInfo == null) {
            String uuid = getArguments().getString(KEY_UUID);
            rssContentInfo = new RssChannelItemInfo();
            rssContentInfo.setId(uuid);
        }

        RssArticleLoadTask task = new RssArticleLoadTask(getActivity());
        task.setArticleCache(articleCache);
        task.setCollectManager(collectManager);
        task.setCallback(this);
        task.execute(new RssChannelItemInfo[]{rssContentInfo});
    }

    private void updateFontSize() {
        // Example: fontLevel 2 gives 8 + 2 * 2 = 12.
        fontSize = BASE_FONT_SIZE + (fontLevel * fontStep);
    }

    private void applyFontSize() {
        // Calls setFont, defined by buildFontScript, on the already loaded page instead of
        // reloading it.
        int dp = DisplayUtils.dpToPx(getActivity(), fontSize);
        String js = "javascript:setFont('" + dp + "px')";
        webView.loadUrl(js);
    }

    @Override
    public void onPreExecute() {
        if (channelItemInfo != null) {
            // Renders the list item's header with a loading placeholder while the task runs;
            // without item info only the spinner shows.
            String rawHtml = buildInfoHeader(channelItemInfo);
            String content = "正在载入...";
            loadHtml(webView, rawHtml, content);
        }
        loadingView.setVisibility(View.VISIBLE);
        loadingView.bringToFront();
    }

    @Override
    public void onUpdateProgress(Object data) {

    }

    @Override
    public void onPostExecute(Object data) {
        // A null result leaves the failure text as content and falls back to the list item's
        // header.
        newsDetail = (RssNewsDetailInfo) data;
        String head = "";
        String content = "内容加载失败";
        if (newsDetail != null) {
            if (channelItemInfo != null) {
                // A non-empty author from the list item overrides the one in the fetched detail.
                if (!StringUtils3.isEmpty(channelItemInfo.getAuthor())) {
                    newsDetail.setAuthor(channelItemInfo.getAuthor());
                }
            }
            if (newsDetail.isFavorite()) {
                collectView.setImageResource(R.drawable.rss_img_collect);
            } else {
                collectView.setImageResource(R.drawable.rss_img_uncollect);
            }

            // Only a non-empty article gets the detail header and processed body; otherwise the
            // header comes from the list item.
            if (!StringUtils2.isEmpty(newsDetail.getArticle())) {
                head = buildInfoHeader(newsDetail);
                content = buildArticleHtml();
            } else {
                head = buildInfoHeader(channelItemInfo);
            }
        } else {
            head = buildInfoHeader(channelItemInfo);
        }

        loadHtml(webView, head, content);
        loadingView.setVisibility(View.GONE);
    }

    private String buildArticleHtml() {
        String article = newsDetail.getArticle();
        // Stripping must come before injectResizeOnload, or the injected onload handler would be
        // removed as well.
        article = stripEventHandlers(article);
        article = injectResizeOnload(article);
        return formatContent(article, position);
    }

    private static String stripEventHandlers(String html) {
        String regex = "(?i)(<[a-z](?:[^>\"']|\"[^\"]*\"|'[^']*')*?)(?<=[\\s/\"'])on[a-z]+\\s*=\\s*(?:\"[^\"]*\"|'[^']*'|[^\\s>]*)";
        String prev;
        // Each pass removes at most one handler per tag, because a match ends after the handler it
        // removed. For <img onload="a" onerror="b">, the first pass removes onload and the second
        // removes onerror; the loop stops when a pass changes nothing.
        do {
            prev = html;
            html = html.replaceAll(regex, "$1");
        } while (!html.equals(prev));
        return html;
    }

    private String injectResizeOnload(String content) {
        final String from = "<img";
        final String to = "<img onload=\"ResizeImage(this);\" ";
        // Adds the handler to every <img occurrence so ResizeImage from buildDivResizeScript sizes
        // each image once it loads.
        String newContent = content.replace(from, to);
        return newContent;
    }
    private String formatContent(String article, final int position) {
        // Strips every tag except br, p, img and a, plus &nbsp;
        String pattern = "</?(?!br|/?p|img|a)[^>]*>|&nbsp;";
        // The lookahead only checks how the tag name starts, so a tag whose name begins with br,
        // p, img or a (for example pre) is kept too.
        String txt = Pattern.compile(pattern).matcher(article).replaceAll("");

        String pattern2 = "<img[^>]*>";
        // The matcher scans the text as it was before the loop, so the replacements made to txt do
        // not shift its search.
        Matcher matcher = Pattern.compile(pattern2).matcher(txt);
        int index = 0;
        while (matcher.find()) {
            String imgTag = matcher.group();
            // index counts images in document order from zero; the image viewer uses it to pick
            // from the getImageUris array, which is built in the same order.
            String params = "'" + position + "', '" + index + "'";
            String onClickEvent = "window.js2java.openImage" + "(" + params + "); ";
            String newTxt = localizeImage(imgTag);
            index++;
            newTxt = "<a onclick=\"" + onClickEvent + "\">" + newTxt + "</a>";
            txt = txt.replace(imgTag, newTxt);
        }

        return txt;
    }

    private String buildPage(Context context, String head, String content) {
        String style = "<html><head><style type=\"text/css\">"
                + "p{text-indent:2em;line-height:1.6;word-break:break-all;}"
                + "h4{margin-top:5px;margin-bottom:5px;}"
                + "img{display:block;}"
                + "</style>";
        String script = buildDivResizeScript(context) + buildFontScript(context);
        // The content goes in the div that setFont and the onload handler target, so font changes
        // affect the article body but not the header.
        String html = style + script + "</head><body>" + head + "<div>" + content + "</div>" + "</body></html>";
        return html;
    }

    private String buildInfoHeader(RssChannelItemInfo contentInfo){
        if (contentInfo == null)
            return "";

        StringBuilder builder = new StringBuilder();

        builder.append("<span style=\"padding:3 \">");
        builder.append("<font size=\"5\"><strong>");
        if (contentInfo.getTitle() != null) {
            // Title and source are HTML-encoded; the publication date is appended as it is.
            builder.append(TextUtils.htmlEncode(contentInfo.getTitle()));
        }
        builder.append("</strong></font>");
        builder.append("<br />");

        builder.append("<font size=\"2\" color=\"#666666\">");
        if (contentInfo.getPubDate() != null) {
            builder.append(contentInfo.getPubDate());
        }

        if (contentInfo.getSource() != null) {
            builder.append("  " + TextUtils.htmlEncode(contentInfo.getSource()));
        }

        builder.append("</font>");
        builder.append("</span>");

        // 原文链接
        if (!StringUtils2.isEmpty(contentInfo.getSourceUrl())) {
            builder.append("<span style=\"float:right; background-color:#00A0DE; padding:3 \" >");
            // The URL is made safe for a single-quoted JavaScript string inside a double-quoted
            // attribute; openLink receives it when the button is tapped.
            builder.append("<a onclick=\"" + "window.js2java.openLink('" + escapeJsArg(contentInfo.getSourceUrl()) + "')" + "\">");
            builder.append("<font size=\"2\" color=\"white\"  >阅读原文</font>");
            builder.append("</a>");
            builder.append("</span>");
        }

        builder.append("<hr>");
        return builder.toString();
    }

    private static String escapeJsArg(String value) {
        // JavaScript escaping comes first and HTML encoding second, because the browser decodes
        // the attribute before running the script. Example: a'b becomes a\'b and then a\&#39;b.
        return TextUtils.htmlEncode(value.replace("\\", "\\\\").replace("'", "\\'"));
    }
    private String buildDivResizeScript(Context context) {
        String minwidth = "var minwidth" + "=" + DisplayUtils.getScreenWidth(context) / 3 + ";";
        final String maxwidth = "var maxwidth" + "=" + (DisplayUtils.getScreenWidth(context) - 30) + ";";
        // Images wider than a third of the screen are scaled to screen width minus 30, keeping
        // their aspect ratio; narrower ones are tripled. Example on a 1080 px screen: 600x400
        // becomes 1050x700, and 100x50 becomes 300x150.
        String imageResizeScript = "function ResizeImage(myimg) {"
                + "var image = new Image();"
                + "image.src = myimg.src;"
                + "var oldwidth;"
                + "var width=image.width;"
                + "var height=image.height;"
                + maxwidth
                + minwidth
                + "\tif(width > minwidth){"
                + "\t\toldwidth = width;"
                + "\t\twidth = maxwidth;"
                + "\t\theight = height * maxwidth / oldwidth;"
                + "\t}"
                + "\telse {"
                + "\t\twidth = width * 3;"
                + "\t\theight = height * 3;"
                + "\t}"
                + "myimg.width = width;"
                + "myimg.height = height;"
                + "}";
        String html = "<script language=\"javascript\" type=\"text/javascript\">" + imageResizeScript
                + "</script>";
        return html;
    }

    private String buildFontScript(Context context) {
        int dp = DisplayUtils.dpToPx(context, fontSize);
        String maxwidth = "\tvar obj = document.getElementsByTagName('div');"
                + "\tfor( i = 0; i< obj.length; i++ ){"
                + "\t\tobj[i].style.fontSize = size;"
                + "\t}"
                + "}";

        // setFont sets the size on every div, and the onload handler applies the current fontSize
        // to the first div, which holds the article body.
        String imageResizeScript = "function setFont(size) {" + maxwidth + "window.onload=function setFonts() {var obj = document.getElementsByTagName('div');obj[0].style.fontSize = '"
                + dp + "px';}";
        String html = "<script language=\"javascript\" type=\"text/javascript\">" + imageResizeScript
                + "</script>";
        return html;
    }


    private void loadHtml(WebView webView, String head, String content) {
        String dataHtml = buildPage(webView.getContext(), head, content);
        String baseURL = "file://" + Environment.getExternalStorageDirectory().getAbsolutePath();
        String mimeType = "text/html";
        String encoding = "utf-8";
        webView.loadDataWithBaseURL(baseURL, dataHtml, mimeType, encoding, null);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.rss_read_text) {
            // The size cycles 10, 12, 14, then back to level 1 (10), and each change is saved and
            // then applied to the page.
            if (fontSize < MAX_FONT_SIZE) {
                fontLevel++;
            } else {
                fontLevel = 1;
            }
            updateFontSize();
            saveFontLevel();
            applyFontSize();
        } else if (id == R.id.rss_read_collect) {
            // Ignored until the task has delivered a detail, since favoriting needs it.
            if (newsDetail == null)
                return;

            final boolean favorite = newsDetail.isFavorite();
            if (favorite) {
                removeFavorite();
            } else {
                addFavorite();
            }
        } else if (id == R.id.rss_read_back) {
            getActivity().onBackPressed();
        }
    }

    private void addFavorite() {
        // The icon changes before the task runs and is switched back if the task reports false; on
        // success the time is stored and the flag is set with a toast.
        collectView.setImageResource(R.drawable.rss_img_collect);
        FavoriteTask task = new FavoriteTask(collectManager, true);
        task.setCallback(new DefaultTaskCallback() {
            @Override
            public void onPostExecute(Object data) {
                if ((Boolean) data) {
                    long now = System.currentTimeMillis();
                    ResourceTimeStore.saveTime(collectView.getContext(), now);
                    setFavorite(true);
                } else {
                    collectView.setImageResource(R.drawable.rss_img_uncollect);
                }
            }
        });
        task.execute(new RssNewsDetailInfo[]{newsDetail});
    }

    private void removeFavorite() {
        // Same pattern as addFavorite in reverse: the icon is updated first, then restored if
        // removal fails.
        collectView.setImageResource(R.drawable.rss_img_uncollect);
        FavoriteTask task = new FavoriteTask(collectManager, false);
        task.setCallback(new DefaultTaskCallback() {
            @Override
            public void onPostExecute(Object data) {
                if ((Boolean) data) {
                    long now = System.currentTimeMillis();
                    ResourceTimeStore.saveTime(collectView.getContext(), now);
                    setFavorite(false);
                } else {
                    collectView.setImageResource(R.drawable.rss_img_collect);
                }
            }
        });
        task.execute(new RssNewsDetailInfo[]{newsDetail});
    }

    private void setFavorite(boolean favorite) {
        if (newsDetail == null)
            return;

        newsDetail.setFavorite(favorite);
        // The flag is updated even when the fragment is detached; only the toast needs an
        // activity.
        if (getActivity() == null)
            return;
        if (favorite) {
            ToastUtils2.showToast(getActivity(), getActivity().getString(R.string.message_add_to_favorite));
        } else {
            ToastUtils2.showToast(getActivity(), getActivity().getString(R.string.message_remove_from_favorite));
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // Text selection on old WebView versions via the hidden emulateShiftHeld method
        try {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR) {
                Method method = WebView.class.getMethod("emulateShiftHeld", boolean.class);
                method.invoke(view, false);
            } else {
                // From this API level on, returning false lets the WebView handle the long press
                // itself. On older levels the click is consumed even when the reflective call
                // throws, because the exception is caught.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                    return false;
                }
                Method method = WebView.class.getMethod("emulateShiftHeld");
                method.invoke(view);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    public void reload() {
        // Does nothing before the fragment has an activity and its WebView has been created.
        boolean isInited = getActivity() != null && webView != null;
        if (!isInited)
            return;

        loadReadRecord();
        applyFontSize();
    }

    private void saveFontLevel() {
        if (readRecord.getFontLevel() == fontLevel)
            return;

        readRecord.setFontLevel(fontLevel);
        readDb.save(readRecord);
    }

    private void loadReadRecord() {
        FontConfig record = getOrCreateReadRecord();
        if (record == null) {
            record = new FontConfig();
            record.setFontLevel(2);
            record.setUid(AccountManager.getInstance().getCurrentUser().getUid());
            readDb.save(record);
            fontLevel = 1;
        } else {
            fontLevel = record.getFontLevel();
        }

        readRecord = record;
        updateFontSize();
    }

    public FontConfig getOrCreateReadRecord() {
        if (readDb == null) {
            // The DAO is fetched lazily here, so this method is the first user of readDb.
            readDb = FontConfigDao.getInstance(getActivity().getApplicationContext());
        }
        String userId = AccountManager.getInstance().getCurrentUser().getUid();
        FontConfig record = readDb.findByUid(userId);
        // With no stored record for the current user, a new unsaved record with level 2 is
        // returned.
        if (record == null) {
            record = new FontConfig();
            record.setFontLevel(2);
            record.setUid(AccountManager.getInstance().getCurrentUser().getUid());
        }
        return record;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    public RssImgOnClickListener imageClickListener = new RssImgOnClickListener() {
        @Override
        public void onClick(String articlePosition, String imagePosition) {
            // Hands the viewer every image path of the article plus the tapped index, using the
            // extra names the viewer activity reads.
            Intent intent = new Intent(getActivity(), RssChannelContentImageActivity.class);
            intent.putExtra("imageuris", getImageUris());
            intent.putExtra("imageposition", Integer.valueOf(imagePosition));
            getActivity().startActivityForResult(intent, 200);
            getActivity().overridePendingTransition(R.anim.alpha_in, R.anim.hold);
        }
    };

    public interface RssImgOnClickListener {
        void onClick(String articlePosition, String imagePosition);
    }

    /**
     * Puts the id, position and item info into the arguments that onActivityCreated and
     * loadChannelDetail read back.
     */
    public static RssArticleFragment newInstance(String uuid, int position, RssChannelItemInfo rssContentInfo) {
        RssArticleFragment fragment = new RssArticleFragment();
        Bundle args = new Bundle();
        args.putString(KEY_UUID, uuid);
        args.putInt(KEY_POSITION, position);
        args.putParcelable(KEY_CHANNEL_ITEM_INFO, rssContentInfo);
        fragment.setArguments(args);
        return fragment;
    }

    // Points the img src at a cached local file if present, otherwise downloads it into the cache
    private String localizeImage(String imgTag) {
        // A valid img tag starts with <img, so src=" is never found at offset 0.
        int start = imgTag.indexOf("src=\"");
        if (start > 0) {
            int index = start + "src=\"".length();
            int end = imgTag.indexOf("\"", index);
            final String uri = imgTag.substring(index, end);
            final String path = PathUtils.getLocalPath(uri);
            if (!StringUtils3.isEmpty(path)) {
                // When the image is not yet cached, the tag keeps its remote src and a download is
                // started to fill the cache for later renders.
                if (!new File(path).exists()) {
                    imageLoader.loadImage(uri, new ImageLoadListener() {
                        @Override
                        public void onComplete(final String uri, View view, final Bitmap bitmap) {
                            if (bitmap != null) {
                                BitmapUtils.save(bitmap, path);
                            }
                        }
                    });
                } else {
                    String target = "file://" + path;
                    String newImgTag = imgTag.replace(uri, target);
                    return newImgTag;
                }
            }
        }
        return imgTag;
    }

    public class Js2Java {
        /**
         * Created on the main thread when initViews builds the bridge, so posted work runs there
         * and not on the thread that delivers JavaScript calls.
         */
        public Handler mHandler = new Handler();

        private Js2Java() {
        }

        @JavascriptInterface
        public void openImage(final String articlePosition, final String imagePosition) {
            if (imageClickListener != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The page can call back after the fragment is detached or while its
                        // activity is finishing, so the click is dropped in those cases.
                        if (!RssArticleFragment.this.isAdded() || getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        imageClickListener.onClick(articlePosition, imagePosition);
                    }
                });
            }
        }

        @JavascriptInterface
        public void openLink(final String url) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!RssArticleFragment.this.isAdded() || getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    String link = url;
                    if (StringUtils2.isEmpty(link)) {
                        ToastUtils2.showToast(getActivity(), "原文链接为空，打开失败。");
                        return;
                    }
                    if (!StringUtils3.hasScheme(link)) {
                        link = "http://" + link;
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Logger.d(TAG, "@JavascriptInterface openLink" + link);
                    intent.setData(Uri.parse(link));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        ToastUtils2.showToast(getActivity(), "无法打开原文链接。");
                    }
                }
            });
        }
    }

    public String[] getImageUris() {
        ArrayList<String> result = new ArrayList<>();
        // Rescans the raw article and keeps one entry per img tag, in the same order formatContent
        // numbers them. A tag with an unreadable src gives an empty string, so the other entries
        // keep their positions.
        String article = newsDetail.getArticle();
        String pattern  = "<img[^>]*>";
        Matcher matcher = Pattern.compile(pattern).matcher(article);
        while (matcher.find()){
            String imgTag = matcher.group();
            int start = imgTag.indexOf("src=\"") + "src=\"".length();
            int end = imgTag.indexOf("\"", start);
            if (end > start && start > 0) {
                String uri = imgTag.substring(start, end);
                String path = PathUtils.getLocalPath(uri);
                result.add(path);
            } else {
                result.add("");
            }
        }

        String[] array = new String[result.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = result.get(i);
        }
        return array;
    }

}
