package app.mobile.main.home.popup;

import app.home.popup.HomeMenuPopup;

/**
 * The folder menu of the collection (R.array.my_folder_options) on top of HomeMenuPopup: the
 * popup's create-folder, create-subject, create-course and edit items reach onCreateFolder,
 * onCreateSubject, onCreateCourse and onEditMode; the popup's other items reach onOption1..6 and
 * onShowInfo in the order HomeMenuPopup lists them.
 */
public abstract class HomeMenuListener implements HomeMenuPopup.MenuActionListener {

    public abstract void onOption1();

    public abstract void onOption2();

    public abstract void onOption3();

    public abstract void onOption4();

    public abstract void onOption5();

    public abstract void onOption6();

    public abstract void onEditMode();

    public abstract void onCreateSubject();

    public abstract void onShowInfo();

    @Override
    public abstract void onCreateFolder();

    @Override
    public abstract void onCreateCourse();

    @Override
    public void onCreateFolderSubject() {
        onCreateSubject();
    }

    @Override
    public void onEditResources() {
        onEditMode();
    }

    @Override
    public void onScan() {
        onOption1();
    }

    @Override
    public void onPersonalTab() {
        onOption2();
    }

    @Override
    public void onAppMarket() {
        onOption3();
    }

    @Override
    public void onBookmark() {
        onOption4();
    }

    @Override
    public void onCreateGroup() {
        onOption5();
    }

    @Override
    public void onCreateResource() {
        onOption6();
    }

    @Override
    public void onSortResource() {
        onEditMode();
    }

    @Override
    public void onInviteCode() {
        onShowInfo();
    }

    @Override
    public void onRoomTransfer() {
        onShowInfo();
    }
}
