/*
 * Keeps a process-wide list of label and count pairs. put updates the count of the entry with an
 * equal label, or appends a new entry. getCount returns the stored count, or 0 for an unknown
 * label.
 */
package app.note.sync;

import app.forward.model.LabelCount;
import app.net.http2.StringUtils3;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取到的笔记总数缓存
 */

public class NotebookCountCache {

    private static NotebookCountCache instance;

    public static NotebookCountCache getInstance() {
        if(instance == null){
            instance = new NotebookCountCache();
        }
        return instance;
    }

    private List<LabelCount> entries = new ArrayList<>();


    /**
     * Labels are compared with StringUtils3.equals, so repeated puts for one label keep a single
     * entry.
     */
    public void put(String label, int cont){
        List<LabelCount> inside = new ArrayList<>(entries);
        for(LabelCount entry:inside){
            if(StringUtils3.equals(label, entry.getLabel())){
                entry.setCount(cont);
                return;
            }
        }

        LabelCount countEntry = new LabelCount(label, cont);
        entries.add(countEntry);
    }

    public int getCount(String label){
        List<LabelCount> inside = new ArrayList<>(entries);
        for(LabelCount entry:entries){
            if(StringUtils3.equals(label, entry.getLabel())){
                return entry.getCount();
            }
        }
        return 0;
    }

    public void clear(){
        entries.clear();
    }

}
