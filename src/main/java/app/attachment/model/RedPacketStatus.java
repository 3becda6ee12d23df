package app.attachment.model;

/**
 * Whether the user has opened a red packet, as kept per account.
 */
public class RedPacketStatus {
    private String id;
    private int status;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
