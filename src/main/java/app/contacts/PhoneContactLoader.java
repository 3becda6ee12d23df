/*
 * Reads the device's contacts through the contacts provider and turns each one into a
 * ContactPersonInfo with a uid, name, phone, email and search text. loadContacts runs the query in
 * a background task and delivers the list through observe with the given owner and observer.
 * queryContacts walks the Data rows sorted by contact id, and readContact consumes all adjacent
 * rows of one contact, leaving the cursor on the first row of the next contact. Only contacts that
 * have a valid phone and match the keyword are returned.
 */
package app.contacts;

import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Data;

import com.elnoren.study.contacts.ContactPersonInfo;

import app.contacts.pinyin.ShareIndex;
import app.core.task.BackgroundTask;
import e.g.i.e.e.c.TaskExecutor;
import app.core.task.TaskCallback;
import app.net.http2.EmojiSpanParser;
import app.net.http2.StringUtils3;

import java.util.ArrayList;
import java.util.List;

public class PhoneContactLoader {

    public Context context;

    public PhoneContactLoader(Context c) {
        context = c;
    }

    /**
     * Items whose type is 2 contribute their pinyin field and all others their name field. Each
     * part is followed by a space and the whole text is lowercased, so two items give "x y ".
     */
    private String buildSearchText(String name) {
        ArrayList<ShareIndex.Item> items = ShareIndex.getInstance().search(name);
        StringBuilder sb = new StringBuilder();

        if (items != null && items.size() > 0) {
            for(ShareIndex.Item item : items) {
                if (2 == item.type) {
                    sb.append(item.pinyin);
                    sb.append(" ");
                } else {
                    sb.append(item.name);
                    sb.append(" ");
                }
            }
        }
        return sb.toString().toLowerCase();
    }

    public void loadContacts(LifecycleOwner owner, final String keyword, TaskCallback observer) {
        TaskExecutor.getInstance().execute(new BackgroundTask<List<ContactPersonInfo>>() {
            @Override
            public List<ContactPersonInfo> doInBackground() {
                String key = null;
                // An empty keyword is treated as null, which returns every contact that has a
                // phone.
                if (keyword != null && keyword.length() > 0) {
                    key = keyword;
                }
                return queryContacts(key);
            }
        }).observe(owner, observer);
    }

    /**
     * keyword to search, return persons list
     */
    private ArrayList<ContactPersonInfo> queryContacts(String keyword) {
        ArrayList<ContactPersonInfo> personList = new ArrayList<ContactPersonInfo>();
        Cursor cursor = null;
        final String[] projection = { Data.CONTACT_ID, Data.MIMETYPE, Data.DATA1 };
        // Ascending contact-id order keeps all rows of one contact adjacent, which readContact
        // relies on to know where a contact ends.
        String sortOrder = Data.CONTACT_ID + " ASC";
        try {
            cursor = context.getContentResolver().query(Data.CONTENT_URI,
                    projection, null, null, sortOrder);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A failed or null query gives an empty list rather than an error.
        if (cursor == null) {
            return personList;
        }
        // readContact leaves the cursor on the next contact's first row, or after the last row, so
        // this loop never moves the cursor itself and stops when isAfterLast is true.
        if (cursor.moveToNext()) {
            do {
                ContactPersonInfo person = readContact(cursor);
                // The raw contact id gets a "sys_" prefix, e.g. 42 becomes "sys_42". The prefix is
                // added after readContact has used the bare id to find the contact's rows.
                person.setUid("sys_" + person.getUid());

                boolean match = false;
                if (StringUtils3.isEmpty(keyword)) {
                    match = true;
                } else {
                    // The keyword is matched as a case-insensitive substring of name, phone or
                    // email. A null field never matches.
                    if (containsIgnoreCase(person.getName(), keyword)
                            || containsIgnoreCase(person.getPhone(), keyword)
                            || containsIgnoreCase(person.getEmail(), keyword)) {
                        match = true;
                    }
                }
                //only export phone number
                if (match && !StringUtils3.isEmpty(person.getPhone())) {
                    personList.add(person);
                }
            } while (cursor.isAfterLast() == false);
        }
        cursor.close();
        return personList;
    }

    private ContactPersonInfo readContact(Cursor cursor) {
        ContactPersonInfo person = new ContactPersonInfo();
        int contactIdIndex = cursor.getColumnIndex(Data.CONTACT_ID);
        int mimeTypeIndex = cursor.getColumnIndex(Data.MIMETYPE);
        int datalIndex = cursor.getColumnIndex(Data.DATA1);
        person.setUid(cursor.getString(contactIdIndex));
        person.setType(4);
        // rows are sorted by contact id; stop at the first row of the next contact
        do {
            // The first row of the next contact stops the loop without consuming it, so the caller
            // reads that row as the start of the next contact.
            if (!cursor.getString(contactIdIndex).equals(person.getUid())) {
                break;
            }

            String type = cursor.getString(mimeTypeIndex);
            if (type.equals(CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) {
                // phone
                String number = cursor.getString(datalIndex);
                if (!StringUtils3.isEmpty(number)) {
                    // Removes spaces, commas and hyphens, then a leading +86. For example, "+86
                    // 123-4567" becomes "+861234567" and then "1234567".
                    number = number.replaceAll("[ ,-]", "");
                    if (number.startsWith("+86")) {
                        number = number.substring(3).trim();
                    }
                }
                // Only the first number that passes isValidPhone is kept. Later or invalid numbers
                // are ignored.
                if (StringUtils3.isEmpty(person.getPhone()) && EmojiSpanParser.isValidPhone(number)) {
                    person.setPhone(number);
                }
            } else if (type.equals(CommonDataKinds.Email.CONTENT_ITEM_TYPE)) {
                // email
                String email = cursor.getString(datalIndex);
                // Only the first email that passes isValidEmail is kept.
                if (StringUtils3.isEmpty(person.getEmail()) && EmojiSpanParser.isValidEmail(email)) {
                    person.setEmail(email);
                }
            } else if (type.equals(CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)) {
                // name
                person.setName(cursor.getString(datalIndex));
                // If a contact has several name rows, the last one wins, and its search text is
                // rebuilt each time.
                person.setFullpinyin(buildSearchText(person.getName()));
            }

        } while (cursor.moveToNext());
        return person;
    }

    private boolean containsIgnoreCase(String big, String small) {
        // An empty or null text never matches. The search text is non-empty at every call here, so
        // lowercasing it does not fail.
        if (StringUtils3.isEmpty(big)) {
            return false;
        }
        big = big.toLowerCase();
        small = small.toLowerCase();
        return big.contains(small);
    }
}
