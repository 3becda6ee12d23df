/*
 * Subclasses BasePersonAdapter, and its only override, createView, passes straight through to the
 * base implementation; SystemContactsFragment uses it as its list adapter.
 */
package app.contacts.select;

import android.content.Context;
import android.view.View;

import com.elnoren.study.contacts.ContactPersonInfo;

public class DeptHelper extends BasePersonAdapter {
    public DeptHelper(Context context) {
        super(context);
    }

    @Override
    public View createView(ContactPersonInfo person, View convertView) {
        return super.createView(person, convertView);
    }
}
