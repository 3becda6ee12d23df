/*
 * Turns a mission-library JSON string into a Result that carries MissionLibListData, with status 1
 * only when the payload's own result field is 1.
 */
package api.response;

import com.elnoren.mobile.course.bean.MissionLibListData;
import com.fanzhou.loader.Result;

import json.gson.GsonProvider;
import app.net.http2.StringUtils3;

public class MissionLibParser {

    public Result parse(String json) {
        Result result = new Result();
        result.setRawData(json);
        // Status starts at 0, so each early return below reports failure with no data.
        result.setStatus(0);
        if (StringUtils3.isEmpty(json)) {
            return result;
        }
        MissionLibListData information;
        try {
            information = GsonProvider.fromJson(json, MissionLibListData.class);
        } catch (RuntimeException e) {
            return result;
        }
        if (information == null) {
            return result;
        }
        if (information.getResult() == 1) {
            result.setData(information);
            result.setStatus(1);
        } else {
            String msg = information.getMsg();
            result.setStatus(0);
            // A blank msg is replaced by a fixed fallback text.
            result.setMessage(StringUtils3.isBlank(msg) ? "数据出错了。。。" : msg);
        }
        return result;
    }
}
