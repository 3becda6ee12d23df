/*
 * Lists the readers of a notice, each with display name, school name, read time and avatar. In
 * selection mode each row also shows a checkbox. Its drawable shows whether the person is
 * preselected, selected or neither, and matching is always by puid. The selection lists are held
 * by reference and set from outside. The adapter itself never changes them, and it does not
 * refresh rows when they are replaced or when the mode changes.
 */
package app.chat.course.viewer;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.study.contacts.ContactPersonInfo;

import app.net.common.base.CommonHelper;
import app.util2.ImageLoader2;
import app.net.http2.QueryStrings;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NoticeReaderAdapter extends android.support.v7.widget.RecyclerView.Adapter {
    /**
     * Both lists are matched by puid, not by object identity. The setters replace these
     * references, and getSelectedPersons returns the same list object.
     */
    public ArrayList<ContactPersonInfo> selectedPersons = new ArrayList<>();
    public ArrayList<ContactPersonInfo> preselectedPersons = new ArrayList<>();
    /**
     * Read only during binding, so changing it affects rows bound afterwards.
     */
    public boolean selectionMode;
    public CommonHelper helper = CommonHelper.getInstance();
    public List<ContactPersonInfo> persons;
    public Context context;

    public NoticeReaderAdapter(Context context, List<ContactPersonInfo> list) {
        this.context = context;
        persons = list;
    }


    public void setPreselectedPersons(ArrayList<ContactPersonInfo> personList) {
        preselectedPersons = personList;
    }


    public void setSelectedPersons(ArrayList<ContactPersonInfo> personList) {
        selectedPersons = personList;
    }

    public ArrayList<ContactPersonInfo> getSelectedPersons() {
        return selectedPersons;
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    public Object getItem(int position) {
        return persons.get(position);
    }


    @Override
    public int getItemCount() {
        // A null persons list shows as an empty list. The other methods still index persons
        // directly.
        return persons == null ? 0 : persons.size();
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ContactPersonInfo person = persons.get(position);
        if (holder instanceof NoticeReaderAdapter.ReaderViewHolder) {
            bindPerson(person, (NoticeReaderAdapter.ReaderViewHolder) holder);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the root's layout params from the XML are not resolved
        // against the list.
        View view = LayoutInflater.from(context).inflate(R.layout.item_notice_reader, null);
        return new NoticeReaderAdapter.ReaderViewHolder(view);
    }

    /**
     * Linear scan calling equals on each selected entry's puid, so an entry with a null puid
     * throws.
     */
    private boolean containsSelected(ContactPersonInfo personInfo) {
        for (ContactPersonInfo p : selectedPersons) {
            if (p.getPuid().equals(personInfo.getPuid()))
                return true;
        }
        return false;
    }


    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    /**
     * Preselected takes precedence over selected. A preselected row only gets its own drawable,
     * with no setChecked call. The other two branches set both the drawable and the checked state.
     */
    private void bindPerson(ContactPersonInfo person, NoticeReaderAdapter.ReaderViewHolder holder) {
        if (selectionMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
            if (isPreselected(person)) {
                holder.checkBox.setButtonDrawable(com.fanzhou.R.drawable.group_member_mr_checked);
            } else if (containsSelected(person)) {
                holder.checkBox.setButtonDrawable(com.fanzhou.R.drawable.group_member_checked);
                holder.checkBox.setChecked(containsSelected(person));
            } else {
                holder.checkBox.setButtonDrawable(com.fanzhou.R.drawable.state_unchecked);
                holder.checkBox.setChecked(containsSelected(person));
            }
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }

        holder.nameView.setText(person.getShowName());

        // The school line is hidden when the school name is blank, so rows without one take less
        // space.
        if (QueryStrings.isBlank(person.getSchoolname())) {
            holder.unitView.setVisibility(View.GONE);
        } else {
            holder.unitView.setVisibility(View.VISIBLE);
            holder.unitView.setText(person.getSchoolname());
        }

        holder.timeView.setText(formatReaderTime(person.getReaderTime()));
        String avatarUrl =  person.getPic();
        // The same default head icon serves as both the placeholder and the image shown when
        // loading fails.
        ImageLoader2.loadImage(context, avatarUrl, holder.avatar, com.fanzhou.R.drawable.icon_user_head_portrait, com.fanzhou.R.drawable.icon_user_head_portrait);
    }

    /**
     * Returns false for a null or empty list without touching person. Otherwise it compares puids
     * the same way containsSelected does.
     */
    public boolean isPreselected(ContactPersonInfo person) {
        if (preselectedPersons == null || preselectedPersons.isEmpty()) {
            return false;
        }
        for (ContactPersonInfo p : preselectedPersons) {
            if (p.getPuid().equals(person.getPuid())) {
                return true;
            }
        }
        return false;
    }


    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they change whenever earlier rows are inserted or removed.
        return position;
    }

    public class ReaderViewHolder extends RecyclerView.ViewHolder {
        public CheckBox checkBox;
        public ImageView avatar;
        public TextView nameView;
        public TextView unitView;
        public TextView deleteView;
        public TextView timeView;
        public ImageView arrowView;
        public TextView countView;


        public ReaderViewHolder(View convertView) {
            super(convertView);
            checkBox = (CheckBox) convertView.findViewById(R.id.cb_selected);
            avatar = (ImageView) convertView.findViewById(com.fanzhou.R.id.iv_icon);
            nameView = (TextView) convertView.findViewById(com.fanzhou.R.id.tv_name);
            deleteView = (TextView) convertView.findViewById(R.id.tvDelete);
            unitView = (TextView) convertView.findViewById(R.id.tv_unit);
            timeView = (TextView) convertView.findViewById(com.fanzhou.R.id.tv_time);
            arrowView = (ImageView) convertView.findViewById(R.id.ivRightArrow);
            countView = (TextView) convertView.findViewById(R.id.tvCount);
        }
    }

    /**
     * Takes milliseconds since the epoch, and 0 gives an empty string. The year is dropped when
     * the time falls in the current year, giving pattern MM-dd HH:mm, and kept otherwise as
     * yyyy-MM-dd HH:mm. Formatting uses the device's default time zone and locale.
     */
    public String formatReaderTime(long times) {
        if (times == 0) {
            return "";
        }
        String currentYear = new SimpleDateFormat("yyyy").format(new Date()).toString();
        String year = new SimpleDateFormat("yyyy").format(new Date(times)).toString();
        if (currentYear.equals(year)) {
            return new SimpleDateFormat("MM-dd HH:mm").format(new Date(times)).toString();
        } else {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(times)).toString();
        }
    }
}
