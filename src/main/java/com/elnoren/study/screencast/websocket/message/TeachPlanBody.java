/*
 * Builds the teaching-plan command sent over the socket. cmd is always the teachPlan tag, and
 * json() produces an object holding cmd and the Gson tree of the tab data.
 */
package com.elnoren.study.screencast.websocket.message;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.Serializable;

public class TeachPlanBody extends WSBody {
    /**
     * Hides WSBody's content field; json() and these constructors use this one.
     */
    public TeachPlanData content;

    /**
     * Sets only cmd, so type and content stay null and json() emits content as JSON null.
     */
    public TeachPlanBody(TeachPlanType type) {
        this.cmd = TEACH_PLAN_CHANGE_TAG;
    }

    public TeachPlanBody(TeachPlanType type, TeachPlanData content){
        this.cmd = TEACH_PLAN_CHANGE_TAG;
        this.type = type.value;
        this.content = content;
    }

    @Override
    public JsonObject json() {
        JsonObject json = new JsonObject();
        json.addProperty("cmd", this.cmd);
        Gson parser = new Gson();
        // Example: TeachPlanData(2, "p1", "x") gives
        // {"cmd":"teachPlan","content":{"tabPosition":2,"teachPlanId":"p1","type":"x"}}. The type
        // set from TeachPlanType is not written here.
        json.add("content", parser.toJsonTree(this.content));
        return json;
    }

    public enum TeachPlanType {
        CHANGE_TAB("changeTab");
        public String value;

        TeachPlanType(String value) {
            this.value = value;
        }
    }

    public static class TeachPlanData implements Serializable{
        public int tabPosition;
        public String teachPlanId;
        public String type;

        public TeachPlanData(int tabPosition, String id, String type) {
            this.tabPosition = tabPosition;
            this.teachPlanId = id;
            this.type = type;
        }
    }

}
