/*
 * Holds a STOMP frame's command, headers and body. CodecFactory's Decoder builds it from text, and
 * its Encoder turns it back into text.
 */
package app.stomp.frame;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A STOMP frame: command, headers and body.
 */
public class StompFrame {
    private final StompCommand command;
    private final List<StompHeader> headers;
    private final String body;

    public StompFrame(StompCommand command, List<StompHeader> headers) {
        this(command, headers, null);
    }

    public StompFrame(StompCommand command, List<StompHeader> headers, String body) {
        this.command = command;
        // A null list becomes an empty one, so the getters never see null. A given list is kept as
        // is, so later changes by its owner show through.
        this.headers = headers != null ? headers : new ArrayList<StompHeader>();
        this.body = body;
    }

    /**
     * A SEND frame with a JSON body to the given destination.
     */
    public StompFrame(String destination, String body) {
        // A fresh mutable list is passed so the destination and content-type headers can be
        // appended after the delegated constructor returns.
        this(StompCommand.SEND, new ArrayList<StompHeader>(), body);
        headers.add(new StompHeader("destination", destination));
        headers.add(new StompHeader("content-type", "application/json;charset=UTF-8"));
    }

    public StompCommand getCommand() {
        return command;
    }

    public List<StompHeader> getHeaders() {
        // Callers get a read-only view, but it still reflects the held list.
        return Collections.unmodifiableList(headers);
    }

    /**
     * The first header of that name, or null.
     */
    public StompHeader getHeader(String name) {
        for (StompHeader header : headers) {
            // Names match exactly, case included. When a name repeats, the first match wins.
            if (header.getName().equals(name)) {
                return header;
            }
        }
        return null;
    }

    public String getDestination() {
        StompHeader header = getHeader("destination");
        return header != null ? header.getValue() : null;
    }

    public String getBody() {
        return body;
    }
}
