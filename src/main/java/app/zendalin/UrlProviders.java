/*
 * Creates three UrlProvider kinds, each looking up its URL from EditorUpdateManager on every
 * getUrl call, so the URL follows the manager's current state. They differ only in the getter
 * used: getPreviewNewUrl, getPreviewNewHtmlUrl or getPreviewUrl.
 */
package app.zendalin;

import android.content.Context;

import app.editor.html.EditorUpdateManager;

public class UrlProviders {

    /**
     * 启动 url
     */
    public static UrlProvider startProvider(Context context) {
        return new StartUrlProvider(context);
    }

    /**
     * 宿主页面地址
     */
    public static UrlProvider hostProvider(Context context) {
        return new HostUrlProvider(context);
    }

    /**
     * 页面地址
     */
    public static UrlProvider pageProvider(Context context) {
        return new PageUrlProvider(context);
    }

    /**
     * 获取启动地址，使用 {@link EditorUpdateManager#getPreviewNewUrl()}
     */
    public static class StartUrlProvider implements UrlProvider {

        public Context appContext;

        public StartUrlProvider(Context context) {
            // Only the application context is kept, so a provider created from an Activity does
            // not hold on to that Activity.
            this.appContext = context.getApplicationContext();
        }

        @Override
        public String getUrl() {
            EditorUpdateManager instance = EditorUpdateManager
                .getInstance(appContext);
            return instance.getPreviewNewUrl();
        }
    }

    public static class HostUrlProvider implements UrlProvider {

        public Context appContext;

        public HostUrlProvider(Context context) {
            this.appContext = context.getApplicationContext();
        }

        @Override
        public String getUrl() {
            EditorUpdateManager instance = EditorUpdateManager.getInstance(appContext);
            return instance.getPreviewNewHtmlUrl();
        }
    }

    public static class PageUrlProvider implements UrlProvider {

        public Context appContext;

        public PageUrlProvider(Context context) {
            this.appContext = context.getApplicationContext();
        }

        @Override
        public String getUrl() {
            EditorUpdateManager instance = EditorUpdateManager.getInstance(appContext);
            return instance.getPreviewUrl();
        }
    }
}
