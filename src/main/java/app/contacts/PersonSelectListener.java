/*
 * Callback interface for picking a contact person or clearing the selection.
 */
package app.contacts;

import com.elnoren.study.contacts.ContactPersonInfo;

public interface PersonSelectListener {

    void onPersonSelected(ContactPersonInfo person);

    void onSelectionCleared();
}
