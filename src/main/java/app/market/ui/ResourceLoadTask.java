/*
 * Fetches text from the URL given as the first parameter, parses it into a list of Resource with a
 * page count, and reports a TData whose result is 1 on success or 0 with an error message. The
 * pre- and post-execute hooks forward to an optional TaskCallback, which must be set before
 * execute for both hooks to reach it.
 */
package app.market.ui;

import android.content.Context;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.download.MyAsyncTask;
import com.fanzhou.to.TData;
import com.fanzhou.to.TList;

import app.async.TaskCallback;
import app.course.list.ResourceParser;
import app.net.http2.HttpHelper;
import app.net.http2.StringUtils3;
import app.util2.CommonUtils2;

import java.util.ArrayList;

import org.json.JSONObject;

public class ResourceLoadTask extends MyAsyncTask<String, Void, TData<TList<Resource>>>{

    public Context context;
    /**
     * Optional listener; it is cleared after one post-execute delivery.
     */
    public TaskCallback callback;
    
    public ResourceLoadTask(Context context) {
        this.context = context;
    }
    @Override
    public void onPreExecute() {
        if (callback != null) {
            callback.onPreExecute();
        }
    }

    @Override
    public TData<TList<Resource>> doInBackground(String... params) {
        // Needs at least one parameter; calling with none throws ArrayIndexOutOfBoundsException.
        String json = HttpHelper.fetchText(params[0]);
        TData<TList<Resource>> result = new TData<TList<Resource>>();

        if (StringUtils3.isEmpty(json)) {
            // An empty reply gets a different message depending on whether the device is offline
            // or connected.
            if (!CommonUtils2.isNetworkConnected(context)) {
                result.setResult(0);
                result.setErrorMsg(context.getString(R.string.validate_error_tip));
            } else {
                result.setResult(0);
                result.setErrorMsg("网络出错了，请稍后重试吧");
            }
        } else {
            // Non-empty text counts as success only if it parses as JSON.
            TList<Resource> resources = parseResources(json);
            if (resources == null) {
                result.setResult(0);
                result.setErrorMsg("网络出错了，请稍后重试吧");
            } else {
                result.setResult(1);
                result.setData(resources);
            }
        }

        return result;
    }
    
    /**
     * Returns null if the text cannot be parsed.
     */
    private TList<Resource> parseResources(String json){
        TList<Resource> list = new TList<Resource>();
        ArrayList<Resource> resources = new ArrayList<Resource>();
        int totalPage = 0;
        try{
            JSONObject obj = new JSONObject(json);
            // A missing totalPage gives 0.
            totalPage = obj.optInt("totalPage");
            ResourceParser.addResources(resources, obj.optJSONArray("channelList"));
        }catch(Exception e){
            e.printStackTrace();
            // Any exception, including one from ResourceParser, yields null, which the caller
            // reports as a failure.
            return null;
        }
        
        list.setList(resources);
        list.setPageCount(totalPage);
        return list;
    }

    @Override
    public void onPostExecute(TData<TList<Resource>> result) {
        super.onPostExecute(result);

        if (callback != null) {
            callback.onPostExecute(result);
        }
        // Cleared so that reusing the task requires calling setCallback again.
        callback = null;
    }
    
    @Override
    public void setCallback(TaskCallback callback) {
        this.callback = callback;
    }
}
