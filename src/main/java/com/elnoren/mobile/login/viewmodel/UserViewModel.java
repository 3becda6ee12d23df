/*
 * Holds one user's profile screen state: it loads the profile, the user's visible units and
 * classes, and follow and group data, then shapes them for display. Each load method attaches a
 * repository LiveData to a MediatorLiveData, detaches it once a final result arrives, and keeps
 * the result in a field that later calls read. The fetch methods hand back repository LiveData
 * directly. loadUserProfile must finish before methods that read userProfile are called.
 * getClassesByFid needs both loadUnitItems and loadUnitClasses to have finished, because it joins
 * their stored results by fid.
 */
package com.elnoren.mobile.login.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;

import com.elnoren.library.network.ApiDataEmptyException;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.login.model.AttentionState;
import com.elnoren.mobile.login.model.ResponseStatus;
import com.elnoren.mobile.login.model.UserUnitClass;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.mobile.main.branch.model.UserUnit;
import com.elnoren.mobile.main.branch.model.UserUnitItem;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.account.model.UnitConfigInfo;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.PersonGroup;
import com.elnoren.study.contacts.SelPersonInfo;
import com.fanzhou.to.TMsg;

import app.contacts.ContactManager;
import app.contacts.dao.ContactPersonInfoDao;
import contact.repository.AttentionManager;
import exception.message.ExceptionMessages;
import app.network.Resource2;
import app.util2.CommonUtils2;
import app.video.upload.ChatCourseCache2;
import app.video.upload.GroupCreator;
import app.base2.Codes;
import account.api.GroupApi;
import app.async.TaskCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserViewModel extends AndroidViewModel {
    /**
     * Emits the userUnitItems list itself, so every emission is the same list instance and later
     * loads change it in place.
     */
    public MediatorLiveData<List<UserUnitItem>> unitItemsLiveData = new MediatorLiveData<>();
    public ArrayList<UserUnitItem> userUnitItems = new ArrayList<>();
    public MediatorLiveData<ResponseStatus<List<UserUnitClass>>> unitClassStatusLiveData = new MediatorLiveData<>();
    /**
     * Keyed by the school id string of each class, and refilled from scratch on each successful
     * class load.
     */
    public Map<String, List<UserUnitClass>> unitClassesBySchool = new HashMap<>();
    public MediatorLiveData<TMsg<UserProfile>> userProfileLiveData = new MediatorLiveData<>();
    /**
     * Holds the last profile that loadUserProfile received. It stays null until then, and a later
     * load with no data keeps the previous value.
     */
    public UserProfile userProfile;
    /**
     * Rewritten by buildGroupLabel each time it runs, so the value read through getGroupText
     * depends on the last label built.
     */
    public String groupText = "";

    public GroupApi repository = new GroupApi();
    public ContactManager personGroupManager;
    public UserFlower userFlower;
    public ContactPersonInfoDao userInfoManager;

    /**
     * Both helpers are per-application singletons fetched once here, so every call on this model
     * shares them.
     */
    public UserViewModel(@NonNull Application application) {
        super(application);
        personGroupManager = ContactManager.getInstance(application);
        userInfoManager = ContactPersonInfoDao.getInstance(application);
    }

    /**
     * Sends the current account's puid as the acting user together with the target fid and puid.
     * The returned LiveData comes straight from the repository and is not mediated here.
     */
    public LiveData<Resource2<TMsg<String>>> fetchUserText(String fidParam, String puidParam) {
        Account account = AccountManager.getInstance().getCurrentAccount();
        String bind2Puid = account.getPuid();
        return repository.updateGroup(bind2Puid, fidParam, puidParam);
    }

    public LiveData<Resource2<ResponseResult>> fetchResponseResult(
            String fidParam,
            String puidParam) {
        Account account = AccountManager.getInstance().getCurrentAccount();
        String bind2Puid = account.getPuid();
        return repository.checkMemberStatus(bind2Puid, fidParam, puidParam);
    }

    /**
     * Unlike the neighbouring fetches, this one does not read the current account and passes only
     * the two given ids.
     */
    public LiveData<Resource2<ResponseResult<AttentionState>>> fetchAttentionState(
            String fdParam,
            String userId) {
        return repository.getAttentionState(fdParam, userId);
    }

    /**
     * Each call adds a new source, and that source is removed only after a successful response.
     * Non-success states leave it attached and post nothing.
     */
    public void loadUnitClasses(String fid) {
        LiveData<Resource2<ResponseStatus<List<UserUnitClass>>>> source =
                repository.getPersonByUserId(fid);
        unitClassStatusLiveData.addSource(source, new Observer<Resource2<ResponseStatus<List<UserUnitClass>>>>() {
            @Override
            public void onChanged(@Nullable Resource2<ResponseStatus<List<UserUnitClass>>> resource) {
                if (resource.isSuccess()) {
                    ResponseStatus<List<UserUnitClass>> result =
                            resource.data;
                    // The old grouping is cleared before the status check, so a failed or empty
                    // result still empties unitClassesBySchool.
                    unitClassesBySchool.clear();
                    if (result != null && result.isStatus()) {
                        List<UserUnitClass> userUnitClasses = result.getData();
                        if (userUnitClasses != null && !userUnitClasses.isEmpty()) {
                            Map<String, List<UserUnitClass>> groupedClasses =
                                    groupClassesBySchool(userUnitClasses);

                            unitClassesBySchool.putAll(groupedClasses);
                        }
                    }
                    unitClassStatusLiveData.removeSource(source);
                    // Posts the raw result, which may be null or have a false status, so observers
                    // must check it themselves.
                    unitClassStatusLiveData.setValue(result);
                }
            }
        });
    }

    public MediatorLiveData<ResponseStatus<List<UserUnitClass>>> getUnitClassStatusLiveData() {
        return unitClassStatusLiveData;
    }

    /**
     * Builds one list per school id. Within a school, a class is kept only if no earlier class has
     * the same three group names. For example, two classes in school "7" with names (A, B, null)
     * keep only the first.
     */
    private Map<String, List<UserUnitClass>> groupClassesBySchool(List<UserUnitClass> userUnitClasses) {
        Map<String, List<UserUnitClass>> classesBySchool = new HashMap<>();
        for (UserUnitClass userUnitClass : userUnitClasses) {
            String schoolId = userUnitClass.getSchoolid();
            // A class with all three group names blank has nothing to show, so it is skipped and
            // never creates a school entry.
            if (CommonUtils2.isBlank(userUnitClass.getGroup1Name())
                    && CommonUtils2.isBlank(userUnitClass.getGroup2Name())
                    && CommonUtils2.isBlank(userUnitClass.getGroup3Name())) {
                continue;
            }
            List<UserUnitClass> classesBySchoolTmp = classesBySchool.get(schoolId);
            if (classesBySchoolTmp == null) {
                classesBySchoolTmp = new ArrayList<>();
            }
            boolean contains = false;
            for (UserUnitClass stringListEntry : classesBySchoolTmp) {
                String gName1 = stringListEntry.getGroup1Name();
                String gName2 = stringListEntry.getGroup2Name();
                String gName3 = stringListEntry.getGroup3Name();
                if (TextUtils.equals(gName1, userUnitClass.getGroup1Name())
                        && TextUtils.equals(gName2, userUnitClass.getGroup2Name())
                        && TextUtils.equals(gName3, userUnitClass.getGroup3Name())) {
                    contains = true;
                    break;
                }
            }
            if (!contains) {
                classesBySchoolTmp.add(userUnitClass);
            }
            // Putting the list back on every pass is harmless for existing keys and is how a newly
            // created list gets stored.
            classesBySchool.put(schoolId, classesBySchoolTmp);
        }
        return classesBySchool;
    }

    public MediatorLiveData<TMsg<UserProfile>> getUserProfileLiveData() {
        return userProfileLiveData;
    }

    /**
     * The request uses the current account's puid together with the target uid and fid, and its
     * result is posted to userProfileLiveData.
     */
    public void loadUserProfile(String uid, String fid) {
        Account account = AccountManager.getInstance().getCurrentAccount();
        String bind2Puid = account.getPuid();
        LiveData<Resource2<TMsg<UserProfile>>> source = repository.getUserProfile(bind2Puid, uid, fid);
        userProfileLiveData.addSource(source, new Observer<Resource2<TMsg<UserProfile>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TMsg<UserProfile>> resource) {
                // Loading updates are ignored so that only a final state detaches the source. Any
                // other final state detaches it, but only success and error post a value.
                if (resource.isLoading()) {
                    return;
                }
                userProfileLiveData.removeSource(source);
                if (resource.isSuccess()) {
                    TMsg<UserProfile> result = resource.data;
                    // A success without a body becomes a TMsg carrying the standard empty-data
                    // error text. Observers then always get a non-null message.
                    if (result == null) {
                        result = new TMsg<>();
                        result.setErrorMsg(ExceptionMessages.getErrorMessage(new ApiDataEmptyException()));
                    } else {
                        UserProfile data = result.getMsg();
                        if (data != null) {
                            userProfile = data;
                        }
                    }
                    userProfileLiveData.setValue(result);
                } else if (resource.isError()) {
                    TMsg<UserProfile> error = new TMsg<>();
                    error.setErrorMsg(ExceptionMessages.getErrorMessage(resource.error));
                    userProfileLiveData.setValue(error);
                }
            }
        });
    }

    public UserProfile getUserProfile() {
        return userProfile;
    }

    /**
     * Copies the profile fields into a fresh Account and returns null for a null profile. Rights
     * are cast to int on the way.
     */
    public Account toAccount(UserProfile userProfile) {
        if (userProfile == null) {
            return null;
        }
        Account account = new Account();
        account.setUid(userProfile.getUid());
        account.setName(userProfile.getName());
        account.setSex(userProfile.getSex());
        account.setPic(userProfile.getPic());
        account.setFid(userProfile.getFid());
        account.setDept(userProfile.getDept());
        account.setRights((int) userProfile.getRights());
        account.setEmail(userProfile.getEmail());
        account.setPhone(userProfile.getPhone());
        account.setPuid(userProfile.getPuid());
        return account;
    }

    /**
     * Saves on a new background thread and returns at once. Callers get no completion signal, and
     * failures stay on that thread.
     */
    public void saveUserInfo(UserProfile userProfile) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                userInfoManager.saveProfile(userProfile);
            }
        }).start();
    }

    public void setGroupText(String groupText) {
        this.groupText = groupText;
    }

    public String getGroupText() {
        return groupText;
    }

    /**
     * Reads userProfile, so it must run after a profile has loaded. It hands a one-person
     * selection built from email, phone and name to GroupCreator, which runs with the given
     * callback.
     */
    public void showSelectPerson(FragmentActivity activity, TaskCallback callback) {
        SelPersonInfo listSelPerson = new SelPersonInfo();

        ContactPersonInfo cpInfo = new ContactPersonInfo();
        cpInfo.setEmail(userProfile.getEmail());
        cpInfo.setPhone(userProfile.getPhone());
        cpInfo.setName(userProfile.getName());
        cpInfo.setType(2);

        listSelPerson.list_person.add(cpInfo);

        GroupCreator groupCreator = new GroupCreator(activity, listSelPerson, callback);
        groupCreator.start();
    }

    /**
     * Unlike showSelectPerson, this copies uid, puid and dept details and uses the profile passed
     * in, not the stored one.
     */
    public SelPersonInfo toSelPersonInfo(UserProfile userProfile) {
        SelPersonInfo listSelPerson = new SelPersonInfo();

        ContactPersonInfo cpInfo = new ContactPersonInfo();
        List<ContactPersonInfo> listPerson = new ArrayList<>();

        cpInfo.setUid(userProfile.getUid());
        cpInfo.setPuid(userProfile.getPuid());
        cpInfo.setName(userProfile.getName());
        cpInfo.setDeptID(userProfile.getFid());
        cpInfo.setDept(userProfile.getDept());
        cpInfo.setPhone(userProfile.getPhone());
        cpInfo.setEmail(userProfile.getEmail());

        listPerson.add(cpInfo);

        listSelPerson.addPersonList(listPerson);

        return listSelPerson;
    }

    /**
     * Caches the course for this user only when a profile is loaded, the request code is
     * REQUEST_CHAT_COURSE, and course info is present. Every other case is silently ignored.
     */
    public void shareCourse(
            Context context,
            int requestCode,
            ChatCourseInfo chatCourseInfo) {
        if (userProfile == null) {
            return;
        }
        if (requestCode == Codes.REQUEST_CHAT_COURSE) {
            if (chatCourseInfo != null) {
                ChatCourseCache2 chatCourseCache = ChatCourseCache2.getInstance(context);
                chatCourseCache.saveCourseInfo(
                        userProfile.getUid(),
                        userProfile.getPuid(),
                        chatCourseInfo
                );
            }
        }
    }

    /**
     * If the first flag is true, the local mutual state is set to attention. If it is false, the
     * friend is removed by uid and puid. In both cases the follow and follower record is then
     * updated with both flags.
     */
    public void toggleAttention(
            Context context,
            boolean attentionOrAttentioned,
            boolean attention) {
        if (attentionOrAttentioned) {
            personGroupManager.setEachOther(userProfile.getUid(), attention);
        } else {
            personGroupManager.removeFriend(userProfile.getUid(), userProfile.getPuid());
        }
        AttentionManager.getInstance(context).updateFollowAndFollower(
                userProfile.getUid(),
                userProfile.getPuid(),
                attentionOrAttentioned,
                attention
        );
    }

    @NonNull
    public SpannableString buildGroupLabel(Context context, boolean hasGroupMember, boolean isFriend) {

        if (hasGroupMember) {
            // The alias lookup also overwrites the groupText field, so the field is left holding
            // the alias (or "") after this call.
            groupText = ContactPersonInfoDao.getInstance(context)
                    .findAliasByPuid(userProfile.getPuid());
        } else {
            groupText = "";
        }
        String groupNames = getGroupNames(userProfile);

        return buildLabelSpan(context, isFriend, groupText, groupNames);
    }

    /**
     * Measures the view with no size limits in either direction, so the result is the width it
     * wants, not a width set by layout.
     */
    public int measureViewWidth(View view) {
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(w, h);
        return view.getMeasuredWidth();
    }

    /**
     * Reads the default display's metrics and returns its width in pixels.
     */
    public int getScreenWidth(FragmentActivity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getMetrics(dm);
        return dm.widthPixels;
    }

    public MediatorLiveData<List<UserUnitItem>> getUnitItemsLiveData() {
        return unitItemsLiveData;
    }

    public ArrayList<UserUnitItem> getUserUnitItems() {
        return userUnitItems;
    }

    /**
     * Fetches units for the given fid and the current account's puid. Only success is handled;
     * other states post nothing and keep the source attached.
     */
    public void loadUnitItems(String fid) {
        Account account = AccountManager.getInstance().getCurrentAccount();
        String puid = account.getPuid();
        LiveData<Resource2<ResponseResult<UserUnit>>> source = repository.getUserUnits(fid, puid);
        unitItemsLiveData.addSource(
                source,
                new Observer<Resource2<ResponseResult<UserUnit>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<ResponseResult<UserUnit>> listResource2) {
                        if (listResource2.isSuccess()) {
                            ResponseResult<UserUnit> data = listResource2.data;
                            List<UserUnitItem> configList = null;
                            // The list is cleared only when the result code is 1. With any other
                            // code the previous items stay and are posted again unchanged.
                            if (data != null
                                    && data.getResult() == 1) {
                                UserUnit userUnit = data.getData();
                                configList = filterUnitItemsByFid(
                                        userUnit == null ? null : userUnit.getConfigList());
                                userUnitItems.clear();
                            }
                            // With code 1 but no config list, or with nothing left after
                            // filtering, the list stays cleared and an empty list is posted.
                            if (configList != null && !configList.isEmpty()) {
                                userUnitItems.addAll(configList);
                            }
                            unitItemsLiveData.removeSource(source);
                            unitItemsLiveData.setValue(userUnitItems);
                        }
                    }
                });
    }

    /**
     * 根据当前账号所属单位的fid 过滤组织架构中可见的条目
     *
     * @param sourceConfigList 源组织架构
     * @return 过滤后的组织架构
     */
    private List<UserUnitItem> filterUnitItemsByFid(List<UserUnitItem> sourceConfigList) {
        // An item is kept when its comma-separated showUserFids contains any of the account's unit
        // fids written as decimal text. For example, "12,34" is kept for an account unit with fid
        // 34. Items with blank showUserFids are always dropped, and a null input or null unit
        // configs gives null.
        if (sourceConfigList == null) {
            return null;
        }
        Account account = AccountManager.getInstance().getCurrentAccount();
        List<UnitConfigInfo> unitConfigInfos = account.getUnitConfigInfos();
        if (unitConfigInfos == null) {
            return null;
        }
        List<UserUnitItem> filterList = new ArrayList<>();
        for (UserUnitItem item : sourceConfigList) {
            // 筛选组织架构中指定的学校可见
            String showFidsStr = item.getShowUserFids();
            String[] result = null;
            if (!CommonUtils2.isBlank(showFidsStr)) {
                result = showFidsStr.split(",");
            }
            for (UnitConfigInfo info : unitConfigInfos) {
                boolean disply = false;
                int fid = info.getFid();
                if (result != null) {
                    // Matching is exact per token, so spaces around commas, as in "12, 34", stop "
                    // 34" from matching.
                    disply = Arrays.asList(result).contains(fid + "");
                }
                if (disply) {
                    filterList.add(item);
                    break;
                }
            }
        }
        return filterList;
    }

    /**
     * Returns null, not an empty map, when no unit items are loaded. Otherwise it keeps, for each
     * unit fid, the classes stored under that same key by loadUnitClasses.
     */
    public HashMap<String, List<UserUnitClass>> getClassesByFid() {
        HashMap<String, List<UserUnitClass>> classes = new HashMap<>();
        if (userUnitItems == null || userUnitItems.isEmpty()) {
            return null;
        }
        for (UserUnitItem item : userUnitItems) {
            String fid = item.getFid() + "";
            List<UserUnitClass> userUnitClasses =
                    unitClassesBySchool.get(fid);
            if (userUnitClasses != null && !userUnitClasses.isEmpty()) {
                classes.put(fid, userUnitClasses);
            }
        }

        return classes;
    }

    @NonNull
    public SpannableString buildLabelSpan(
            Context context,
            boolean hasGroupMember,
            String groupText,
            String groupNames) {
        SpannableString ss = null;
        String largeString;
        // In the friend branch the colored ranges depend on getGroupNames starting with a
        // three-character prefix.
        if (hasGroupMember) {
            // 已经是好友
            if (CommonUtils2.isBlank(groupText) && CommonUtils2.isBlank(groupNames)) {
                largeString = context.getString(R.string.make_group_default);
                ss = new SpannableString(largeString);
                ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FF999999")),
                        0,
                        largeString.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (!CommonUtils2.isBlank(groupText) && !CommonUtils2.isBlank(groupNames)) {
                // The span starts after the one-character comma and covers three characters, which
                // is the group-name prefix. For example, groupText "Tom" gives "Tom，分组：A", and
                // characters 4 to 7 are colored.
                largeString = groupText + "，" + groupNames;
                ss = new SpannableString(largeString);
                ss.setSpan(
                        new ForegroundColorSpan(Color.parseColor("#FF999999")),
                        groupText.length() + 1,
                        groupText.length() + 4,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                );
            } else if (CommonUtils2.isBlank(groupText)) {
                if (!CommonUtils2.isBlank(groupNames)) {
                    // The colored range 0 to 6 covers the three-character label added here plus
                    // the three-character prefix of groupNames.
                    largeString = "备注、" + groupNames;
                    ss = new SpannableString(largeString);
                    ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FF999999")),
                            0,
                            3 + 3,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    // Only reachable with both values blank, a case the first branch already
                    // takes, so in practice this does not produce an empty label.
                    largeString = "";
                }
            } else {
                // An alias with no group names is returned uncolored through the plain
                // SpannableString at the end.
                largeString = groupText;
            }
        } else {
            // 陌生人
            if (CommonUtils2.isBlank(groupNames)) {
                largeString = context.getString(R.string.group_label);
                ss = new SpannableString(largeString);
                ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FF999999")),
                        0,
                        largeString.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                // Only the first three characters, the prefix from getGroupNames, are colored. Any
                // groupNames shorter than three characters would make setSpan throw.
                largeString = groupNames;
                ss = new SpannableString(largeString);
                ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FF999999")),
                        0,
                        3,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        // The two branches that set only largeString end up here and return an unstyled span.
        if (ss == null) {
            return new SpannableString(largeString);
        }
        return ss;
    }

    /**
     * Looks groups up by uid when uid is present and falls back to puid only when uid is blank. It
     * returns null when neither is set or no groups are found.
     */
    public String getGroupNames(UserProfile userProfile) {
        List<PersonGroup> list;
        if (!CommonUtils2.isBlank(userProfile.getUid())) {
            list = personGroupManager.getGroupsOfUid(userProfile.getUid());
        } else if (!CommonUtils2.isBlank(userProfile.getPuid())) {
            list = personGroupManager.getGroupsByPuid(userProfile.getPuid());
        } else {
            list = null;
        }
        if (list == null || list.isEmpty()) {
            return null;
        }
        // Joins the names with "、" and puts no separator after the last one. For example, groups A
        // and B give "分组：A、B", where the three-character prefix is what buildLabelSpan colors.
        int size = list.size();
        String name = "";
        for (int i = 0; i < size; i++) {
            if (i == size - 1) {
                name += list.get(i).getName();
            } else {
                name += list.get(i).getName() + "、";
            }
        }
        return "分组：" + name;
    }

    /**
     * Kept only for callers to read back through getUserFlower. Nothing else in this model uses
     * it.
     */
    public void setUserFlower(UserFlower data) {
        this.userFlower = data;
    }

    public UserFlower getUserFlower() {
        return userFlower;
    }
}
