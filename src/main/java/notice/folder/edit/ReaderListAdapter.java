/*
 * Extends the friend-list adapter so that each reader row also shows when the person read the
 * notice, formatted with TimeFormatter2, and hides the time view when no read time is set.
 */
package notice.folder.edit;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import app.contacts.select.FriendListAdapter2;
import app.media.TimeFormatter2;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.widget.FriendItemView;

import java.util.List;

public class ReaderListAdapter extends FriendListAdapter2 {


    public ReaderListAdapter(Context context, List list) {
        super(context, list);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        if (view instanceof FriendItemView) {
            FriendItemView cv = (FriendItemView) view;
            ContactPersonInfo person = getItem(position);
            // A read time of 0 means there is none. The view is set to GONE or VISIBLE on every
            // call because rows can be recycled and would otherwise keep another person's time.
            if (person.getReaderTime() == 0) {
                cv.timeView.setVisibility(View.GONE);
            } else {
                cv.timeView.setVisibility(View.VISIBLE);
                cv.timeView.setText(TimeFormatter2.formatTime(person.getReaderTime()));
            }
        }
        return view;
    }
}
