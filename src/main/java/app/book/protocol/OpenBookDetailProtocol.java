/*
 * Handles CLIENT_OPEN_BOOK_DETAIL by parsing a JSON payload and opening a detail screen chosen by
 * "source". Sources 0 and 2 go through the loading activity with a Bundle of title, id and
 * language flag. Sources 1, 6, 7, 8 and 10 open OpdsBookDetailActivity with only the id. Any other
 * source does nothing.
 */
package app.book.protocol;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.chat.mediapick.BaseProtocol;
import app.net.http2.StringUtils3;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.weixin.WeiXinLoadingActivity;
import com.fanzhou.bookstore.ui.OpdsBookDetailActivity;
import com.fanzhou.scholarship.ui.BookDetailActivity;
import com.fanzhou.ui.WebClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 打开图书详情
 *
 */
@Protocol(name = "CLIENT_OPEN_BOOK_DETAIL")
public class OpenBookDetailProtocol extends BaseProtocol {

    public OpenBookDetailProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String url) {
        openBookDetail(url);
    }

    private void openBookDetail(String url) {
        try {
            JSONObject jsonObject = new JSONObject(url);
            String title = jsonObject.optString("d", "");
            // The id comes from dxNumber and falls back to bookuid when that is empty; e.g.
            // {"bookuid":"b1"} gives "b1".
            String uuid = jsonObject.optString("dxNumber", "");
            if (StringUtils3.isEmpty(uuid)) {
                uuid = jsonObject.optString("bookuid", "");
            }
            String langVar = jsonObject.optString("languageType", "");
            // optInt gives 0 when "source" is missing, so such a payload takes the first branch.
            int source = jsonObject.optInt("source");
            //资源详情
            if (source == 0 || source == 2) {
                Bundle params = new Bundle();
                params.putCharSequence(BookDetailActivity.KEY_TITLE, title);
                params.putCharSequence(BookDetailActivity.KEY_BOOK_ID, uuid);
                // Only languageType "0" sets the default-language flag; a missing value gives ""
                // and therefore false.
                params.putBoolean(BookDetailActivity.KEY_LANGUAGE_DEFAULT, langVar.equals("0"));
                // Type 1 tells the loading activity which screen to show next.
                params.putInt("_key_WeiXinLoading_type", 1);
                Intent intent = new Intent();
                intent.putExtras(params);
                intent.setClass(getActivity(), WeiXinLoadingActivity.class);
                getActivity().startActivity(intent);
            } else if (source == 1 || source == 6 || source == 7 || source == 8 || source == 10) {
                Intent intent = new Intent(getActivity(), OpdsBookDetailActivity.class);
                intent.putExtra(OpdsBookDetailActivity.KEY_BOOK_ID, uuid);
                getActivity().startActivity(intent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
