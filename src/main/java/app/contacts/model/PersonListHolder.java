/*
 * Pairs a list of contact persons with an int position in one mutable holder whose fields are
 * public.
 */
package app.contacts.model;

import com.elnoren.study.contacts.ContactPersonInfo;

import java.util.ArrayList;

public class PersonListHolder {
    public ArrayList<ContactPersonInfo> persons;
    public int position;

    public PersonListHolder(ArrayList<ContactPersonInfo> persons, int position) {
        this.persons = persons;
        this.position = position;
    }
}
