/*
 * Plain holder pairing a course id with its subscription count; the fields are public and each
 * accessor only reads or writes one field, with no checks or defaults beyond Java's null and zero.
 */
package com.elnoren.mobile.resource;

/**
 * Subscription count of a recommended course.
 */
public class RecommendSubscripData {
    public String mooc_courseId;
    public int subCount;

    public String getMooc_courseId() {
        return mooc_courseId;
    }

    public void setMooc_courseId(String mooc_courseId) {
        this.mooc_courseId = mooc_courseId;
    }

    public int getSubCount() {
        return subCount;
    }

    public void setSubCount(int subCount) {
        this.subCount = subCount;
    }
}
