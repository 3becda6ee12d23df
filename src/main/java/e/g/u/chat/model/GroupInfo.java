/*
 * Reads group flags from a JSON object stored in an EMGroup's description. loadFromGroup fills the
 * id and parses the JSON, and every query method then reads one key from it. Each query checks for
 * a null extJson first, so reading before loading, or after a failed parse, gives false, null or a
 * fallback instead of throwing.
 */
package e.g.u.chat.model;

import android.text.TextUtils;

import com.hyphenate.chat.EMGroup;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群信息
 */
public class GroupInfo {

    public String groupId;
    public JSONObject extJson;

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public JSONObject getExtJson() {
        return extJson;
    }

    public String getGroupId() {
        return groupId;
    }

    /**
     * 获取群类型
     *
     * @return 返回群类型标识
     */
    public String getGroupType() {
        // The null fallback means a missing groupType key gives null, the same as having no JSON.
        if (extJson == null) {
            return null;
        }
        return extJson.optString("groupType", null);
    }


    /**
     * With no JSON the current time is returned. With JSON but no atime key, optLong gives 0, so
     * callers may see either.
     */
    public long getActiveTime() {
        if (extJson == null) {
            return System.currentTimeMillis();
        }
        return extJson.optLong("atime");
    }

    /**
     * 判断当前组是否为103类型
     *
     * @return 是：true 否：false
     */
    public boolean isType103Group() {
        if (extJson == null) {
            return false;
        }
        // The empty fallback keeps a missing key from matching, so only the exact string 103
        // returns true.
        String type = extJson.optString("groupType", "");
        return "103".equals(type);
    }

    /**
     * 判断当前组是否为101类型
     *
     * @return 是：true 否：false
     */
    public boolean isType101Group() {
        if (extJson == null) {
            return false;
        }
        String type = extJson.optString("groupType", "");
        return "101".equals(type);
    }

    /*
     * 是否需要验证
     * 入群是否需要管理员验证 0:不需要 1:需要
     */
    public boolean isVerifyRequired() {
        if (extJson == null) {
            return false;
        }
        // optInt gives 0 for a missing key, so only a stored 1 counts as needing verification.
        int ret = extJson.optInt("needVerify");
        return ret == 1;
    }


    /*
     * 是否105类型群组
     */
    public boolean isType105Group() {
        if (extJson == null) {
            return false;
        }
        String type = extJson.optString("groupType", "");
        return "105".equals(type);
    }

    /**
     * 是否显示二维码
     */
    public boolean isQrCodeShown() {
        if (extJson == null) {
            return false;
        }
        int ret = extJson.optInt("showQRCode");
        return ret == 1;
    }

    /**
     * 判断当前的会话组是否为课程聊天组
     */
    public boolean isCourseGroupStrict() {
        // Gives the same answer as isType103Group, since it returns true only for that type.
        if (extJson == null) {
            return false;
        }
        if (isType103Group()) {
            return true;
        }
        return false;
    }

    public boolean isSilent() {
        if (extJson == null) {
            return false;
        }
        int ret = extJson.optInt("silent");
        return ret == 1;
    }

    public boolean isStudentFeedbackOn() {
        if (extJson == null) {
            return false;
        }
        int ret = extJson.optInt("stuFeedback");
        return ret == 1;
    }

    public void setExtJson(JSONObject extJson) {
        this.extJson = extJson;
    }

    /**
     * The group id is set even when parsing fails. A blank description or bad JSON leaves extJson
     * unchanged, which is null on a fresh object, and the JSON error is only printed.
     */
    public void loadFromGroup(EMGroup group) {
        String extFieldStr = group.getDescription();
        setGroupId(group.getGroupId());
        if (!TextUtils.isEmpty(extFieldStr)) {
            try {
                extJson = new JSONObject(extFieldStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Gives null when there is no JSON but an empty string when the aid key is missing, because
     * optString falls back to empty.
     */
    public String getAid() {
        if (extJson == null) {
            return null;
        }
        return extJson.optString("aid");
    }
}
