/*
 * Holds one header name and value exactly as given.
 */
package app.stomp.frame;

/**
 * One "name:value" line of a STOMP frame.
 */
public class StompHeader {
    private final String name;
    private final String value;

    public StompHeader(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        // Joins the raw values without escaping; CodecFactory's Encoder escapes them itself.
        return name + ":" + value;
    }
}
