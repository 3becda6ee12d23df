package app.contacts.select;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.elnoren.study.contacts.ContactPersonGroup;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.R;
import com.elnoren.study.contacts.widget.DeptItemView;
import com.elnoren.study.contacts.widget.PersonItemView;

import java.util.ArrayList;
import java.util.List;

import contact.repository.AttentionManager;

/**
 * Adapter of ContactsPersonList: an optional header group with the departments of the current level
 * (dept rows with swipe buttons: chat, team chat, edit, delete), then the person groups by first
 * letter. In choice mode persons (and departments, unless only persons may be chosen) carry a check
 * box; checking keeps the selected lists passed in by the screen and tells the DataChangeListener.
 */
public class BasePersonAdapter extends BaseExpandableListAdapter
        implements PersonItemView.OnCheckListener {

    /** What the screen does with rows of this adapter. */
    public interface PersonActionListener {
        void onOpenDept(ContactsDepartmentInfo dept);

        void onChatWithDept(ContactsDepartmentInfo dept);

        void onEditDept(ContactsDepartmentInfo dept);

        void onTeamChat(ContactsDepartmentInfo dept);

        void onPersonDelete(ContactPersonInfo person);

        void onDeptDelete(ContactsDepartmentInfo dept);

        void onDeptItemClick(DeptItemView itemView);

        void onPersonSelected(ContactPersonInfo person);

        void onPersonCheck(ContactPersonInfo person, boolean selected);

        void onValidateFriend(ContactPersonInfo person, boolean isFriend);

        /** The picker's confirm: hand the selection back. */
        void onConfirm();

        /** A person without the app was tapped: offer to invite them. */
        void onInvitePerson(ContactPersonInfo person);

        /** The selection changed in the adapter (check box, select all, clear); refresh is true for a new data set. */
        default void notifyListChanged(boolean refresh) {
        }
    }

    public interface DataChangeListener {
        void onDataChanged(List<ContactPersonInfo> selected);
    }

    protected Context context;
    protected List<ContactPersonGroup> groups = new ArrayList<>();
    protected List<ContactsDepartmentInfo> deptList = new ArrayList<>();
    protected List<ContactPersonInfo> selectedPersons = new ArrayList<>();
    protected List<ContactsDepartmentInfo> selectedDepts = new ArrayList<>();
    /** Creators of the current (custom) department; shown first in their letter group. */
    protected List<ContactPersonInfo> creators = new ArrayList<>();
    protected AttentionManager dataHelper;
    protected PersonActionListener personActionListener;
    protected DataChangeListener dataChangeListener;
    protected boolean selectable;
    protected boolean onlyChoicePerson;
    protected int sourceType;
    protected int viewType;
    protected int teamCode;
    protected int displayMode;

    public BasePersonAdapter(Context context) {
        this.context = context;
    }

    public void setGroups(List<ContactPersonGroup> groups) {
        this.groups = groups;
    }

    public void setDataChangeListener(DataChangeListener listener) {
        this.dataChangeListener = listener;
    }

    public void setPersonActionListener(PersonActionListener listener) {
        this.personActionListener = listener;
    }

    public void setDataHelper(AttentionManager helper) {
        this.dataHelper = helper;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setOnlyChoicePerson(boolean onlyChoicePerson) {
        this.onlyChoicePerson = onlyChoicePerson;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public void setTeamCode(int teamCode) {
        this.teamCode = teamCode;
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    public void setSelectedPersons(List<ContactPersonInfo> persons) {
        this.selectedPersons = persons == null ? new ArrayList<ContactPersonInfo>() : persons;
    }

    public void setSelectedDepts(List<ContactsDepartmentInfo> depts) {
        this.selectedDepts = depts == null ? new ArrayList<ContactsDepartmentInfo>() : depts;
    }

    public List<ContactsDepartmentInfo> getDeptList() {
        return deptList;
    }

    public void setDeptList(List<ContactsDepartmentInfo> depts) {
        this.deptList = depts == null ? new ArrayList<ContactsDepartmentInfo>() : depts;
        notifyDataSetChanged();
    }

    public void addCreator(ContactPersonInfo person) {
        for (ContactPersonInfo p : creators) {
            if (TextUtils.equals(p.getUid(), person.getUid())) {
                return;
            }
        }
        creators.add(person);
    }

    public boolean headerVisible = true;

    /** Number of header groups before the letter groups (1 when departments are shown). */
    public int getHeaderCount() {
        return !headerVisible || deptList.isEmpty() ? 0 : 1;
    }

    /** Shows or hides the department header group (a host that lists its own units hides it). */
    public void setHeaderVisible(boolean visible) {
        headerVisible = visible;
        notifyDataSetChanged();
    }

    public void clearSelection() {
        selectedPersons.clear();
        selectedDepts.clear();
        notifyDataSetChanged();
        fireDataChanged();
    }

    /** Selects every person of the list (and the departments unless only persons may be chosen). */
    public void selectAll() {
        for (ContactPersonGroup group : groups) {
            for (ContactPersonInfo p : group.getPersonList()) {
                if (indexOf(p) < 0) {
                    selectedPersons.add(p);
                }
            }
        }
        if (!onlyChoicePerson) {
            for (ContactsDepartmentInfo d : deptList) {
                if (deptIndexOf(d) < 0) {
                    selectedDepts.add(d);
                }
            }
        }
        notifyDataSetChanged();
        fireDataChanged();
    }

    protected void fireDataChanged() {
        if (dataChangeListener != null) {
            dataChangeListener.onDataChanged(selectedPersons);
        }
    }

    protected int indexOf(ContactPersonInfo person) {
        for (int i = 0; i < selectedPersons.size(); i++) {
            ContactPersonInfo p = selectedPersons.get(i);
            if (p == person || (!TextUtils.isEmpty(p.getUid()) && TextUtils.equals(p.getUid(), person.getUid()))) {
                return i;
            }
        }
        return -1;
    }

    protected int deptIndexOf(ContactsDepartmentInfo dept) {
        for (int i = 0; i < selectedDepts.size(); i++) {
            if (TextUtils.equals(selectedDepts.get(i).getId(), dept.getId())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onCheckChanged(PersonItemView view, ContactPersonInfo person, boolean checked) {
        int index = indexOf(person);
        if (checked && index < 0) {
            selectedPersons.add(person);
        } else if (!checked && index >= 0) {
            selectedPersons.remove(index);
        }
        if (personActionListener != null) {
            personActionListener.onPersonCheck(person, checked);
            personActionListener.notifyListChanged(false);
        }
        fireDataChanged();
    }

    @Override
    public int getGroupCount() {
        return getHeaderCount() + groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if (groupPosition < getHeaderCount()) {
            return deptList.size();
        }
        return groups.get(groupPosition - getHeaderCount()).getPersonList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupPosition < getHeaderCount() ? deptList : groups.get(groupPosition - getHeaderCount());
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if (groupPosition < getHeaderCount()) {
            return deptList.get(childPosition);
        }
        return groups.get(groupPosition - getHeaderCount()).getPersonList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public int getChildTypeCount() {
        return 2;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        return groupPosition < getHeaderCount() ? 0 : 1;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        if (groupPosition < getHeaderCount()) {
            // The department header has no title row.
            view.setText("");
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1));
            return view;
        }
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        view.setPadding(30, 6, 30, 6);
        view.setBackgroundColor(Color.parseColor("#F5F6F8"));
        view.setText(groups.get(groupPosition - getHeaderCount()).getHeadPinyin());
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        Object child = getChild(groupPosition, childPosition);
        if (child instanceof ContactsDepartmentInfo) {
            return createDeptView((ContactsDepartmentInfo) child, convertView);
        }
        return createView((ContactPersonInfo) child, convertView);
    }

    /** A person row: check box in choice mode, checked when the person is among the selected. */
    public View createView(final ContactPersonInfo person, View convertView) {
        PersonItemView view = convertView instanceof PersonItemView ? (PersonItemView) convertView
                : (PersonItemView) LayoutInflater.from(context).inflate(R.layout.item_contacts_person, null);
        view.bindPerson(person, selectable, indexOf(person) >= 0);
        view.setOnCheckListener(this);
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (personActionListener != null && person.isCanDel()) {
                    personActionListener.onPersonDelete(person);
                    return true;
                }
                return false;
            }
        });
        return view;
    }

    /**
     * A department row: a tap checks it (when checkable) or opens the department (the row's own onClick); swipe
     * buttons chat / team chat / edit / delete report to the listener.
     */
    public View createDeptView(final ContactsDepartmentInfo dept, View convertView) {
        final DeptItemView view = convertView instanceof DeptItemView ? (DeptItemView) convertView
                : (DeptItemView) LayoutInflater.from(context).inflate(R.layout.item_contacts_dept_team, null);
        boolean checkable = selectable && !onlyChoicePerson;
        view.bindDepartment(dept, checkable);
        view.checkBox.setVisibility(checkable ? View.VISIBLE : View.GONE);
        view.setCheckState(deptIndexOf(dept) >= 0);
        view.setRightButtons(dept.isCanDel() && !selectable, dept.isCanDel() && !selectable, !selectable);
        view.itemContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (personActionListener == null) {
                    return;
                }
                if (view.checkBox.getVisibility() == View.VISIBLE) {
                    personActionListener.onDeptItemClick(view);
                } else {
                    view.onClick(v);
                }
            }
        });
        setDeptButton(view.chatGroupButton, 1, dept);
        setDeptButton(view.groupButton, 2, dept);
        setDeptButton(view.editButton, 3, dept);
        setDeptButton(view.deleteButton, 4, dept);
        return view;
    }

    private void setDeptButton(View button, final int action, final ContactsDepartmentInfo dept) {
        if (button == null) {
            return;
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (personActionListener == null) {
                    return;
                }
                switch (action) {
                    case 1:
                        personActionListener.onChatWithDept(dept);
                        break;
                    case 2:
                        personActionListener.onTeamChat(dept);
                        break;
                    case 3:
                        personActionListener.onEditDept(dept);
                        break;
                    default:
                        personActionListener.onDeptDelete(dept);
                        break;
                }
            }
        });
    }
}
