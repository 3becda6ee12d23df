/*
 * Base listener for a dynamic feed and its note display. Every callback is an empty default, so a
 * subclass overrides only the events it handles. The events cover closing, refreshing, index
 * changes, actions on a DynamicDataInfo item, opening notes or recommendations, and image or text
 * interaction.
 */
package app.attachment.popup;

import android.view.View;

import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.NoteText;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendNote;

public class DynamicEventListener {

    public void onClose() {}

    public void onRefresh() {}

    public void onIndexChanged(int index) {}

    public void onDynamicOpened(DynamicDataInfo dynamicData) {}

    public void onDynamicRenamed(DynamicDataInfo dynamicData) {}

    public void onDynamicTagged(DynamicDataInfo dynamicData) {}

    public void onDynamicExported(DynamicDataInfo dynamicData) {}

    public void onDynamicRestored(DynamicDataInfo dynamicData) {}

    public void onDynamicDeleted(DynamicDataInfo dynamicData) {}

    public void onDynamicShared(DynamicDataInfo dynamicData) {}

    public void onDynamicMoved(DynamicDataInfo dynamicData) {}

    public void onDynamicLocked(DynamicDataInfo dynamicData) {}

    public void onDynamicTop(DynamicDataInfo dynamicData) {}

    public void onDynamicCollected(DynamicDataInfo dynamicData) {}


    /**
     * Long clicks and menu clicks also pass along the View that was touched.
     */
    public void onDynamicLongClick(DynamicDataInfo dynamicData, View view) {
    }

    public void onDynamicMenuClick(DynamicDataInfo dynamicData, View view) {
    }

    public void onNoteOpened(NoteInfo note) {}

    public void onRecommendOpened(RecommendNote recommendNote) {
    }

    public void onNoteDeleted(NoteInfo note) {}

    public void onImageClick(NoteImage image, int imageIndex) {}

    public void onImageLongClick(NoteImage image, int imageIndex) {}

    /**
     * The can* checks all return false by default, so image deletion, image selection, editing and
     * text selection stay off until a subclass turns them on.
     */
    public boolean canDeleteImage(NoteImage image, int imageIndex) { return false; }

    public boolean canSelectImage(NoteImage image, int imageIndex) { return false; }

    public boolean canEdit() {
        return false;
    }

    public boolean canSelectText(NoteText note, int index) {
        return false;
    }

    public void onTextClick(NoteText note, int index) {}

    public void onValueChanged(String key, String newValue) {}
}
