/*
 * Holds a fixed set of int flags plus one string, examEnc, and carries them between Android
 * components as a Parcelable. Values get in through the public fields, the setters or
 * readFromParcel. writeToParcel flattens them into a Parcel, and CREATOR rebuilds a new instance
 * through the Parcel constructor, which delegates to readFromParcel. The class never tests or
 * compares any flag, so what a given number means is decided by the code that fills and reads it.
 * The write and read sequences are a pair and must list the same 46 values in the same order.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Fields are public and also exposed through getters and setters, so either route reads or writes
 * the same storage; neither route checks ranges, so any int is accepted.
 */
public class GroupAuth implements Parcelable {

    /**
     * Each int starts at 0 in a new instance and then holds whatever value a caller or a parcel
     * supplies.
     */
    public int join;
    public int quit;
    public int addMem;
    public int delMem;
    public int modifyExpose;
    public int modifyName;
    public int showBarcode;
    public int dismiss;
    public int addManager;
    public int modifyVisibleState;

    /**
     * This block continues the same parcel sequence directly after modifyVisibleState, so the
     * position in writeToParcel and readFromParcel, not the place in the source, fixes where each
     * value sits in the Parcel.
     */
    public int groupChat;
    public int sendNotice;
    public int addTopicFolder;
    public int delTopicFolder;
    public int showActivitySet;
    public int modifyTopicFolder;
    public int showLockAddSet;
    public int addDataFolder;
    public int delDataFolder;
    public int modifyDataFolder;
    public int addData;
    public int delData;
    public int showAnnouncement;
    public int showDataFolder;
    public int showCmem;
    public int showGroupChat;
    public int showNotice;
    public int showAttentionSet;
    public int showGroupChatSet;
    public int modifyShowPic;
    public int showActivityManage;
    public int showRank;
    public int showRank2;
    public int showForward;
    public int showChatRoomSet;
    public int showAutoClearStatus;
    /**
     * The one reference-typed field; it is null on a default-constructed instance and travels as a
     * Parcel string in slot 37, between showAutoClearStatus and showTopicNeedCheck.
     */
    public String examEnc;
    public int showTopicNeedCheck;
    public int memberShowRankSet;
    public int memberShowRank;
    public int showTopicCheck;
    public int batchOperation;
    public int onlyMgrScoreSet;
    public int showSignbanSet;
    public int showRecycleBin;
    public int isShowCompanyButton;

    /**
     * Leaves all 45 ints at 0 and examEnc at null, for building an instance in code rather than
     * from a Parcel.
     */
    public GroupAuth() {
    }

    /**
     * Getters return the field as stored, with no defaulting or conversion, so a flag never set
     * reads back as 0.
     */
    public int getAddData() {
        return addData;
    }

    public int getAddDataFolder() {
        return addDataFolder;
    }

    public int getAddManager() {
        return addManager;
    }

    public int getAddMem() {
        return addMem;
    }

    public int getAddTopicFolder() {
        return addTopicFolder;
    }

    public int getBatchOperation() {
        return batchOperation;
    }

    public int getDelData() {
        return delData;
    }

    public int getDelDataFolder() {
        return delDataFolder;
    }

    public int getDelMem() {
        return delMem;
    }

    public int getDelTopicFolder() {
        return delTopicFolder;
    }

    public int getDismiss() {
        return dismiss;
    }

    /**
     * The only getter that can return null, both for a fresh instance and after a Parcel round
     * trip of a null value, since Parcel.writeString accepts null and readString gives it back.
     */
    public String getExamEnc() {
        return examEnc;
    }

    public void setExamEnc(String examEnc) {
        this.examEnc = examEnc;
    }

    public int getGroupChat() {
        return groupChat;
    }

    public int getIsShowCompanyButton() { return isShowCompanyButton; }

    public int getJoin() {
        return join;
    }

    public int getMemberShowRank() {
        return memberShowRank;
    }

    public int getMemberShowRankSet() {
        return memberShowRankSet;
    }

    public int getModifyDataFolder() {
        return modifyDataFolder;
    }

    public int getModifyExpose() {
        return modifyExpose;
    }

    public int getModifyName() {
        return modifyName;
    }

    public int getModifyShowPic() {
        return modifyShowPic;
    }

    public int getModifyTopicFolder() {
        return modifyTopicFolder;
    }

    public int getModifyVisibleState() {
        return modifyVisibleState;
    }

    public int getOnlyMgrScoreSet() {
        return onlyMgrScoreSet;
    }

    public int getQuit() {
        return quit;
    }

    public int getSendNotice() {
        return sendNotice;
    }

    public int getShowActivityManage() {
        return showActivityManage;
    }

    public int getShowActivitySet() {
        return showActivitySet;
    }

    public int getShowAnnouncement() {
        return showAnnouncement;
    }

    public int getShowAttentionSet() {
        return showAttentionSet;
    }

    public int getShowAutoClearStatus() {
        return showAutoClearStatus;
    }

    public int getShowBarcode() {
        return showBarcode;
    }

    public int getShowChatRoomSet() {
        return showChatRoomSet;
    }

    public int getShowCmem() {
        return showCmem;
    }

    public int getShowDataFolder() {
        return showDataFolder;
    }

    public int getShowForward() {
        return showForward;
    }

    public int getShowGroupChat() {
        return showGroupChat;
    }

    public int getShowGroupChatSet() {
        return showGroupChatSet;
    }

    public int getShowLockAddSet() {
        return showLockAddSet;
    }

    public int getShowNotice() {
        return showNotice;
    }

    public int getShowRank() {
        return showRank;
    }

    public int getShowRank2() {
        return showRank2;
    }

    public int getShowRecycleBin() {
        return showRecycleBin;
    }

    public int getShowSignbanSet() {
        return showSignbanSet;
    }

    public int getShowTopicCheck() {
        return showTopicCheck;
    }

    public int getShowTopicNeedCheck() {
        return showTopicNeedCheck;
    }

    /**
     * Returns 0 because the only values written are ints and a string, with no file descriptors
     * that would need the CONTENTS_FILE_DESCRIPTOR bit.
     */
    @Override public int describeContents() {
        return 0;
    }

    /**
     * Writes the values as a flat sequence with no field names or count, so the Parcel carries
     * only positions, and flags is ignored. readFromParcel consumes the same sequence, so adding,
     * removing or moving a field here needs the identical change there, or every later read lands
     * on the wrong field; swapping the first two writes, for example, would put join's value into
     * quit.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(join);
        dest.writeInt(quit);
        dest.writeInt(addMem);
        dest.writeInt(delMem);
        dest.writeInt(modifyExpose);
        dest.writeInt(modifyName);
        dest.writeInt(showBarcode);
        dest.writeInt(dismiss);
        dest.writeInt(addManager);
        dest.writeInt(modifyVisibleState);
        dest.writeInt(groupChat);
        dest.writeInt(sendNotice);
        dest.writeInt(addTopicFolder);
        dest.writeInt(delTopicFolder);
        dest.writeInt(showActivitySet);
        dest.writeInt(modifyTopicFolder);
        dest.writeInt(showLockAddSet);
        dest.writeInt(addDataFolder);
        dest.writeInt(delDataFolder);
        dest.writeInt(modifyDataFolder);
        dest.writeInt(addData);
        dest.writeInt(delData);
        
        dest.writeInt(showAnnouncement);
        dest.writeInt(showDataFolder);
        dest.writeInt(showCmem);
        dest.writeInt(showGroupChat);
        dest.writeInt(showNotice);
        dest.writeInt(showAttentionSet);
        dest.writeInt(showGroupChatSet);
        dest.writeInt(modifyShowPic);
        dest.writeInt(showActivityManage);
        dest.writeInt(showRank);
        dest.writeInt(showRank2);
        dest.writeInt(showForward);
        dest.writeInt(showChatRoomSet);
        dest.writeInt(showAutoClearStatus);
        // writeString uses a different encoding from writeInt, so this slot must be read with
        // readString at the same position or every read after it falls out of step.
        dest.writeString(examEnc);
        dest.writeInt(showTopicNeedCheck);
        dest.writeInt(memberShowRankSet);
        dest.writeInt(memberShowRank);
        dest.writeInt(showTopicCheck);
        dest.writeInt(batchOperation);
        dest.writeInt(onlyMgrScoreSet);
        dest.writeInt(showSignbanSet);
        dest.writeInt(showRecycleBin);
        dest.writeInt(isShowCompanyButton);
    }

    /**
     * Android looks up this static field by name to recreate GroupAuth objects from a Parcel, for
     * example when one is passed as an Intent extra; it must stay public, static, final and named
     * CREATOR.
     */
    public static final Parcelable.Creator<GroupAuth> CREATOR = new Parcelable.Creator<GroupAuth>() {
        @Override public GroupAuth createFromParcel(Parcel parcel) {
            // Each call builds a fresh instance, so the receiver gets its own copy and later
            // changes on either side do not reach the other.
            return new GroupAuth(parcel);
        }

        @Override public GroupAuth[] newArray(int i) {
            // Only allocates an array of i null slots; Parcel fills it when a typed array of
            // GroupAuth is read.
            return new GroupAuth[i];
        }
    };

    /**
     * Rebuilds an instance purely from the Parcel's current read position, so the parcel must be
     * positioned at the first value writeToParcel wrote.
     */
    public GroupAuth(Parcel parcel) {
        readFromParcel(parcel);
    }

    /**
     * Overwrites all 46 values in writeToParcel's order, advancing the Parcel's read position one
     * entry per line; because it is public, it can also refill an existing instance, replacing
     * everything the instance held.
     */
    public void readFromParcel(Parcel parcel) {
        join = parcel.readInt();
        quit = parcel.readInt();
        addMem = parcel.readInt();
        delMem = parcel.readInt();
        modifyExpose = parcel.readInt();
        modifyName = parcel.readInt();
        showBarcode = parcel.readInt();
        dismiss = parcel.readInt();
        addManager = parcel.readInt();
        modifyVisibleState = parcel.readInt();
        groupChat = parcel.readInt();
        sendNotice = parcel.readInt();
        addTopicFolder = parcel.readInt();
        delTopicFolder = parcel.readInt();
        showActivitySet = parcel.readInt();
        modifyTopicFolder = parcel.readInt();
        showLockAddSet = parcel.readInt();
        addDataFolder = parcel.readInt();
        delDataFolder = parcel.readInt();
        modifyDataFolder = parcel.readInt();
        addData = parcel.readInt();
        delData = parcel.readInt();
        showAnnouncement = parcel.readInt();
        showDataFolder = parcel.readInt();
        showCmem = parcel.readInt();
        showGroupChat = parcel.readInt();
        showNotice = parcel.readInt();
        showAttentionSet = parcel.readInt();
        showGroupChatSet = parcel.readInt();
        modifyShowPic = parcel.readInt();
        showActivityManage = parcel.readInt();
        showRank = parcel.readInt();
        showRank2 = parcel.readInt();
        showForward = parcel.readInt();
        showChatRoomSet = parcel.readInt();
        showAutoClearStatus = parcel.readInt();
        // Mirrors the writeString call in the same slot; a null written there comes back as null
        // here.
        examEnc = parcel.readString();
        showTopicNeedCheck = parcel.readInt();
        memberShowRankSet = parcel.readInt();
        memberShowRank = parcel.readInt();
        showTopicCheck = parcel.readInt();
        batchOperation = parcel.readInt();
        onlyMgrScoreSet = parcel.readInt();
        showSignbanSet = parcel.readInt();
        showRecycleBin = parcel.readInt();
        isShowCompanyButton = parcel.readInt();
    }

    /**
     * Setters only assign their field; an instance already written to a Parcel keeps the values it
     * had at write time, so set the flags before passing the object on.
     */
    public void setAddData(int addData) {
        this.addData = addData;
    }

    public void setAddDataFolder(int addDataFolder) {
        this.addDataFolder = addDataFolder;
    }

    public void setAddManager(int addManager) {
        this.addManager = addManager;
    }

    public void setAddMem(int addMem) {
        this.addMem = addMem;
    }

    public void setAddTopicFolder(int addTopicFolder) {
        this.addTopicFolder = addTopicFolder;
    }

    public void setBatchOperation(int batchOperation) {
        this.batchOperation = batchOperation;
    }

    public void setDelData(int delData) {
        this.delData = delData;
    }

    public void setDelDataFolder(int delDataFolder) {
        this.delDataFolder = delDataFolder;
    }

    public void setDelMem(int delMem) {
        this.delMem = delMem;
    }

    public void setDelTopicFolder(int delTopicFolder) {
        this.delTopicFolder = delTopicFolder;
    }

    public void setDismiss(int dismiss) {
        this.dismiss = dismiss;
    }

    public void setGroupChat(int groupChat) {
        this.groupChat = groupChat;
    }

    public void setIsShowCompanyButton(int isShowCompanyButton) { this.isShowCompanyButton = isShowCompanyButton; }

    public void setJoin(int join) {
        this.join = join;
    }

    public void setMemberShowRank(int memberShowRank) {
        this.memberShowRank = memberShowRank;
    }

    public void setMemberShowRankSet(int memberShowRankSet) {
        this.memberShowRankSet = memberShowRankSet;
    }

    public void setModifyDataFolder(int modifyDataFolder) {
        this.modifyDataFolder = modifyDataFolder;
    }

    public void setModifyExpose(int modifyExpose) {
        this.modifyExpose = modifyExpose;
    }

    public void setModifyName(int modifyName) {
        this.modifyName = modifyName;
    }

    public void setModifyShowPic(int modifyShowPic) {
        this.modifyShowPic = modifyShowPic;
    }

    public void setModifyTopicFolder(int modifyTopicFolder) {
        this.modifyTopicFolder = modifyTopicFolder;
    }

    public void setModifyVisibleState(int modifyVisibleState) {
        this.modifyVisibleState = modifyVisibleState;
    }

    public void setOnlyMgrScoreSet(int onlyMgrScoreSet) {
        this.onlyMgrScoreSet = onlyMgrScoreSet;
    }

    public void setQuit(int quit) {
        this.quit = quit;
    }

    public void setSendNotice(int sendNotice) {
        this.sendNotice = sendNotice;
    }

    public void setShowActivityManage(int showActivityManage) {
        this.showActivityManage = showActivityManage;
    }

    public void setShowActivitySet(int showActivitySet) {
        this.showActivitySet = showActivitySet;
    }

    public void setShowAnnouncement(int showAnnouncement) {
        this.showAnnouncement = showAnnouncement;
    }

    public void setShowAttentionSet(int showAttentionSet) {
        this.showAttentionSet = showAttentionSet;
    }

    public void setShowAutoClearStatus(int showAutoClearStatus) {
        this.showAutoClearStatus = showAutoClearStatus;
    }

    public void setShowBarcode(int showBarcode) {
        this.showBarcode = showBarcode;
    }

    public void setShowChatRoomSet(int showChatRoomSet) {
        this.showChatRoomSet = showChatRoomSet;
    }

    public void setShowCmem(int showCmem) {
        this.showCmem = showCmem;
    }

    public void setShowDataFolder(int showDataFolder) {
        this.showDataFolder = showDataFolder;
    }

    public void setShowForward(int showForward) {
        this.showForward = showForward;
    }

    public void setShowGroupChat(int showGroupChat) {
        this.showGroupChat = showGroupChat;
    }

    public void setShowGroupChatSet(int showGroupChatSet) {
        this.showGroupChatSet = showGroupChatSet;
    }

    public void setShowLockAddSet(int showLockAddSet) {
        this.showLockAddSet = showLockAddSet;
    }

    public void setShowNotice(int showNotice) {
        this.showNotice = showNotice;
    }

    public void setShowRank(int showRank) {
        this.showRank = showRank;
    }

    public void setShowRank2(int showRank2) {
        this.showRank2 = showRank2;
    }

    public void setShowRecycleBin(int showRecycleBin) {
        this.showRecycleBin = showRecycleBin;
    }

    public void setShowSignbanSet(int showSignbanSet) {
        this.showSignbanSet = showSignbanSet;
    }

    public void setShowTopicCheck(int showTopicCheck) {
        this.showTopicCheck = showTopicCheck;
    }

    /**
     * Like every setter, this assigns one field and touches neither the other fields nor any
     * Parcel state.
     */
    public void setShowTopicNeedCheck(int showTopicNeedCheck) {
        this.showTopicNeedCheck = showTopicNeedCheck;
    }
}
