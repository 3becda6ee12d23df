/*
 * An AppCompatEditText that colours the mention spans reported by EmojiSpanParser and turns an
 * input-method delete into a DEL key event. Its TextWatcher tracks the caret: beforeTextChanged
 * decides whether a change is a user edit, onTextChanged moves cursorPosition past the inserted
 * characters, and afterTextChanged either rebuilds highlighting or only restores the caret.
 * applyAtHighlight calls setText only while spans exist or just after they vanish.
 * previousTrackCursor records that call, so the change it causes reads as untracked. The class
 * also keeps list-based mention helpers working on atToList and per-entry positions.
 */
package com.elnoren.mobile.group.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.elnoren.mobile.group.AtToInfo;

import app.log.Logger;
import chat.message.DeleteInterceptInputConnection;
import json.JsonParser;
import app.net.http2.EmojiSpanParser;

import java.util.ArrayList;
import java.util.List;

public class AtToInBlueEditText extends AppCompatEditText {
    public final String atSymbol = "@";
    public ArrayList<AtToInfo> atToList;
    public boolean triggerEnabled = true;
    public boolean editState;
    public boolean fromDataSet;
    public boolean deleting;
    //用来记录变换的是非高亮显示方式  防止递归调用 onTextChanged
    public boolean spanChanges;
    public boolean spanSkip;
    /**
     * Whether the last applyAtHighlight found at least one span.
     */
    public boolean hasColoredSpans; // 记录是否已处理过蓝色span
    public int pendingDeleteLength = 0;  //要删除的字符数量
    public int changeStart;
    //输入@位置
    public int atInsertPosition;
    public int cursorPosition;
    // 是否需要跟踪光标位置
    public boolean trackCursor = true;
    // 记录上次的span状态，用于避免不必要的重新设置
    public boolean previousHasSpans = false;
    // 记录上次是否重新设置了文本
    public boolean previousTrackCursor = false;

    /**
     * After applyAtHighlight's setText both flags are true, so the nested change reads as
     * unchanged and goes untracked. On the next user edit the flags differ again, because
     * trackCursor was set false.
     */
    private boolean hasTrackStateChanged() {
        return previousTrackCursor != trackCursor;
    }

    public AtToInBlueCallback callbackListener;

    public String getAtToNameJsonString() {
        if (atToList != null && !atToList.isEmpty()) {
            return JsonParser.getInstance().toJson(atToList);
        }
        return "";
    }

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

    public void setCallbackListener(AtToInBlueCallback callbackListener) {
        this.callbackListener = callbackListener;
    }

    public void setIsEditState(boolean editState) {
        this.editState = editState;
        this.triggerEnabled = !editState;
    }

    /**
     * Adds the other watcher, then removes and re-adds textWatcher so it stays registered after it
     * and runs last. When textWatcher itself is passed, only the final add runs.
     */
    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        // 总是重新绑定我们的 textWatcher
        if (watcher != textWatcher) {
            // 这里用 super 调用，避免递归
            super.removeTextChangedListener(textWatcher);
            super.addTextChangedListener(watcher);
        }
        // 确保我们的 textWatcher 始终有效
        super.addTextChangedListener(textWatcher);
    }

    /**
     * Wraps the connection so a delete from the soft keyboard is replayed as a DEL key-down
     * through onKeyDown; returning true reports it as handled.
     */
    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection inputConnection = super.onCreateInputConnection(outAttrs);
        DeleteInterceptInputConnection myInputConnection = new DeleteInterceptInputConnection(inputConnection, false);
        myInputConnection.setDeleteListener(new DeleteInterceptInputConnection.DeleteListener() {
            @Override
            public boolean onDeleteIntercept() {
                KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                AtToInBlueEditText.this.onKeyDown(KeyEvent.KEYCODE_DEL, event);
                return true;
            }
        });
        return myInputConnection;
    }

    public void removeAtInfo(int index) {
        atToList.remove(index);
    }

    public void clearAtInfos() {
        atToList.clear();
    }


    public AtToInBlueEditText(Context context) {
        this(context, null);
    }

    public AtToInBlueEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public AtToInBlueEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    private void initialize(Context context) {
        atToList = new ArrayList<>();
        addTextChangedListener(textWatcher);
    }

    /**
     * Colours every occurrence of each listed display name and stores its start and exclusive end
     * on the entry. A match sets spanChanges, and setText then replaces the whole content before
     * the caret is restored.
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

                    ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#FF0099FF"));
                    spannableString.setSpan(span, index, atEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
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
            boolean hasStateChanged = hasTrackStateChanged();
            // The && binds first, so a change goes untracked if it neither removes nor adds
            // anything, or if the flags match, as on the nested setText.
            if(after <= 0 && count <= 0 || !hasStateChanged) {
                trackCursor = false;
            }else{
                // Starts from the change offset; onTextChanged adds the inserted count. Example:
                // typing "a" at 5 gives 6, while deleting one character at 5 leaves 5.
                cursorPosition = start;
                trackCursor = true;
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // 跟踪光标：按插入的字符数后移
            if(trackCursor) {
                cursorPosition = cursorPosition + count;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            Logger.debug("MyEditText", "afterTextChanged >>> " + s.toString());

            // Tracked edits re-highlight; untracked ones, including the nested setText, only
            // restore the caret.
            if(trackCursor) {
                applyAtHighlight(s);
            } else  {
                setCursorPosition(s.toString());
            }
        }
    };

    /**
     * 将光标设置到 cursorPosition，失败时移到文本末尾。
     * @param cursor 当前文本
     */
    private void setCursorPosition(String cursor) {
        // setSelection throws when cursorPosition is past the end of the text; the fallback puts
        // the caret at the end.
        try {
            setSelection(cursorPosition);
        } catch (Exception e) {
            setSelection(cursor.length());
            e.printStackTrace();
        }
    }

    /**
     * Sums display-name lengths as if the names sat end to end from offset 0, and deletes the
     * first one whose running total reaches changeStart+1. Example: with lengths 2 and 5 and
     * changeStart 3, totals 2 and 7 pick the second name, so 2..6 is deleted.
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

    /**
     * Finds the span with start < changeStart+1 <= end and drops that occurrence, or the whole
     * entry if it was its only one. It then deletes start..end-1 and moves the caret to start.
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
     * Undoes insertions inside names only for user typing while mentions exist, and clears
     * fromDataSet after one pass.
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
     * Deletes the just-inserted run when its start, caret minus count, lies strictly inside a
     * recorded span; -1 makes later code see the count as spent.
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

    public interface AtToInBlueCallback {
        void onAtTriggered();
    }

    /**
     * Keys are span starts and values their ends, as applyAtHighlight reads them.
     */
    private SparseIntArray findAtSpans(CharSequence text) {
        return EmojiSpanParser.parse(text);
    }


    // 设置@内容的高亮颜色
    private void applyAtHighlight(CharSequence text) {
        // Rebuilds the colouring from scratch each time: the whole text gets the current text
        // colour, then each parsed span gets blue.
        SparseIntArray atSpanInfoList = findAtSpans(text);
        // 创建新的SpannableString用于一次性设置
        SpannableString newText = new SpannableString(text);

        //设置默认颜色
        int defaultColor = getCurrentTextColor();
        newText.setSpan(new ForegroundColorSpan(defaultColor), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        //遍历匹配到的 Spann 列表
        if (atSpanInfoList != null && atSpanInfoList.size() > 0) {
            hasColoredSpans = true; // 标记已找到蓝色span

            for (int i = 0; i < atSpanInfoList.size(); i++) {
                int startIndex = atSpanInfoList.keyAt(i);    //设置 Span 的 start
                // Keys are unique in a SparseIntArray, so this equals valueAt(i).
                int endIndex = atSpanInfoList.get(startIndex);     // 设置 Span 的end

                ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#FF0099FF"));
                newText.setSpan(colorSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } else {
            hasColoredSpans = false;
        }

        // 只在需要时才重新设置
        if (needsRehighlight()) {
            // Set before setText so the nested watcher pass sees both flags true and stays
            // untracked.
            previousTrackCursor = true;
            setText(newText);
            // The nested pass leaves cursorPosition alone, so this restores the tracked caret.
            setCursorPosition(text.toString());
        } else {
            previousTrackCursor = false;
        }

        // 更新状态记录
        previousHasSpans = hasColoredSpans;
    }

    // 检查是否需要重新设置高亮
    private boolean needsRehighlight() {
        // 状态发生变化或存在高亮时需要重新设置
        return previousHasSpans != hasColoredSpans || hasColoredSpans;
    }

}
