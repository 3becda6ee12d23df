package com.elnoren.study.screencast.websocket.message;

/**
 * A message for the screen: the topic it goes to and the body the screen acts on.
 */
public class WSMessage<T> {
    private final String destination;
    private final T payload;

    public WSMessage(String destination, T payload) {
        this.destination = destination;
        this.payload = payload;
    }

    public static <T> WSMessage<T> create(String destination, T payload) {
        return new WSMessage<>(destination, payload);
    }

    public String getDestination() {
        return destination;
    }

    public T getPayload() {
        return payload;
    }
}
