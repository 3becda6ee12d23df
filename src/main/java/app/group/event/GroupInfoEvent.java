package app.group.event;

/** The group's "show company" setting has changed; the topic list shows or hides the unit. */
public class GroupInfoEvent {

    public int showCompanyValue;

    public GroupInfoEvent(int showCompanyValue) {
        this.showCompanyValue = showCompanyValue;
    }
}
