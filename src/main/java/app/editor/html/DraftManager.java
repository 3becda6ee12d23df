package app.editor.html;

import android.content.Context;

import com.elnoren.libhtmleditor.bean.EditingItemStatus;

/**
 * The format state of the text being edited (the "draft" the style buttons work on): the editor
 * page reports it as the cursor moves, and each style change updates it and returns the script
 * that applies the change in the page.
 */
public class DraftManager {
    private static DraftManager instance;

    private EditingItemStatus currentDraft;

    public static synchronized DraftManager getInstance(Context context) {
        if (instance == null) {
            instance = new DraftManager();
        }
        return instance;
    }

    public EditingItemStatus getCurrentDraft() {
        return currentDraft;
    }

    /** Starts with plain text when no state was reported yet. */
    public void loadDraft() {
        if (currentDraft == null) {
            currentDraft = new EditingItemStatus();
        }
    }

    public void createDraft() {
        currentDraft = new EditingItemStatus();
    }

    public void clear() {
        currentDraft = null;
    }

    /** The state the page reported at the cursor. */
    public void updateStatus(EditingItemStatus status) {
        currentDraft = status;
    }

    public EditingItemStatus getEditingStatus() {
        return currentDraft;
    }

    /** The current state; plain text when none was reported. */
    public EditingItemStatus getStatus() {
        loadDraft();
        return currentDraft;
    }

    public String setBold(boolean bold) {
        getStatus().setBold(bold);
        return "zss_editor.setBold()";
    }

    public String setItalic(boolean italic) {
        getStatus().setItalic(italic);
        return "zss_editor.setItalic()";
    }

    public String setUnderline(boolean underline) {
        getStatus().setUnderline(underline);
        return "zss_editor.setUnderline()";
    }

    public String setStrikeThrough(boolean strikeThrough) {
        getStatus().setStrikeThrough(strikeThrough);
        return "zss_editor.setStrikeThrough()";
    }

    public String setHighlight(boolean highlight) {
        getStatus().setHighlight(highlight);
        return "zss_editor.setHighlight()";
    }

    /** 0 left, 1 centre, 2 right. */
    public void setAlignment(int justifyType) {
        getStatus().setJustifyType(justifyType);
    }

    /** Size 0 (smallest) to 3. */
    public String setFontSize(int size) {
        getStatus().setFontsize(size);
        return "zss_editor.setFontSize(" + size + ")";
    }

    /** Colour 0 black, 1 red, 2 yellow, 3 green, 4 purple, 5 gray. */
    public String setFontColor(int color) {
        getStatus().setTextcolor(color);
        return "zss_editor.setTextColor(" + color + ")";
    }
}
