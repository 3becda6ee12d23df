/*
 * Shows a note inside a shared, preloaded web view and sends the note content to the page script.
 * onCreateView inflates the layout, then onActivityCreated resolves the content, from the
 * arguments or the note.txt asset, and calls setupViews, which configures the web view and moves
 * it into the placeholder's place. The note is pushed at once when the shared view already holds a
 * loaded page, otherwise from onPageFinished once loading ends. The toolbar's right action fills
 * the page with fixed sample data, and onDestroyView releases the shared view when it belongs to
 * this fragment's activity.
 */
package app.note.detail;

import android.content.res.AssetManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;

import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.widget.NoteDetailWebView;

import app.lifecycle.WeakHandlerFragment;
import app.media.WebViewLauncher;
import app.net.http2.StringUtils3;
import app.note.editor.EditorJsInterface;
import app.note.editor.HtmlEditorBridge;
import app.web.view.ReportingWebViewClient;
import app.zendalin.JsBridgeSources;
import app.zendalin.PreloadWebView;
import app.zendalin.UrlProviders;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class NoteDetailFragment extends WeakHandlerFragment {
    /**
     * Bundle key read in onActivityCreated; a bundle without it makes the fragment fall back to
     * the note.txt asset.
     */
    public static final String ARG_CONTENT = "content";
    public CToolbar toolbar;
    public View rootView;
    public PreloadWebView webViewHolder;
    public ContentLoadingProgressBar loadingBar;
    public HtmlEditorBridge noteBridge;
    public CToolbar.ToolbarActionListener toolbarListener = new CToolbar.ToolbarActionListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View view) {
            // Only the right action is handled; clicks on any other toolbar action are ignored.
            if (view == NoteDetailFragment.this.toolbar.getRightAction()) {
                fillSampleNote();
            }
        }
    };
    public String content;

    /**
     * Obtains the shared web view with a script bridge named javaJs, configures it, makes the
     * HtmlEditorBridge the listener of the page's bridge object, then moves the view into this
     * layout.
     */
    private void initWebView() {
        webViewHolder = PreloadWebView.obtain(getActivity(),
                NoteDetailWebView.class,
                JsBridgeSources.create("javaJs"),
                UrlProviders.startProvider(getContext()));
        WebSettings settings = webViewHolder.getWebView().getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSavePassword(false);
        settings.setAllowFileAccessFromFileURLs(false);
        // File URLs may not read other file URLs, while plain file access stays on.
        settings.setAllowFileAccess(true);
        // 允许在WEB中使用APP缓存
        settings.setAppCacheEnabled(true);
        settings.setBlockNetworkImage(false);
        // 打开本地DOM存储
        settings.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= 21) {
            // Mixed content mode exists only from API 21; this setting lets an HTTPS page load
            // HTTP resources.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        setupWebViewClient();
        // Built before any push, because pushNote and fillSampleNote both go through this bridge.
        noteBridge = new HtmlEditorBridge(webViewHolder.getWebView(), getWeakHandler());
        noteBridge.configureWebSettings();
        ((EditorJsInterface) webViewHolder.getBridge()).setListener(noteBridge);

        // Swap the layout placeholder for the shared web view
        View placeholder = rootView.findViewById(R.id.placeholder_note_view);
        ViewGroup parent = (ViewGroup) placeholder.getParent();
        // The index keeps the web view in the placeholder's position among its siblings.
        int index = parent.indexOfChild(placeholder);
        parent.removeView(placeholder);
        ViewGroup webViewParent = (ViewGroup) webViewHolder.getWebView().getParent();
        // A view can have only one parent and addView throws otherwise, so the shared view is
        // first detached from wherever an earlier screen left it.
        if (webViewParent != null) {
            webViewParent.removeView(webViewHolder.getWebView());
        }
        parent.addView(webViewHolder.getWebView(), index);
    }

    /**
     * Needs rootView, so it must run after onCreateView.
     */
    private void setupViews() {
        toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.getRightAction().setActionIcon(toolbar.getIconMore());
        toolbar.setOnActionClickListener(toolbarListener);

        loadingBar = rootView.findViewById(R.id.pb_loading);
        loadingBar.show();

        initWebView();
        // When the shared view already holds a loaded page no load is started, so the note is
        // pushed here instead of waiting for onPageFinished.
        if (webViewHolder.isLoaded()) {
            loadingBar.hide();
            pushNote(content);
        } else {
            webViewHolder.loadIfNotLoaded();
        }
    }

    private void setupWebViewClient() {
        webViewHolder.getWebView().setWebViewClient(new ReportingWebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Marking the shared view loaded lets a later fragment that reuses it push its
                // note at once.
                webViewHolder.setLoaded(true);
                loadingBar.hide();
                pushNote(content);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load instead of proceeding.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("www.")) url = "http://" + url;
                Uri uri = Uri.parse(url);
                String scheme = uri.getScheme();
                // tel: links are consumed with no action, mailto: and other schemes go to the
                // parent client, and http, https and ftp open outside this view.
                if (url.startsWith("tel:")) {
                    return true;
                } else if (url.startsWith("mailto:")) {// 邮件
                    return super.shouldOverrideUrlLoading(view, url);
                } else if ("http".equalsIgnoreCase(scheme) ||
                        "https".equalsIgnoreCase(scheme) ||
                        "ftp".equalsIgnoreCase(scheme)) {
                    WebViewLauncher.openWebPage(getContext(), url);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    /**
     * Wraps the content in a Note and serialises it with Gson with HTML escaping off, so tags
     * inside the content stay literal in the JSON.
     */
    private void pushNote(String content) {
        Note note = new Note();
        note.setContent(content);
        String note1HtmlContent = new com.google.gson.GsonBuilder().disableHtmlEscaping().create().toJson(note);
        if (!StringUtils3.isEmpty(note1HtmlContent)) {
            // Flatten line breaks and escape quotes before handing the JSON to the page script
            note1HtmlContent = note1HtmlContent.replaceAll("\\\\n", " ").replaceAll("\n", " ").replaceAll("\\\\r", " ").replaceAll("\r", " ").replaceAll("\\&quot;", "\\\\&quot;").replaceAll("'", "&apos;").replaceAll("\\u2028", " ");
            // For example content a, newline, b serialises to {"content":"a\nb"} and is sent as
            // {"content":"a b"}; the page's result is ignored.
            noteBridge.setNoteContent2(note1HtmlContent, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {

                }
            });
        }

    }

    /**
     * Sends fixed note metadata as JSON and a fixed title through the bridge, independent of the
     * content field.
     */
    private void fillSampleNote() {
        String title = "2020年9月问题汇总【每天更新ing】";
        String noteHtmlJson = "{\"cid\":\"18c1a8b5-b578-4c44-80ed-792680626cbc\",\"content\":\"\",\"createName\":\"张三\",\"createTime\":\"09-09 14:43\",\"hasDelete\":1,\"hasEdit\":1,\"hasReader\":0,\"hasRestore\":0,\"openedState\":2,\"puid\":\"21025272\",\"readCount\":\"9\",\"replyCount\":0,\"updateText\":\"\",\"updateTime\":\"09-22 10:48\"}";
        noteBridge.setNoteHtml2(noteHtmlJson);
        noteBridge.setEditorTitle(title);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getArguments must be non-null here, which newInstance ensures when given a bundle.
        content = getArguments().getString(ARG_CONTENT);
        if (content == null) {
            android.content.res.AssetManager assetManager = getResources().getAssets();
            try {
                // Lines are joined without separators, so line breaks in note.txt are dropped; on
                // IOException content stays null.
                InputStream inputStream = assetManager.open("note.txt");
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                try {
                    StringBuilder textBuilder = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        textBuilder.append(line);
                    }
                    content = textBuilder.toString();
                } finally {
                    // Closing the reader also closes the asset stream beneath it.
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Views are set up only after content is resolved, so the first push already carries it.
        setupViews();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_note_detail, container, false);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The shared view is released only when its recorded activity is this fragment's activity;
        // otherwise it is left to that owner.
        if (webViewHolder.getActivity() == getActivity()) {
            webViewHolder.release(getActivity());
        }
        super.onDestroyView();
    }

    /**
     * The bundle becomes the fragment's arguments and must not be null, since onActivityCreated
     * reads from it.
     */
    public static NoteDetailFragment newInstance(Bundle bundle) {
        NoteDetailFragment fragment = new NoteDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
}
