/*
 * Pairs a note group with an integer group type. The constructor sets both once, and getters read
 * them.
 */
package app.group.ui;

import com.elnoren.mobile.note.NoteGroup;

public class NoteGroupEntry {
    public NoteGroup group;
    public int groupType;

    public NoteGroupEntry(int type, NoteGroup group) {
        this.groupType = type;
        this.group = group;
    }

    public NoteGroup getGroup() {
        return group;
    }

    public int getGroupType() {
        return groupType;
    }
}
