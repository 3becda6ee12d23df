package app.core.mobile.note.ui;

import app.note.detail2.RecycleBinFragment;

/**
 * The recycle bin list as the search screen shows it: the search keyword filters the items.
 */
public class RubbishListFragment extends RecycleBinFragment {
}
