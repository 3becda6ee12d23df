package app.contacts.select;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.elnoren.study.contacts.ContactPersonGroup;
import com.elnoren.study.contacts.R;

import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.SelPersonInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The contact selection (departments and people) as the department, group-member and search
 * screens open it: ContactSelectFragment; search() filters it by the keyword typed. The fields
 * below are the picker state its subclass AddMemberFragment reads: contactData holds the persons
 * and departments picked, pickMode comes from "fromNote" (6: the picked persons go back through
 * SelectedAttentionCache), chatSign and fromConference from the keys of the same name.
 */
public class ContactSelectFragment2 extends ContactSelectFragment {

    public SelPersonInfo contactData = new SelPersonInfo();
    public int pickMode;
    public int addGroupMode;
    public int fromCourseAddMember;
    public int chatSign;
    public boolean fromConference;
    public int pageMode;
    public int pageSubMode;
    /** AddMemberFragment refreshes its picked-persons strip only while this is 0 (no writer sets it here). */
    public int resultCode;
    public ArrayList<ContactPersonInfo> selectedPersonsCache = new ArrayList<>();
    public ArrayList<ContactsDepartmentInfo> previousDepts = new ArrayList<>();
    /** Shown in place of the list when the level has no departments (arrow and hint text). */
    public View listContainer;
    public View arrowView;
    public TextView emptyView;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listContainer = view.findViewById(R.id.ll_list_empty);
        arrowView = view.findViewById(R.id.iv_empty_arrow);
        emptyView = (TextView) view.findViewById(R.id.tv_list_empty);
        Bundle args = getArguments();
        if (args != null) {
            pickMode = args.getInt("fromNote");
            chatSign = args.getInt("chatSign");
            fromConference = args.getBoolean("fromConference");
        }
    }

    /** The right button's own action (confirm or the more-actions popup), for the list footer too. */
    public void onRightClick() {
        super.onClick(rightButton);
    }

    /** Pull to refresh / reload: loads the current mode again. */
    public void onRefresh() {
        setLoadMode(loadMode);
    }

    public void onLoadingChanged(boolean loadingEnded) {
        if (loadingEnded) {
            waitView.setVisibility(View.GONE);
        }
    }

    /** Called with hasVisibleItems = the list is not empty, each time a load ends. */
    public void updateMenuState(boolean hasVisibleItems) {
    }

    @Override
    public void setEmptyState(boolean isEmpty) {
        super.setEmptyState(isEmpty);
        updateMenuState(!isEmpty);
    }

    /** Called with the departments of the current level each time the list is rebuilt. */
    public void onDeptListLoaded(List<ContactsDepartmentInfo> deptList) {
    }

    @Override
    public void updateGroupsAndPersons(List<ContactPersonGroup> groups, List<ContactPersonInfo> persons) {
        super.updateGroupsAndPersons(groups, persons);
        onDeptListLoaded(deptList);
    }

    public void search(String keyword) {
        setKeyword(keyword);
    }
}
