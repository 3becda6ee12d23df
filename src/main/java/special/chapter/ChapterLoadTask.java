/*
 * Fetches a chapter list as JSON from a URL and reports the outcome to an optional
 * ChapterListener. onPreExecute signals start, doInBackground downloads the text and parses it
 * into a ChapterItem, and onPostExecute routes the item. A result code of 1 delivers the chapter
 * list and message, any other code delivers the item's error message, and a null item delivers a
 * fixed failure text. Set the listener before execution, or the start callback is skipped.
 */
package special.chapter;

import com.elnoren.mobile.downloadspecial.bean.ChapterItem;
import com.elnoren.mobile.downloadspecial.bean.ChildrenBean;
import com.elnoren.download.MyAsyncTask;

import json.JsonParser;
import app.net.http2.HttpHelper;
import app.net.http2.StringUtils3;

import java.util.ArrayList;

/**
 * 获取章节列表
 */
public class ChapterLoadTask extends MyAsyncTask<Void, String, ChapterItem> {

    public String url;
    public final static int RESULT_SUCCESS = 1;//返回成功

    public ChapterListener listener;

    public ChapterLoadTask(String url) {
        this.url = url;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        if (listener != null) {
            listener.start();
        }
    }

    @Override
    public ChapterItem doInBackground(Void... voids) {
        // An empty URL or an empty response returns null without parsing, which onPostExecute
        // reports as the generic failure.
        if (StringUtils3.isEmpty(url)) {
            return null;
        }
        String response = HttpHelper.fetchText(url);
        if (StringUtils3.isEmpty(response)) {
            return null;
        }
        return JsonParser.getInstance().fromJson(response, ChapterItem.class);
    }

    @Override
    public void onPostExecute(ChapterItem result) {
        super.onPostExecute(result);
        if (result != null) {
            // For example, result 0 reaches error(getErrorMsg()) even though the item itself was
            // parsed.
            if (result.getResult() == RESULT_SUCCESS) {
                if (listener != null) {
                    listener.onChaptersLoaded(result.getData().getList(), result.getMsg());
                }
            } else {
                if (listener != null) {
                    listener.error(result.getErrorMsg());
                }
            }
        } else if (listener != null) {
            listener.error("获取章节列表失败!!!");
        }
    }

    public interface ChapterListener {
        void start();

        /**
         * 获取指定专题的章节列表
         */
        void onChaptersLoaded(ArrayList<ChildrenBean> list, String message);

        void error(String error);
    }

    public void setListener(ChapterListener listener) {
        this.listener = listener;
    }


}
