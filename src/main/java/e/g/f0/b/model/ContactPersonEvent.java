/*
 * Wraps one ContactPersonInfo, given at construction, in a public field that its getter returns.
 */
package e.g.f0.b.model;

import com.elnoren.study.contacts.ContactPersonInfo;

public class ContactPersonEvent {

    public ContactPersonInfo contactInfo;

    public ContactPersonEvent(ContactPersonInfo contactInfo) {
        this.contactInfo = contactInfo;
    }

    public ContactPersonInfo getContactInfo() {
        return contactInfo;
    }
}
