/*
 * Builds the laser-pointer message for the cast screen and writes it as JSON with cmd, type and an
 * optional content object. A start or end carries no content; a move carries an x and y offset.
 */
package com.elnoren.study.screencast.websocket.message;

import com.google.gson.JsonObject;

/**
 * Laser pointer on the cast PPT: start, move by an offset, end.
 */
public class LaserBody extends WSBody<LaserBody.Offset> {

    public enum LaserType {
        START("start"), MOVE("move"), END("end");
        public final String value;

        LaserType(String value) {
            this.value = value;
        }
    }

    public static class Offset implements java.io.Serializable {
        public double x;
        public double y;

        public Offset(double x, double y) {
            this.x = x;
            this.y = y;
        }
    }

    public LaserBody(LaserType type) {
        this.cmd = LASER_PAINTER;
        this.type = type.value;
    }

    public LaserBody(LaserType type, double x, double y) {
        this(type);
        this.content = new Offset(x, y);
    }

    @Override
    public JsonObject json() {
        return bodyJson(this);
    }

    /**
     * SpotLightBody uses this too, so both messages have the same shape. Content is left out when
     * no offset was given, as with the one-argument constructor.
     */
    static JsonObject bodyJson(WSBody<Offset> body) {
        JsonObject json = new JsonObject();
        json.addProperty("cmd", body.cmd);
        json.addProperty("type", body.type);
        if (body.content != null) {
            JsonObject content = new JsonObject();
            content.addProperty("x", body.content.x);
            content.addProperty("y", body.content.y);
            json.add("content", content);
        }
        return json;
    }
}
