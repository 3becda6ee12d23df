/*
 * Wraps exactly one of a person, a department or a group. Each constructor fills its own field and
 * records the matching MEMBER_TYPE ordinal, leaving the other two fields null. Readers check
 * getMemberType first and then use the one getter that is not null.
 */
package com.elnoren.study.contacts;

import com.elnoren.mobile.group.Group;

/**
 * One chosen member: a person, a department or a group; getMemberType gives the MEMBER_TYPE
 * ordinal.
 */
public class ChooseMember {

    /**
     * Only the ordinal is stored: PERSONAL 0, DEPARTMENT 1, GROUP 2. Reordering these constants
     * changes the stored numbers.
     */
    public enum MEMBER_TYPE {
        PERSONAL, DEPARTMENT, GROUP
    }

    /**
     * Set only in the constructors and there is no setter, so a ChooseMember never changes kind.
     */
    private int memberType;
    private ContactPersonInfo personal;
    private ContactsDepartmentInfo department;
    private Group group;

    public ChooseMember(ContactPersonInfo personal) {
        this.memberType = MEMBER_TYPE.PERSONAL.ordinal();
        this.personal = personal;
    }

    public ChooseMember(ContactsDepartmentInfo department) {
        this.memberType = MEMBER_TYPE.DEPARTMENT.ordinal();
        this.department = department;
    }

    public ChooseMember(Group group) {
        this.memberType = MEMBER_TYPE.GROUP.ordinal();
        this.group = group;
    }

    public int getMemberType() {
        return memberType;
    }

    public ContactPersonInfo getPersonal() {
        return personal;
    }

    public ContactsDepartmentInfo getDepartment() {
        return department;
    }

    public Group getGroup() {
        return group;
    }
}
