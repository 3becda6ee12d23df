/*
 * Background loader for a list of shared notes. When the bundle supplies a non-empty fieldsMap, it
 * posts the fields as a form; otherwise it sends a GET to the url. The response is parsed into
 * TShareNoteDataList and filled in so that, on success, getData() and its list are not null and
 * callers can iterate without null checks. Any failure becomes a result with code 0 and an error
 * message.
 */
package app.attachment.popup;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.elnoren.mobile.R;
import com.elnoren.mobile.note.bean.TShareNoteDataList;
import com.elnoren.mobile.note.bean.TShareNoteList;

import app.cache2.NoteImageDao;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils2;
import app.net.http2.StringUtils3;
import app.net.util.HttpHelper;
import json.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class ShareNoteLoader extends AsyncTaskLoader<TShareNoteDataList> {
    public static final String URL_KEY = "url";
    public static final String FIELDS_MAP_KEY = "fieldsMap";
    public Context context;
    public String url;
    /**
     * LinkedHashMap keeps the order in which fields were copied in, so the form posts them in that
     * order.
     */
    public Map<String, String> fieldsMap = new LinkedHashMap<>();
    public NoteImageDao noteDataSource;

    public ShareNoteLoader(Context context, Bundle bundle) {
        super(context);
        this.context = context;
        if (bundle != null) {
            url = bundle.getString(URL_KEY);
            // The serialized map is read with an unchecked cast. A missing or null entry leaves
            // fieldsMap empty, which selects GET.
            Map<String, String> fields = (Map<String, String>) bundle.getSerializable(FIELDS_MAP_KEY);
            if (fields != null) {
                fieldsMap.putAll(fields);
            }
        }
        noteDataSource = NoteImageDao.getInstance(context);
    }

    /**
     * The context parameter, not the field, is used to build the exception's message.
     */
    public TShareNoteDataList generateErrorResult(Context context, Exception e, String message) {
        TShareNoteDataList result = new TShareNoteDataList();
        result.setResult(0);
        if (e != null) {
            result.setErrorMsg(ImageLoader2.getErrorMessage(context, e));
        } else {
            result.setErrorMsg(message);
        }
        return result;
    }

    @Override
    public void onStartLoading() {
        forceLoad();
    }

    @Override
    public TShareNoteDataList loadInBackground() {
        TShareNoteDataList result;
        try {
            if (StringUtils3.isEmpty(url)) {
                return generateErrorResult(context, null, context.getString(R.string.exception_url_is_empty));
            }
            String jsonString;
            if (!fieldsMap.isEmpty()) {
                jsonString = HttpHelper.postForm(url, fieldsMap);
            } else {
                jsonString = HttpHelper.fetchString(url);
            }
            // An empty response is reported with the data-get-error string instead of an
            // exception.
            if (StringUtils2.isEmpty(jsonString)) {
                return generateErrorResult(context, null, context.getString(R.string.exception_data_get_error));
            }
            result = JsonParser.getInstance().fromJson(jsonString, TShareNoteDataList.class);
            // A missing data object or list is replaced with an empty one, so a response with no
            // data becomes an empty successful list.
            if (result.getData() == null) {
                result.setData(new TShareNoteList());
            }
            if (result.getData().getList() == null) {
                result.getData().setList(new ArrayList<>());
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = generateErrorResult(context, e, null);
        }
        return result;
    }
}
