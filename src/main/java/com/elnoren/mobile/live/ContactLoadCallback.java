/*
 * Finishes a danmaku load after contacts missing locally have been fetched. It merges the fetched
 * list into the shared name map, then runs the same convert-and-parse steps on the task's binder
 * that the no-lookup path runs.
 */
package com.elnoren.mobile.live;

import com.elnoren.study.contacts.ContactPersonInfo;

import app.async.DefaultTaskCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ContactLoadCallback extends DefaultTaskCallback {

    final LoadDanmakuTask task;
    final Map contactMap;
    final List models;
    final ArrayList messages;

    public ContactLoadCallback(LoadDanmakuTask task, Map contactMap, List models, ArrayList messages) {
        this.task = task;
        this.contactMap = contactMap;
        this.models = models;
        this.messages = messages;
    }

    @Override
    public void onPostExecute(Object data) {
        super.onPostExecute(data);
        // Entries are keyed by uid and overwrite any entry already in the map. A null or empty
        // result still continues, so those senders are shown by uid.
        List<ContactPersonInfo> infos = (List<ContactPersonInfo>) data;
        if (infos != null && !infos.isEmpty()) {
            for (ContactPersonInfo info : infos) {
                contactMap.put(info.getUid(), info);
            }
        }
        task.binder.convertMessages(models, messages, contactMap);
        task.binder.parseDanmakus(task.callback, models);
    }
}
