package com.elnoren.study.contacts;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.mobile.attachment.model.AttChatGroup;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.notify.bean.SelReceiverInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * What a receiver picker has chosen: people, departments, groups, classes and chat groups, each in
 * its own list, plus the receivers in the order they were picked (getSelDataInfo) for the receiver
 * views. Static persons are fixed members (for example the people of a chat a group is made from);
 * updateData(true) puts them into the person list.
 */
public class SelPersonInfo implements Parcelable {

    public ArrayListObj<ContactPersonInfo> list_person = new ArrayListObj<>(this);
    public ArrayListObj<ContactsDepartmentInfo> list_dept = new ArrayListObj<>(this);
    /** Departments a picker hands back under the true flag, kept apart from list_dept. */
    public ArrayListObj<ContactsDepartmentInfo> list_dept_flagged = new ArrayListObj<>(this);
    public ArrayListObj<Group> list_group = new ArrayListObj<>(this);
    public ArrayListObj<Clazz> list_clazz = new ArrayListObj<>(this);
    public ArrayListObj<AttChatGroup> list_chat_group = new ArrayListObj<>(this);
    public ArrayListObj<ContactPersonInfo> list_person_static = new ArrayListObj<>();
    public SelDataInfo selDataInfo = new SelDataInfo();

    public SelPersonInfo() {
    }

    public SelDataInfo getSelDataInfo() {
        return selDataInfo;
    }

    /** The chosen persons; every picker mode shares this one list. */
    public ArrayList<ContactPersonInfo> getPersonList(int mode) {
        return list_person;
    }

    public void setPersonList(ArrayList<ContactPersonInfo> persons, int mode) {
        list_person.clear();
        addPersonList(persons);
    }

    public void addPersonList(List<ContactPersonInfo> persons, int mode) {
        addPersonList(persons);
    }

    public void addPersonList(List<ContactPersonInfo> persons) {
        if (persons == null) {
            return;
        }
        for (ContactPersonInfo person : persons) {
            if (person != null && indexOf(list_person, person) < 0) {
                list_person.add(person);
            }
        }
        updateData(false);
    }

    /** The chosen persons and the static ones, each person once. */
    public ArrayList<ContactPersonInfo> getList_person_all() {
        ArrayList<ContactPersonInfo> all = new ArrayList<>(list_person);
        for (ContactPersonInfo person : list_person_static) {
            if (indexOf(all, person) < 0) {
                all.add(person);
            }
        }
        return all;
    }

    public void setStaticPersonData(ArrayList<ContactPersonInfo> persons) {
        list_person_static.clear();
        if (persons != null) {
            list_person_static.addAll(persons);
        }
    }

    public ArrayList<ContactsDepartmentInfo> getDepartmentList(boolean flagged) {
        return flagged ? list_dept_flagged : list_dept;
    }

    public void setDepartmentInfoList(ArrayList<ContactsDepartmentInfo> depts, boolean flagged) {
        ArrayListObj<ContactsDepartmentInfo> list = flagged ? list_dept_flagged : list_dept;
        list.clear();
        if (depts != null) {
            list.addAll(depts);
        }
        updateData(false);
    }

    /** Adds a person, department, group, class or chat group to its list and to the receivers. */
    public void addItem(Object item) {
        ArrayListObj list = listFor(item);
        if (list != null && indexOf(list, item) < 0) {
            list.add((Parcelable) item);
        }
        if (list != null) {
            selDataInfo.addItem(new SelReceiverInfo((Parcelable) item));
        }
    }

    public void removeItem(Object item) {
        if (item instanceof SelReceiverInfo) {
            item = ((SelReceiverInfo) item).getObj();
        }
        ArrayListObj list = listFor(item);
        if (list == null) {
            return;
        }
        int i = indexOf(list, item);
        if (i >= 0) {
            list.remove(i);
        }
        if (item instanceof ContactsDepartmentInfo) {
            i = indexOf(list_dept_flagged, item);
            if (i >= 0) {
                list_dept_flagged.remove(i);
            }
        }
        Iterator<SelReceiverInfo> it = selDataInfo.iterator();
        while (it.hasNext()) {
            if (same(it.next().getObj(), item)) {
                it.remove();
            }
        }
    }

    public void removeAllPersonByUid(String uid) {
        Iterator<ContactPersonInfo> it = list_person.iterator();
        while (it.hasNext()) {
            ContactPersonInfo person = it.next();
            if (person != null && TextUtils.equals(uid, person.getUid())) {
                it.remove();
            }
        }
        updateData(false);
    }

    /** Everything chosen: persons, departments, groups, classes and chat groups. */
    public int getSize() {
        return list_person.size() + list_dept.size() + list_dept_flagged.size() + list_group.size()
                + list_clazz.size() + list_chat_group.size();
    }

    /** Drops the choice; static persons stay. */
    public void clear() {
        list_person.clear();
        list_dept.clear();
        list_dept_flagged.clear();
        list_group.clear();
        list_clazz.clear();
        list_chat_group.clear();
        selDataInfo.clear();
    }

    /**
     * Brings the receivers in line with the lists after they were changed directly: receivers no
     * longer in a list go, new list entries are appended. With withStatic the static persons are
     * put into the person list first.
     */
    public void updateData(boolean withStatic) {
        if (withStatic) {
            for (ContactPersonInfo person : list_person_static) {
                if (indexOf(list_person, person) < 0) {
                    list_person.add(person);
                }
            }
        }
        Iterator<SelReceiverInfo> it = selDataInfo.iterator();
        while (it.hasNext()) {
            Object obj = it.next().getObj();
            ArrayListObj list = listFor(obj);
            if (list == null || (indexOf(list, obj) < 0
                    && !(obj instanceof ContactsDepartmentInfo && indexOf(list_dept_flagged, obj) >= 0))) {
                it.remove();
            }
        }
        for (List<? extends Parcelable> list : allLists()) {
            for (Parcelable p : list) {
                if (indexOfReceiver(p) < 0) {
                    selDataInfo.add(new SelReceiverInfo(p));
                }
            }
        }
    }

    private List<ArrayListObj<? extends Parcelable>> allLists() {
        List<ArrayListObj<? extends Parcelable>> lists = new ArrayList<>();
        lists.add(list_person);
        lists.add(list_dept);
        lists.add(list_dept_flagged);
        lists.add(list_group);
        lists.add(list_clazz);
        lists.add(list_chat_group);
        return lists;
    }

    private ArrayListObj listFor(Object item) {
        if (item instanceof ContactPersonInfo) {
            return list_person;
        } else if (item instanceof ContactsDepartmentInfo) {
            return list_dept;
        } else if (item instanceof Clazz) {
            return list_clazz;
        } else if (item instanceof AttChatGroup) {
            return list_chat_group;
        } else if (item instanceof Group) {
            return list_group;
        }
        return null;
    }

    private int indexOfReceiver(Object item) {
        for (int i = 0; i < selDataInfo.size(); i++) {
            if (same(selDataInfo.get(i).getObj(), item)) {
                return i;
            }
        }
        return -1;
    }

    private static int indexOf(List<?> list, Object item) {
        for (int i = 0; i < list.size(); i++) {
            if (same(list.get(i), item)) {
                return i;
            }
        }
        return -1;
    }

    /** Persons match by puid or uid, departments by id, the other kinds by their equals. */
    static boolean same(Object a, Object b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        if (a instanceof ContactPersonInfo && b instanceof ContactPersonInfo) {
            ContactPersonInfo p = (ContactPersonInfo) a, q = (ContactPersonInfo) b;
            if (!TextUtils.isEmpty(p.getPuid()) && !TextUtils.isEmpty(q.getPuid())) {
                return TextUtils.equals(p.getPuid(), q.getPuid());
            }
            return !TextUtils.isEmpty(p.getUid()) && TextUtils.equals(p.getUid(), q.getUid());
        }
        if (a instanceof ContactsDepartmentInfo && b instanceof ContactsDepartmentInfo) {
            String id = ((ContactsDepartmentInfo) a).getId();
            return !TextUtils.isEmpty(id) && TextUtils.equals(id, ((ContactsDepartmentInfo) b).getId());
        }
        return a.getClass() == b.getClass() && a.equals(b);
    }

    /** A list of chosen items of one kind; an item added to an owner's list also joins its receivers. */
    public static class ArrayListObj<T extends Parcelable> extends ArrayList<T> {
        private transient SelPersonInfo owner;

        public ArrayListObj() {
        }

        ArrayListObj(SelPersonInfo owner) {
            this.owner = owner;
        }

        @Override
        public boolean add(T item) {
            boolean added = super.add(item);
            if (owner != null) {
                owner.selDataInfo.addItem(new SelReceiverInfo(item));
            }
            return added;
        }
    }

    protected SelPersonInfo(Parcel in) {
        ClassLoader loader = getClass().getClassLoader();
        in.readList(list_person, loader);
        in.readList(list_dept, loader);
        in.readList(list_dept_flagged, loader);
        in.readList(list_group, loader);
        in.readList(list_clazz, loader);
        in.readList(list_chat_group, loader);
        in.readList(list_person_static, loader);
        updateData(false);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(list_person);
        dest.writeList(list_dept);
        dest.writeList(list_dept_flagged);
        dest.writeList(list_group);
        dest.writeList(list_clazz);
        dest.writeList(list_chat_group);
        dest.writeList(list_person_static);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SelPersonInfo> CREATOR = new Creator<SelPersonInfo>() {
        @Override
        public SelPersonInfo createFromParcel(Parcel in) {
            return new SelPersonInfo(in);
        }

        @Override
        public SelPersonInfo[] newArray(int size) {
            return new SelPersonInfo[size];
        }
    };
}
