/*
 * Handles the CLIENT_RES_BOOKMARK page request by ignoring its payload and showing only a toast
 * with the deprecation string.
 */
package app.book.protocol;

import android.app.Activity;

import app.bookmark.BookmarkHelper;
import app.chat.mediapick.BaseProtocol;
import app.widget.ToastUtils2;

import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

@Protocol(name = "CLIENT_RES_BOOKMARK")
public class BookmarkProtocol extends BaseProtocol {

    public BookmarkHelper bookmarkHelper;

    public BookmarkProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
        bookmarkHelper = new BookmarkHelper(activity);
    }

    /**
     * The bookmark helper built in the constructor plays no part here.
     */
    @Override
    public void handle(String bookProtocol) {
        //废弃
        ToastUtils2.showToast(activity, activity.getResources().getString(R.string.string_deprecated_js_executor));
    }
}
