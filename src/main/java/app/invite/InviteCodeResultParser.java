/*
 * Turns a raw HTTP body into an InviteCodeResult by reading the JSON "result" field and copying
 * only the fields that belong to that result type. Parsing runs inside SafeRunner.runOrDefault,
 * with a new empty InviteCodeResult as the default value.
 */
package app.invite;

import com.elnoren.mobile.study.home.InviteCodeResult;
import com.elnoren.mobile.study.home.InviteCodeResultData;

import json.gson.GsonProvider;
import app.network.converter.ResponseConverter;
import app.util2.CommonUtils2;
import app.util2.SafeRunner;
import app.util2.ThrowingSupplier;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class InviteCodeResultParser extends ResponseConverter<InviteCodeResult> {

    @Override
    public InviteCodeResult convert(ResponseBody response) throws IOException {
        // The body is read into a string once, before the parsing block.
        final String content = response.string();
        return SafeRunner.runOrDefault(new InviteCodeResult(), new ThrowingSupplier<InviteCodeResult>() {
            @Override
            public InviteCodeResult run() throws Throwable {
                InviteCodeResult res = new InviteCodeResult();

                JSONObject rootObj = new JSONObject(content);
                // optInt gives 0 when "result" is missing, which lands in the default branch.
                int result = rootObj.optInt("result");
                res.setResult(result);
                res.setSysid(rootObj.optString("sysid"));

                switch (result) {
                    // Covers 0 and any value not listed below. It reads errorCode and errorMsg,
                    // and parses the "msg" object, when present and non-blank, as the result data.
                    default:
                        res.setErrorCode(rootObj.optInt("errorCode"));
                        res.setErrorMsg(rootObj.optString("errorMsg"));
                        String userInfo = null;
                        if (rootObj.optJSONObject("msg") != null) {
                            userInfo = rootObj.optJSONObject("msg").toString();
                        }
                        res.setData(CommonUtils2.isNotBlank(userInfo) ? GsonProvider.fromJson(userInfo, InviteCodeResultData.class) : null);
                        break;
                    // Results 1 and 3 carry only a message; 4 carries only data; 2, 5 and 6 carry
                    // both, taken from "msg" and the "data" object.
                    case 1:
                        res.setMsg(rootObj.optString("msg"));
                        break;
                    case 2:
                        res.setMsg(rootObj.optString("msg"));
                        res.setData(GsonProvider.fromJson(rootObj.optJSONObject("data").toString(), InviteCodeResultData.class));
                        break;
                    case 3:
                        res.setMsg(rootObj.optString("msg"));
                        break;
                    case 4:
                        res.setData(GsonProvider.fromJson(rootObj.optJSONObject("data").toString(), InviteCodeResultData.class));
                        break;
                    case 5:
                        res.setMsg(rootObj.optString("msg"));
                        res.setData(GsonProvider.fromJson(rootObj.optJSONObject("data").toString(), InviteCodeResultData.class));
                        break;
                    case 6:
                        res.setMsg(rootObj.optString("msg"));
                        res.setData(GsonProvider.fromJson(rootObj.optJSONObject("data").toString(), InviteCodeResultData.class));
                        break;
                }

                return res;
            }
        });
    }
}
