package app.core.mobile.chat.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import app.media.WebViewLauncher;
import app.widget.ToastUtils2;

/**
 * Links in chat texts: a tap opens the address in the app's web viewer, a long press offers to
 * open or copy it.
 */
public class BitmapUploader {

    public static void openLink(Context context, String url) {
        WebViewLauncher.openWebPage(context, url);
    }

    public static void showLinkMenu(final View anchor, final String url) {
        final Context context = anchor.getContext();
        PopupMenu menu = new PopupMenu(context, anchor);
        menu.getMenu().add(0, 1, 0, "打开链接");
        menu.getMenu().add(0, 2, 1, "复制链接");
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == 1) {
                    openLink(context, url);
                } else {
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setPrimaryClip(ClipData.newPlainText("url", url));
                    ToastUtils2.showText(context, "已复制");
                }
                return true;
            }
        });
        menu.show();
    }
}
