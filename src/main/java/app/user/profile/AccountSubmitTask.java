/*
 * Runs an account submission as a task. doInBackground turns one AccountInfo2 into name-value
 * pairs, fetches the login URL built from them, and deserializes the reply into TData<LoginInfo>.
 * Failures are not thrown; they come back in the returned TData as a result code plus message.
 * onPreExecute and onPostExecute forward to a single optional listener, which is dropped after the
 * result is delivered, so setListener must be called before execution.
 */
package app.user.profile;

import android.content.Context;

import com.elnoren.mobile.R;
import com.elnoren.download.MyAsyncTask;
import com.fanzhou.to.TData;

import app.api.ApiUrls2;
import app.async.DefaultTaskCallback;
import app.async.TaskCallback;
import app.net.http2.HttpHelper;
import app.net.http2.StringUtils2;
import app.util2.CommonUtils2;
import json.JsonParser;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AccountSubmitTask extends MyAsyncTask<AccountInfo2, Void, TData<LoginInfo>>
{

    public AccountSubmitTask(Context context)
    {
        this.context = context;
    }

    @Override
    public void onPreExecute()
    {
        super.onPreExecute();
        if(listener != null)
            listener.onPreExecute();
    }

    @Override
    public TData<LoginInfo> doInBackground(AccountInfo2... params)
    {
        // Only params[0] is read, so execute must be given at least one AccountInfo2.
        String url = ApiUrls2.userLogin4ThirdUrl(buildRequestParams(params[0]));
        String response = HttpHelper.fetchText(url);
        TData result = new TData();
        if(StringUtils2.isEmpty(response))
        {
            // An empty response is classified by connectivity: -2 with the validate_error_tip
            // string when offline, 0 with a generic retry message otherwise.
            if(!CommonUtils2.isNetworkConnected(context))
            {
                result.setResult(-2);
                result.setErrorMsg(context.getString(R.string.validate_error_tip));
            } else
            {
                result.setResult(0);
                result.setErrorMsg("网络出错了，请稍后重试吧");
            }
        } else
        {
            try
            {
                // TData.class alone loses its type argument to erasure; this ParameterizedType
                // describes TData<LoginInfo> so the parser can fill the generic field with
                // LoginInfo.
                ParameterizedType type = parameterizedType(TData.class, new Type[] {
                    LoginInfo.class
                });
                result = (TData) JsonParser.get().fromJson(response, type);
            }
            catch(Exception e)
            {
                // If fromJson throws, result still points at the fresh TData created above, so the
                // caller sees result 0 and a data-error message.
                result.setResult(0);
                result.setErrorMsg("数据出错");
            }
        }
        return result;
    }

    private List<NameValuePair> buildRequestParams(AccountInfo2 info)
    {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("username", info.getUsername()));
        nameValuePairs.add(new BasicNameValuePair("password", info.getPassword()));
        nameValuePairs.add(new BasicNameValuePair("schoolid", (new StringBuilder()).append(info.getSchoolId()).toString()));
        nameValuePairs.add(new BasicNameValuePair("accounttypeid", (new StringBuilder()).append(info.getAccountTypeId()).toString()));
        // Optional fields are added only when non-empty; username, password, schoolid and
        // accounttypeid are always present, with the ints converted to decimal strings.
        if(!StringUtils2.isEmpty(info.getPhone()))
            nameValuePairs.add(new BasicNameValuePair("phone", info.getPhone()));
        if(!StringUtils2.isEmpty(info.getEmail()))
            nameValuePairs.add(new BasicNameValuePair("email", info.getEmail()));
        if(!StringUtils2.isEmpty(info.getNewPassword()))
            nameValuePairs.add(new BasicNameValuePair("upwd", info.getNewPassword()));
        if(info.getAreaId() != 0)
            nameValuePairs.add(new BasicNameValuePair("areaid", (new StringBuilder()).append(info.getAreaId()).toString()));
        return nameValuePairs;
    }

    @Override
    public void onPostExecute(TData<LoginInfo> result)
    {
        super.onPostExecute(result);
        if(listener != null)
            listener.onPostExecute(result);
        // After the listener is cleared, a second delivery reaches no one and the task no longer
        // holds the callback.
        listener = null;
    }

    public static ParameterizedType parameterizedType(final Class raw, final Type... args)
    {
        return new ParameterizedType() {

            @Override
            public Type[] getActualTypeArguments()
            {
                return args;
            }

            @Override
            public Type getOwnerType()
            {
                return null;
            }

            @Override
            public Type getRawType() {
                return raw;
            }

        };
    }

	public TaskCallback getListener()
	{
		return listener;
	}
	
    public void setListener(DefaultTaskCallback callback)
    {
        listener = callback;
    }

    public static final String TAG = "o";
    public Context context;
    public TaskCallback listener;

}
