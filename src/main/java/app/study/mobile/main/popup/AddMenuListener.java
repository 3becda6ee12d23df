/*
 * Callbacks for the add menu's items. AddMenuPopup dismisses itself and then calls at most one of
 * them per tap, chosen by the tapped item's text.
 */
package app.study.mobile.main.popup;

/**
 * The actions of the collection's "add" menu (AddMenuPopup).
 */
public interface AddMenuListener {

    void onCreateFolder();

    void onCreateSubject();

    void onCreateCourse();

    void onCreateGroup();

    void onAddResource();

    void onEditResources();

    void onSwitchMode();

    void onScan();

    void onInvitationCode();

    void onAppMarket();

    void onStudyRoom();

    void onShareStudyRoom();
}
