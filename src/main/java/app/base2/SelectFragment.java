package app.base2;

/**
 * The receiver picker (contacts, courses, groups, chat groups) under the name its openers use;
 * launch(activity, config) opens it for a result (SubjectTableCallback.REQUEST_SELECT).
 */
public class SelectFragment extends SubjectTableCallback {
}
