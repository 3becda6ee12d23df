package base.lib.reader.engine;

import reader.model.DisplaySettings;
import reader.model.NoteListener;

/**
 * Told when the reader's display settings change (through the note event hub), to follow the
 * page theme.
 */
public interface SettingsListener extends NoteListener {

    void onThemeChanged(DisplaySettings settings);

    @Override
    default void onNoteChanged(DisplaySettings displaySettings) {
        if (displaySettings != null) {
            onThemeChanged(displaySettings);
        }
    }
}
