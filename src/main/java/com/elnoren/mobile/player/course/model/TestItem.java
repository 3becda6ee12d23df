package com.elnoren.mobile.player.course.model;

/**
 * An in-video test question (JSON): its type, text, options, the second it pops up at and the error-report data.
 */
public class TestItem {
    public String questionType;
    public String description;
    public int startTime;
    public String memberinfo;
    public String errorReportUrl;
    public String resourceId;
    private java.util.List<TestOptionItem> options;

    public java.util.List<TestOptionItem> getOptions() {
        return options;
    }

    public void setOptions(java.util.List<TestOptionItem> options) {
        this.options = options;
    }

    public String getQuestionType() {
        return questionType;
    }

    public void setQuestionType(String questionType) {
        this.questionType = questionType;
    }
}
