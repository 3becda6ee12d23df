/*
 * Holds a single ContactPersonInfo passed at construction, exposed as a public field and getter.
 */
package e.g.f0.b.model;

import com.elnoren.study.contacts.ContactPersonInfo;

public class ContactPersonHolder {

    public ContactPersonInfo contactInfo;

    public ContactPersonHolder(ContactPersonInfo contactInfo) {
        this.contactInfo = contactInfo;
    }

    public ContactPersonInfo getContactInfo() {
        return contactInfo;
    }

}
