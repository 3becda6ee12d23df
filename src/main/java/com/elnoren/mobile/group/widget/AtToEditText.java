/*
 * An EditText that keeps a list of mentioned people and colours each listed display name wherever
 * it appears in the text. One TextWatcher drives all of it. beforeTextChanged notes whether the
 * edit removed exactly one character. onTextChanged records where text was inserted and how much,
 * and fires the callback when a lone "@" is typed. afterTextChanged then removes the rest of a
 * name the deletion cut into, undoes text typed inside a name, and re-highlights. Highlighting
 * calls setText, which re-enters the watcher, so spanChanges marks that nested pass.
 */
package com.elnoren.mobile.group.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.widget.EditText;

import com.elnoren.mobile.group.AtToInfo;

import app.log.Logger;
import json.JsonParser;
import app.net.http2.StringUtils3;

import java.util.ArrayList;
import java.util.List;

public class AtToEditText extends EditText {
    public final String atSymbol = "@";
    /**
     * Each entry's start-to-end map is rebuilt by highlightAtNames and read by the delete helpers,
     * so positions are only as current as the last highlight.
     */
    public ArrayList<AtToInfo> atToList;
    public boolean triggerEnabled = true;
    public boolean editState;
    /**
     * Marks text set from code so the next afterTextChanged skips undoing insertions inside names;
     * it is cleared in handleEditAfterChangeInternal.
     */
    public boolean fromDataSet;
    public boolean deleting;
    public boolean spanChanges;//用来记录是否为高亮显示所产生的字符 改变 ，防止递归调用 onTextChanged

    public interface AtToCallback {
        void onAtTriggered();
    }

    public AtToCallback callbackListener;
    /**
     * Holds the count of characters just inserted, or -1 after deleteSpanRemainder removed them,
     * which makes the nested afterTextChanged reset it and return.
     */
    public int pendingDeleteLength = 0;  //要删除的字符数量
    public int changeStart;//变化开始
    /**
     * The caret position that highlightAtNames restores after replacing the text.
     */
    public int cursorPosition;
    public int atInsertPosition;//输入@位置


    /**
     * Returns an empty string rather than an empty JSON array when nobody is mentioned.
     */
    public String getAtToNameJsonString() {
        if (atToList != null && !atToList.isEmpty()) {
            return JsonParser.getInstance().toJson(atToList);
        }
        return "";
    }


    /**
     * Display names are joined with no separator.
     */
    public String getAtToNamesStr() {
        StringBuilder builder = new StringBuilder();
        for (AtToInfo info : atToList) {
            builder.append(info.getDisplayName());
        }
        return builder.toString();
    }

    public List<AtToInfo> getRemindList() {
        return atToList;
    }

    public String getReplyContent() {
        return getText().toString();
    }

    public void setAtToData(List<AtToInfo> data) {
        fromDataSet = true;
        atToList.clear();
        atToList.addAll(data);
    }

    public void setCallbackListener(AtToCallback callbackListener) {
        this.callbackListener = callbackListener;
    }

    /**
     * Entering edit state turns off the "@" trigger.
     */
    public void setIsEditState(boolean editState) {
        this.editState = editState;
        this.triggerEnabled = !editState;
    }

    /**
     * Adds each selected entry unless a listed one shares its uid or its puid, but inserts every
     * selected name either way. The single character at atInsertPosition, the typed "@", is
     * replaced by the names in order. Example: "hi @" with atInsertPosition 3 and names "Ann" and
     * "Bo" becomes "hi AnnBo", and cursorPosition is 3+5=8.
     */
    public void setSelectedAtToData(ArrayList<AtToInfo> data) {
        fromDataSet = true;
        Editable editable = this.getText();
        StringBuilder sb = new StringBuilder(editable);
        StringBuilder subjectSb = new StringBuilder();
        for (AtToInfo at : data) {
            boolean Exists = false;
            for (AtToInfo atDataFromList : atToList) {
                if (StringUtils3.isSame(at.getUid(), atDataFromList.getUid()) || StringUtils3.isSame(at.getPuid(), atDataFromList.getPuid())) {
                    Exists = true;
                }
            }
            if (!Exists) {
                atToList.add(at);
            }
            subjectSb.append(at.getDisplayName());
        }
        sb.replace(atInsertPosition, atInsertPosition + 1, subjectSb.toString());
        cursorPosition = atInsertPosition + subjectSb.length();
        // The watcher runs again on this text, and fromDataSet stops it from treating the inserted
        // names as typing inside a name.
        setText(sb.toString());
    }

    public void addAtInfo(AtToInfo info) {
        atToList.add(info);
    }

    public void removeAtInfo(int index) {
        atToList.remove(index);
    }

    public void clearAtInfos() {
        atToList.clear();
    }


    public AtToEditText(Context context) {
        this(context, null);
    }

    public AtToEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public AtToEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    private void initialize(Context context) {
        atToList = new ArrayList<>();
        // textWatcher already holds a value here, because field initializers run right after the
        // super constructor returns.
        addTextChangedListener(textWatcher);
    }


    /**
     * For each entry, indexOf finds every occurrence of its display name, stores start and
     * exclusive end in a fresh map on that entry, and colours it. Example: "Ann" in "Ann and Ann"
     * records 0→3 and 8→11. If anything matched, setText replaces the content, and the watcher
     * pass it triggers consumes spanChanges. The caret then goes to cursorPosition, or to the end
     * if that is out of range.
     */
    private void highlightAtNames(Editable s) {
        if (atToList == null || atToList.isEmpty()) {
            return;
        }
        SpannableString spannableString = new SpannableString(s);
        for (AtToInfo at : atToList) {
            SparseIntArray atPos = new SparseIntArray();
            int startIndex = 0;
            while (startIndex < s.length()) {
                int index = s.toString().indexOf(at.getDisplayName(), startIndex);
                if (index >= 0) {
                    spanChanges = true;
                    int atEnd = index + at.getDisplayName().length();
                    atPos.put(index, atEnd);
                    ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#FF0066CC"));
                    spannableString.setSpan(span, index, atEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Resumes right after the match, so occurrences never overlap.
                    startIndex = index + at.getDisplayName().length() - 1 + 1;
                } else {
                    break;
                }
            }
            at.setStartAndEndPosition(atPos);
        }

        if (spanChanges) {
            setText(spannableString);
            pendingDeleteLength = 0;
        }
        try {
            setSelection(cursorPosition);
        } catch (Exception e) {
            e.printStackTrace();
            setSelection(s.length());
        }
    }

    public TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // A count one larger than after means a net removal of one character, as with
            // backspace; its offset is kept for removeAtSpanAtCursor.
            if (count - after == 1) {
                deleting = true;
                changeStart = start;
            } else {
                deleting = false;
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Skips pure deletions and the highlight pass. Only the first inserted character is
            // checked, so the callback fires only when exactly one character, "@", was typed.
            if (count > 0 && !spanChanges) {
                pendingDeleteLength = count;
                atInsertPosition = start;
                String cha = s.toString().substring(start, start + 1);
                if (triggerEnabled && count == 1 && StringUtils3.isSame(cha, atSymbol) && callbackListener != null) {
                    callbackListener.onAtTriggered();
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            Logger.debug("MyEditText", "afterTextChanged >>> " + s.toString());
            if (s.length() <= 0) {
                return;
            }
            // This is the nested pass caused by highlightAtNames' setText.
            if (spanChanges) {
                spanChanges = false;
                return;
            }

            // This is the nested pass caused by deleteSpanRemainder's own delete; stopping here
            // keeps it from being processed twice.
            if (pendingDeleteLength < 0) {
                pendingDeleteLength = 0;
                return;
            }

            // 检测是否删除了@名字
            if (deleting) {
                removeAtSpanAtCursor(s);
                deleting = false;
            }
            handleEditAfterChangeInternal(s);

            highlightAtNames(s);
        }
    };

    /**
     * changeStart is the removed character's offset. After the increment it points just past it,
     * so a span is hit when start < changeStart <= end. Example: with span 4→8 and backspace at 7,
     * changeStart becomes 8 and the span is hit. The entry is dropped if that was its only
     * occurrence; otherwise only that occurrence is dropped. The three remaining characters, now
     * 4..7, are deleted, and the caret moves to 4.
     */
    private void removeAtSpanAtCursor(Editable s) {
        cursorPosition = changeStart;
        if (atToList == null || atToList.isEmpty()) {
            return;
        }
        changeStart++;

        for (int i = 0; i < atToList.size(); i++) {
            AtToInfo at = atToList.get(i);
            SparseIntArray spanInfo = at.getStartAndEndPosition();

            for (int j = 0; j < spanInfo.size(); j++) {
                int start = spanInfo.keyAt(j);
                int end = spanInfo.valueAt(j);
                if (changeStart > start && changeStart <= end) {
                    deleting = false;
                    if (spanInfo.size() == 1) {
                        atToList.remove(i);
                    } else {
                        spanInfo.removeAt(j);
                    }

                    try {
                        Logger.debug("MyEditText", " delete ^^^^^  start=" + start + " end=" + end);
                        cursorPosition = start;
                        s.delete(start, end - 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }

    }

    /**
     * Undoes insertions only for user typing while mentions exist; otherwise it clears the pending
     * count. fromDataSet covers just one pass.
     */
    private void handleEditAfterChangeInternal(Editable s) {
        if (!fromDataSet && pendingDeleteLength > 0 && atToList != null && !atToList.isEmpty()) {
            // 检查是否在@名字中间插入了字符
            deleteSpanRemainder(s);
        } else {
            pendingDeleteLength = 0;
        }

        if (fromDataSet) {
            fromDataSet = false;
        }
    }

    /**
     * The caret sits after the inserted run, so subtracting the count gives where the run began.
     * If that lies strictly inside a recorded span, the run is deleted. Example: with span 4→8,
     * typing "x" at 6 leaves the caret at 7, deleteStart is 6, 4<6<8 holds, so 6..7 is deleted.
     */
    private void deleteSpanRemainder(Editable s) {
        cursorPosition = getSelectionStart();
        int deleteStart = getSelectionStart() - pendingDeleteLength;
        for (AtToInfo at : atToList) {
            SparseIntArray spanInfo = at.getStartAndEndPosition();
            for (int i = 0; i < spanInfo.size(); i++) {
                int start = spanInfo.keyAt(i);
                int end = spanInfo.valueAt(i);
                if (deleteStart > start && deleteStart < end) {
                    cursorPosition = deleteStart;
                    int afterDeleteEnd = pendingDeleteLength + deleteStart;
                    // Set before the delete so the nested watcher pass that the delete triggers
                    // sees -1 and stops.
                    pendingDeleteLength = -1;
                    try {
                        s.delete(deleteStart, afterDeleteEnd);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
    }

    /**
     * Treats the listed names as laid end to end from offset 0 and adds up their lengths until
     * changeStart+1 falls within the running total. Example: with lengths 3 and 4 and changeStart
     * 5, the totals are 3 (6>3) and then 7 (6<=7). That selects the second name, with start 3 and
     * end 3+4-1=6, so 3..6 is deleted.
     */
    private void deleteWholeAtName(Editable s) {
        if (deleting && atToList != null && !atToList.isEmpty()) {
            //@名字的总长度，在一个循环中累加计算，每次增加一个@内容的长度
            int atDisplayNameLengthSum = 0;
            //遍历所有的@内容
            for (int i = 0; i < atToList.size(); i++) {
                //获取当前@内容的长度
                int atDisplayNameLength = atToList.get(i).getDisplayName().length();
                atDisplayNameLengthSum += atDisplayNameLength;
                //变化位置落在累计长度内时，删除当前@名字
                if (changeStart + 1 <= atDisplayNameLengthSum) {
                    deleting = false;
                    //@内容起始位置 = 累计长度 - @名字内容的长度
                    int start = atDisplayNameLengthSum - atDisplayNameLength;
                    //@内容结束位置 = 内容起始位置 + @名字的长度 - 1
                    int end = atDisplayNameLength + start - 1;
                    atToList.remove(i);
                    try {
                        Logger.debug("MyEditText", " delete ^^^^^  start=" + start + " end" + end);
                        s.delete(start, end);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
        deleting = false;
    }


}
