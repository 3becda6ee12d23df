/*
 * Sends one request to the URL given as the first execute argument and discards the response. If
 * setParams was called with a non-null list beforehand, the request is a form POST; otherwise the
 * text at the URL is fetched. Nothing is sent when the URL is missing or empty, or when no network
 * is available.
 */
package app.course.list;

import android.content.Context;

import com.elnoren.download.MyAsyncTask;

import java.util.List;

import org.apache.http.NameValuePair;

import app.net.http2.HttpHelper;
import app.net.http2.StringUtils3;
import app.util2.CommonUtils2;

public class ParamPostTask extends MyAsyncTask<String, Void, Void> {
    private List<NameValuePair> params;
    private Context context;

    public ParamPostTask(Context context){
        this.context = context;
    }

    @Override
    public Void doInBackground(String... paramss) {
        String action = paramss != null && paramss.length > 0 ? paramss[0] : "";
        if(StringUtils3.isEmpty(action)) return null;
        if(CommonUtils2.isNetworkAvailable(context)){
            if(this.params != null){
                HttpHelper.postFormWithOptions(action, this.params, false, true );
            } else {
                HttpHelper.fetchText(action);
            }
        }
        return null;
    }


    public void setParams(List<NameValuePair> params) {
        this.params = params;
    }
}
