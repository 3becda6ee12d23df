/*
 * Holds a note's cid with its notebook's cid and name; only the notebook name can be changed after
 * creation.
 */
package com.elnoren.mobile.group;

public class DynamicNote {

    private String cid;
    private String notebookCid;
    private String notebookName;

    public String getCid() {
        return cid;
    }

    public String getNotebookCid() {
        return notebookCid;
    }

    public String getNotebookName() {
        return notebookName;
    }

    public void setNotebookName(String notebookName) {
        this.notebookName = notebookName;
    }
}
