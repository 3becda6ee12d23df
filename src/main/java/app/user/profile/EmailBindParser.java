/*
 * Passes the given string to HttpHelper.fetchTextSafe and copies result and errorMsg from the
 * returned JSON into a BindResult. Missing keys give 0 and an empty string, and any exception
 * gives a network-failure message.
 */
package app.user.profile;

import app.model.BindResult;
import app.net.http2.HttpHelper;

import org.json.JSONObject;

public class EmailBindParser {
    public static BindResult parseBindEmailResponse(String json) {
        BindResult result = new BindResult();
        try {
            String responseStr = HttpHelper.fetchTextSafe(json, true);
            JSONObject jsonObject = new JSONObject(responseStr);
            result.setResult(jsonObject.optInt("result"));
            result.setErrorMsg(jsonObject.optString("errorMsg"));
        } catch (Exception e) {
            e.printStackTrace();
            result.setErrorMsg("网络异常，邮箱绑定失败");
        }
        return result;
    }

}
