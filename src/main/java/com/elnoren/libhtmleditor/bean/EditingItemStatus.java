/*
 * Parses the JSON status object that the editor page reports for the cursor into typed fields,
 * which the screen then reads through the getters. createFromJsValue builds one from text. A
 * missing key leaves its field at 0 or false instead of failing, so a reader cannot tell an absent
 * key from a real zero. Setters exist for font size, colour, alignment and the five inline styles,
 * but not for list type or undo/redo.
 */
package com.elnoren.libhtmleditor.bean;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑器光标处的格式状态（编辑器页面以 JSON 回传）：字号、颜色、对齐、列表、粗斜体等，以及能否撤销/重做。
 */
public class EditingItemStatus {
    private int fontsize;
    private int textcolor;
    private int justifyType;
    private int orderedListType;
    private boolean bold;
    private boolean italic;
    private boolean underline;
    private boolean strikeThrough;
    private boolean highlight;
    private boolean hasUndo;
    private boolean hasRedo;

    /**
     * @return 解析出的状态；值为空或不是 JSON 时为 null
     */
    public static EditingItemStatus createFromJsValue(String value) {
        // Null and empty text both give null without parsing, the same result as malformed JSON.
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        try {
            // Only a JSON object parses here; text such as an array or a bare number throws
            // JSONException and yields null.
            JSONObject json = new JSONObject(value);
            EditingItemStatus status = new EditingItemStatus();
            // optInt returns 0 for a missing key and converts numeric strings, e.g.
            // {"fontsize":"18"} gives 18; a non-numeric value also gives 0.
            status.fontsize = json.optInt("fontsize");
            status.textcolor = json.optInt("textcolor");
            status.justifyType = json.optInt("justifyType");
            status.orderedListType = json.optInt("orderedListType");
            // optBoolean yields false for a missing key, and also accepts the strings "true" and
            // "false".
            status.bold = json.optBoolean("bold");
            status.italic = json.optBoolean("italic");
            status.underline = json.optBoolean("underline");
            status.strikeThrough = json.optBoolean("strikeThrough");
            status.highlight = json.optBoolean("highlight");
            status.hasUndo = json.optBoolean("hasUndo");
            status.hasRedo = json.optBoolean("hasRedo");
            return status;
        } catch (JSONException e) {
            return null;
        }
    }

    public int getFontsize() {
        return fontsize;
    }

    public int getTextcolor() {
        return textcolor;
    }

    public int getJustifyType() {
        return justifyType;
    }

    public int getOrderedListType() {
        return orderedListType;
    }

    public boolean isBold() {
        return bold;
    }

    public boolean isItalic() {
        return italic;
    }

    public boolean isUnderline() {
        return underline;
    }

    public boolean isStrikeThrough() {
        return strikeThrough;
    }

    public boolean isHighlight() {
        return highlight;
    }

    public boolean isHasUndo() {
        return hasUndo;
    }

    public boolean isHasRedo() {
        return hasRedo;
    }

    public void setFontsize(int fontsize) {
        this.fontsize = fontsize;
    }

    public void setTextcolor(int textcolor) {
        this.textcolor = textcolor;
    }

    public void setJustifyType(int justifyType) {
        this.justifyType = justifyType;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
    }

    public void setUnderline(boolean underline) {
        this.underline = underline;
    }

    public void setStrikeThrough(boolean strikeThrough) {
        this.strikeThrough = strikeThrough;
    }

    public void setHighlight(boolean highlight) {
        this.highlight = highlight;
    }
}
