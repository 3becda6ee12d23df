package app.stomp.frame;

/**
 * The STOMP 1.1 commands; HEARTBEAT stands for the bare end-of-line a peer sends to keep the link alive.
 */
public enum StompCommand {
    CONNECT("CONNECT"),
    CONNECTED("CONNECTED"),
    SEND("SEND"),
    SUBSCRIBE("SUBSCRIBE"),
    UNSUBSCRIBE("UNSUBSCRIBE"),
    MESSAGE("MESSAGE"),
    RECEIPT("RECEIPT"),
    ERROR("ERROR"),
    DISCONNECT("DISCONNECT"),
    HEARTBEAT("\n");

    private final String value;

    StompCommand(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static StompCommand of(String value) {
        for (StompCommand command : values()) {
            if (command.value.equals(value)) {
                return command;
            }
        }
        return null;
    }
}
