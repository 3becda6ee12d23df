/*
 * Checks an invitation code against the server off the main thread and turns the reply into a
 * TMsgNew for a TaskCallback. onPreExecute and onPostExecute pass through to the listener.
 * doInBackground builds the query from its String arguments, fetches the reply and branches on its
 * integer "result" field. When result is 2 and a homeConfig object is present, it also caches that
 * config in the "inviteUnit" SharedPreferences and moves the active flag in the cached unit list.
 * The listener is dropped once the result has been delivered.
 */
package app.user.profile;

import android.content.Context;
import android.content.SharedPreferences;

import com.elnoren.mobile.R;
import com.elnoren.mobile.login.ValidInvitationCodeResult;
import com.elnoren.mobile.resource.InviteUnit;
import com.elnoren.download.MyAsyncTask;
import com.fanzhou.to.TMsgNew;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.api.ApiUrls2;
import app.async.DefaultTaskCallback;
import app.async.TaskCallback;
import app.lifecycle.AppInfo2;
import app.net.http2.HttpHelper;
import app.net.http2.StringUtils2;
import app.net.http2.StringUtils3;
import app.util2.CommonUtils2;
import json.JsonParser;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class InviteCodeTask extends MyAsyncTask<String, Void, TMsgNew<ValidInvitationCodeResult>>
{

    @Override
    public void onPreExecute()
    {
        super.onPreExecute();
        if(listener != null)
            listener.onPreExecute();
    }

    @Override
    public TMsgNew<ValidInvitationCodeResult> doInBackground(String... params)
    {
        // params[0] is the code and must be present. params[1] is parsed outside the try, so it
        // must be an integer string: "42" adds loginId, while "0" or "-1" leaves it out.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("invitecode", params[0]));
        if(params.length > 1 && Integer.parseInt(params[1]) > 0)
            nameValuePairs.add(new BasicNameValuePair("loginId", params[1]));
        // Optional third and fourth arguments are sent only when they are non-empty.
        if(params.length > 2 && !StringUtils3.isEmpty(params[2]))
            nameValuePairs.add(new BasicNameValuePair("completeValue", params[2]));
        if (params.length > 3 && !StringUtils3.isEmpty(params[3])) {
            nameValuePairs.add(new BasicNameValuePair("mustBindHome", params[3]));
        }
        nameValuePairs.add(new BasicNameValuePair("version", AppInfo2.version));
        String response = HttpHelper.fetchTextOrNull(true, ApiUrls2.verifyInviteCodeUrl(nameValuePairs), true);
        TMsgNew<ValidInvitationCodeResult> msg = new TMsgNew();
        // A null or empty reply becomes result 0, and the error text depends on whether the device
        // reports a network connection.
        if(StringUtils2.isEmpty(response)) {
            msg.setResult(0);
            if(!CommonUtils2.isNetworkConnected(context))
                msg.setErrorMsg(context.getString(R.string.message_no_network));
            else
                msg.setErrorMsg("网络出错了，请稍后重试吧");
        } else
        {
            try
            {
                JSONObject root = new JSONObject(response);
                // optInt yields 0 when "result" is missing or not numeric, so such replies fall
                // through to the final error branch.
                int result = root.optInt("result");
                msg.setResult(result);
                if(result == 1)
                {
                    msg.setMsgOK(root.optString("msg"));
                } else
                {
                    if(result == 2)
                    {
                        msg.setMsgOK(root.optString("msg"));
                        JSONObject dataObject = root.optJSONObject("data");
                        if(dataObject != null)
                        {
                            JSONObject homeConfigObject = dataObject.optJSONObject("homeConfig");
                            if(homeConfigObject != null)
                            {
                                // The parsed unit is used only for its dwcode when matching
                                // against the cached list below; the raw JSON is what gets stored.
                                InviteUnit inviteUnit = JsonParser.get().fromJson(homeConfigObject.toString(), InviteUnit.class);
                                SharedPreferences sp = context.getSharedPreferences("inviteUnit", 0);
                                String json = homeConfigObject.toString();
                                msg.setInviteUnitJson(json);
                                sp.edit().putString("json", json).commit();
                                String listJson = null;
                                try
                                {
                                    // Move the active flag in the cached unit list to the invited unit
                                    if(!StringUtils3.isBlank(listJson = sp.getString("list", null)))
                                    {
                                        // A failure here or in the loop is caught below and only
                                        // printed, so the message is still returned and the "json"
                                        // entry stays written.
                                        ArrayList<InviteUnit> inviteUnits = (ArrayList<InviteUnit>) JsonParser.get().fromJson(listJson, (new TypeToken<ArrayList<InviteUnit>>() {
                                        }).getType());
                                        InviteUnit activeUnit = null;
                                        InviteUnit targetUnit = null;
                                        // The loop stops once both units are found. Example: with
                                        // list [A active, B, C] and an invited dwcode of C, A is
                                        // set to 0 and C to 1. If C was already active, it is set
                                        // to 0 and then to 1, so it stays active. With no match,
                                        // the old unit is cleared and no unit is left active.
                                        for(Iterator<InviteUnit> iterator = inviteUnits.iterator(); iterator.hasNext();)
                                        {
                                            InviteUnit unit = iterator.next();
                                            if(unit.getIsActive() == 1)
                                                activeUnit = unit;
                                            if(StringUtils3.isEqual(unit.getDwcode(), inviteUnit.getDwcode()))
                                                targetUnit = unit;
                                            if(activeUnit != null && targetUnit != null)
                                                break;
                                        }
                                        if(activeUnit != null)
                                            activeUnit.setIsActive(0);
                                        if(targetUnit != null)
                                            targetUnit.setIsActive(1);
                                        // The whole list is written back, so the flag change
                                        // persists for later reads of "list".
                                        sp.edit().putString("list", (new Gson()).toJson(inviteUnits)).commit();
                                    }
                                }
                                catch(Exception ex)
                                {
                                    ex.printStackTrace();
                                }
                                // Result 2 returns here only when homeConfig exists; otherwise it
                                // reaches the same return at the end with just msgOK set.
                                return msg;
                            }
                        }
                    } else
                    if(result == 3)
                    {
                        msg.setMsgOK(root.optString("msg"));
                    } else
                    if(result == 4)
                    {
                        // For result 4 only the "data" string is parsed into the result object; no
                        // msgOK is set.
                        msg.setMsg(JsonParser.get().fromJson(root.optString("data"), ValidInvitationCodeResult.class));
                    } else
                    if(result == 5)
                    {
                        msg.setMsgOK(root.optString("msg"));
                        msg.setMsg(JsonParser.get().fromJson(root.optString("data"), ValidInvitationCodeResult.class));
                    } else
                    if(result == 6)
                    {
                        msg.setMsgOK(root.optString("msg"));
                        msg.setMsg(JsonParser.get().fromJson(root.optString("data"), ValidInvitationCodeResult.class));
                    } else
                    {
                        // Any other value, including the 0 from a missing field, carries the
                        // server's error code and error text, plus "msg" parsed as the result
                        // object.
                        msg.setErrorCode(root.optString("errorCode"));
                        msg.setErrorMsg(root.optString("errorMsg"));
                        msg.setMsg(JsonParser.get().fromJson(root.optString("msg"), ValidInvitationCodeResult.class));
                    }
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
                // Any exception during parsing resets the result to 0 and replaces the error text,
                // although fields set earlier in the branch remain.
                msg.setResult(0);
                msg.setErrorMsg("解析异常");
            }
        }
        return msg;
    }

    @Override
    public void onPostExecute(TMsgNew<ValidInvitationCodeResult> result)
    {
        super.onPostExecute(result);
        if(listener != null)
            listener.onPostExecute(result);
        // Clearing the listener means a second delivery reaches nobody unless setListener is
        // called again.
        listener = null;
    }

    /**
     * Builds a ParameterizedType from a raw class and its type arguments, for deserializing
     * generic types; the owner is always null and args is returned as passed.
     */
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

    /**
     * Accepts only a DefaultTaskCallback, while the field and getter use the wider TaskCallback
     * type.
     */
    public void setListener(DefaultTaskCallback callback)
    {
        listener = callback;
    }

    public InviteCodeTask(Context context)
    {
        // Keeps the application context, which serves string lookups, preferences and connectivity
        // checks after the caller goes away.
        this.context = context.getApplicationContext();
    }

    public static final String TAG = "h";
    public Context context;
    public TaskCallback listener;

}
