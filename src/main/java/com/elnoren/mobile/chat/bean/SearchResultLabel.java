package com.elnoren.mobile.chat.bean;

/**
 * A section title in the list of search results.
 */
public class SearchResultLabel {
    private String label;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
