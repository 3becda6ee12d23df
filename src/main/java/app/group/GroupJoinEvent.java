package app.group;

/** A group was joined (status 1) or a join request was answered; id is the group or message id. */
public class GroupJoinEvent {

    public String id;
    public int status;

    public GroupJoinEvent(String id, int status) {
        this.id = id;
        this.status = status;
    }
}
