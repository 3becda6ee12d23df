/*
 * Answers the page's CLIENT_BOOKS_ON_SHELF request with a JSON object whose "ids" array holds, as
 * strings, the ssid of each book the shelf DAO returns.
 */
package app.book.protocol;

import android.app.Activity;

import app.chat.mediapick.BaseProtocol;
import app.dao.ShelfDaoImpl;
import app.shelf.ShelfDao;

import com.elnoren.document.Book;
import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 获取书架上图书的ssid
 * 
 */
@Protocol(name = "CLIENT_BOOKS_ON_SHELF")
public class BookShelfProtocol extends BaseProtocol {
    public ShelfDao shelfDao;

    public BookShelfProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
        shelfDao = new ShelfDaoImpl(getActivity());
    }

    @Override
    public void handle(String bookProtocol) {
        returnResult(buildShelfJson().toString());
    }

    /**
     * A null list from the DAO gives an empty array, so the page receives {"ids":[]} rather than
     * nothing. Each ssid is converted with String.valueOf before being added.
     */
    public JSONObject buildShelfJson() {
        final List<Book> books = shelfDao.getAllshelfbooks();
        JSONArray data = new JSONArray();
        if (books != null) {
            for (Book book : books) {
                data.put(String.valueOf(book.getSsid()));
            }
        }
        final JSONObject result = new JSONObject();
        try {
            result.put("ids", data);
        } catch (JSONException e) {

            // The put of a non-null array under a fixed key is not expected to throw; if it did,
            // an object without "ids" would be returned.
            e.printStackTrace();
        }
        return result;
    }
}
