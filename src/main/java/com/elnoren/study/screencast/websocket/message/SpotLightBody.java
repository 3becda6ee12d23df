/*
 * Builds the spotlight message for the cast screen. It differs from the laser message only in cmd,
 * because it reuses LaserBody's offset type and its JSON writer, so the fields match.
 */
package com.elnoren.study.screencast.websocket.message;

import com.google.gson.JsonObject;

/**
 * Spotlight on the cast PPT: start, move by an offset, end.
 */
public class SpotLightBody extends WSBody<LaserBody.Offset> {

    public enum SpotType {
        START("start"), MOVE("move"), END("end");
        public final String value;

        SpotType(String value) {
            this.value = value;
        }
    }

    public SpotLightBody(SpotType type) {
        this.cmd = SPOT_LIGHT;
        this.type = type.value;
    }

    public SpotLightBody(SpotType type, double x, double y) {
        this(type);
        this.content = new LaserBody.Offset(x, y);
    }

    @Override
    public JsonObject json() {
        return LaserBody.bodyJson(this);
    }
}
