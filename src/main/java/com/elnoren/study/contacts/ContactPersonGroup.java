/*
 * Buckets contact people under one head letter. addPersonInfo appends a person and sortPersonInfo
 * orders the bucket. compareTo orders the buckets themselves, so a sorted list of groups runs A to
 * Z with the "#" bucket after every letter. Both comparisons turn null strings into empty ones
 * through nonNull, so a missing pinyin or name does not throw.
 */
package com.elnoren.study.contacts;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The people of a contact list under one head letter (pinyin); "#" gathers the names that start
 * with no letter and sorts last.
 */
public class ContactPersonGroup implements Comparable<ContactPersonGroup> {

    private String headPinyin;
    /**
     * Starts empty. setPersonList swaps in the caller's list object itself, so later changes
     * through either reference affect both.
     */
    private ArrayList<ContactPersonInfo> personList = new ArrayList<>();

    public ContactPersonGroup(String headPinyin) {
        this.headPinyin = headPinyin;
    }

    public String getHeadPinyin() {
        return headPinyin;
    }

    public ArrayList<ContactPersonInfo> getPersonList() {
        return personList;
    }

    public void setPersonList(ArrayList<ContactPersonInfo> personList) {
        this.personList = personList;
    }

    public void addPersonInfo(ContactPersonInfo info) {
        personList.add(info);
    }

    /** Sorts the people by full pinyin, then by name. */
    public void sortPersonInfo() {
        Collections.sort(personList, new Comparator<ContactPersonInfo>() {
            @Override
            public int compare(ContactPersonInfo a, ContactPersonInfo b) {
                // Pinyin is compared ignoring case, and a null pinyin counts as empty and sorts
                // first. Two people with equal pinyin, for example both "zhangsan", are then
                // ordered by show name, with case counted.
                int c = nonNull(a.getFullpinyin()).compareToIgnoreCase(nonNull(b.getFullpinyin()));
                return c != 0 ? c : nonNull(a.getShowName()).compareTo(nonNull(b.getShowName()));
            }
        });
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    @Override
    public int compareTo(@NonNull ContactPersonGroup other) {
        // A null or empty head counts the same as "#". For example, "#" against "A" returns 1, so
        // "#" goes after "A". When both sides are hash groups, the call falls through to a plain
        // string compare.
        boolean otherHash = "#".equals(other.headPinyin) || TextUtils.isEmpty(other.headPinyin);
        boolean thisHash = "#".equals(headPinyin) || TextUtils.isEmpty(headPinyin);
        if (thisHash != otherHash) {
            return thisHash ? 1 : -1;
        }
        // Plain case-sensitive order, so "B" comes before "C", and a lower-case head would sort
        // after every upper-case one.
        return nonNull(headPinyin).compareTo(nonNull(other.headPinyin));
    }
}
