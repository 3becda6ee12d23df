/*
 * Holds a sort key together with a group and its folder, exposed through public fields and plain
 * accessors. Entries order themselves by ascending sort key, so a list of them can be sorted with
 * their natural ordering.
 */
package app.note.detail2;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.widget.GroupFolder;

public class GroupFolderEntry implements Comparable<GroupFolderEntry> {
    public int sortKey;
    public Group group;
    public GroupFolder folder;

    public GroupFolderEntry() {
    }

    public void setSortKey(int sortKey) {
        this.sortKey = sortKey;
    }

    public GroupFolder getFolder() {
        return folder;
    }

    public Integer getSortKey() {
        return sortKey;
    }

    public GroupFolderEntry(int sortKey, Group group, GroupFolder folder) {
        this.sortKey = sortKey;
        this.group = group;
        this.folder = folder;
    }

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    public void setFolder(GroupFolder folder) {
        this.folder = folder;
    }

    /**
     * Compares the boxed keys, so an entry with key 2 sorts before one with key 5, and equal keys
     * give 0.
     */
    @Override
    public int compareTo(GroupFolderEntry entry) {
        return this.getSortKey().compareTo(entry.getSortKey());
    }
}
