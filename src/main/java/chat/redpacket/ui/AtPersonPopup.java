/*
 * Shows a full-width popup listing contact persons to pick from. A person can be picked one at a
 * time, where a row tap reports the person and closes the popup, or in a multi-select mode entered
 * through the right-hand button, where row checkboxes add and remove entries in selectedPersons.
 * The host fills the list with setPersons, sizes the window with resizeToAnchor, and receives each
 * pick or unpick through PersonSelectListener. PersonAdapter and PersonViewHolder read the outer
 * fields persons, multiSelect, selectedPersons and listener directly, so each change to those
 * fields is followed by notifyDataSetChanged to rebind the rows.
 */
package chat.redpacket.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.widget.ConversationAvatar2;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.fanzhou.widget.CircleImageView;

import app.util2.ImageLoader2;
import app.speech.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class AtPersonPopup extends PopupWindow implements View.OnClickListener {

    private Context context;
    private TextView rightButton;
    private List<ContactPersonInfo> persons;
    private boolean multiSelect;
    /**
     * Persons ticked in multi-select mode; setPersons replaces this list with a filtered copy, so
     * no caller should keep the old reference.
     */
    private List<ContactPersonInfo> selectedPersons = new ArrayList<>();
    private RecyclerView personList;
    private PersonAdapter adapter;
    private PersonSelectListener listener;
    /**
     * Image URLs passed to the combined avatar shown for a person whose uid is the string -1.
     */
    private List<String> avatarUrls;

    public AtPersonPopup(Context context, List<String> avatarUrls) {
        this.context = context;
        this.avatarUrls = avatarUrls;
        View view = LayoutInflater.from(context).inflate(R.layout.layout_at_person_popup, null);
        initViews(view);
        setContentView(view);
        // -1 and -2 are the layout constants for match-parent width and wrap-content height;
        // resizeToAnchor later replaces the height.
        setWidth(-1);
        setHeight(-2);
    }

    @Override
    public void onClick(View v) {
        // The first tap switches into multi-select and relabels the button, the next tap closes
        // the popup, and the flag flips after either branch.
        if (v.equals(rightButton)) {
            if (multiSelect) {
                this.dismiss();
            } else {
                rightButton.setText(context.getString(com.fanzhou.R.string.finish));
                // The rebind requested here runs on the next layout pass, after multiSelect has
                // flipped below, so the rows come back with their checkboxes shown.
                adapter.notifyDataSetChanged();
            }
            multiSelect = !multiSelect;
        }
    }

    private void initViews(View rootView) {
        rightButton = rootView.findViewById(R.id.tv_right);
        rightButton.setOnClickListener(this);
        personList = rootView.findViewById(R.id.rv_person);
        personList.setLayoutManager(new LinearLayoutManager(context));
        adapter = new PersonAdapter();
        personList.setAdapter(adapter);
    }

    /**
     * Returns to single-select mode with nothing ticked and restores the button label, undoing
     * what onClick and the checkboxes changed.
     */
    public void clearSelection() {
        selectedPersons.clear();
        multiSelect = false;
        rightButton.setText(context.getString(R.string.multi_select));
        adapter.notifyDataSetChanged();
    }

    /**
     * Keeps only the previously selected persons that are still in the new list, matched through
     * List.contains and so through equals; selected A and B with a new list of B and C leaves only
     * B. persons must be non-null here.
     */
    public void setPersons(List<ContactPersonInfo> persons) {
        this.persons = persons;
        List<ContactPersonInfo> temp = new ArrayList<>();
        for (ContactPersonInfo selectedPerson : selectedPersons) {
            if (persons.contains(selectedPerson)) {
                temp.add(selectedPerson);
            }
        }
        selectedPersons = temp;
        adapter.notifyDataSetChanged();
    }

    /**
     * Needs setPersons first, because it reads persons.size(). The height is 45dp per row plus
     * 40dp, capped at the space below anchorY minus 48dp: at density 2 with 4 persons that is
     * 4*90+80 = 440px, the cap on a 1920px screen with anchorY 1000 is 1920-1000-96 = 824px, and
     * so 440 stays.
     */
    public void resizeToAnchor(View anchor, int anchorY) {
        int maxHeight = ScreenUtils.getScreenHeightPixels(context) - anchorY - ScreenUtils.dpToPx(context, 48.0F);
        int height = ScreenUtils.dpToPx(context, 45.0F) * persons.size() + ScreenUtils.dpToPx(context, 40.0F);
        height = height > maxHeight ? maxHeight : height;
        update(anchor, 0, 0, getWidth(), height);
    }

    /**
     * Removes the first selected person whose display name equals showName; the break right after
     * the removal keeps the for-each iterator from advancing over the modified list.
     */
    public void removePersonByName(String showName) {
        for (ContactPersonInfo selectedPerson : selectedPersons) {
            if (TextUtils.equals(selectedPerson.getShowName(), showName)) {
                selectedPersons.remove(selectedPerson);
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    public void setListener(PersonSelectListener listener) {
        this.listener = listener;
    }

    public interface PersonSelectListener {
        void onPersonChecked(ContactPersonInfo contactPersonInfo, boolean checked);
    }

    private class PersonAdapter extends RecyclerView.Adapter<PersonViewHolder> {

        @NonNull
        @Override
        public PersonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new PersonViewHolder(LayoutInflater.from(context).inflate(R.layout.item_at_person, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull PersonViewHolder holder, int position) {
            holder.bind(persons.get(position));
        }

        @Override
        public int getItemCount() {
            return persons == null ? 0 : persons.size();
        }
    }

    private class PersonViewHolder extends RecyclerView.ViewHolder {

        CheckBox checkBox;
        ConversationAvatar2 avatar;
        CircleImageView headImage;
        TextView nameView;
        TextView tagView;

        public PersonViewHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.checkBox);
            avatar = itemView.findViewById(com.fanzhou.R.id.iv_icon);
            headImage = itemView.findViewById(R.id.ivAvatar);
            nameView = itemView.findViewById(R.id.tvMemberName);
            tagView = itemView.findViewById(R.id.tvMemberTag);
        }

        public void bind(ContactPersonInfo person) {
            if (multiSelect) {
                checkBox.setVisibility(View.VISIBLE);
                // The old listener is detached before setChecked because a recycled holder still
                // carries the listener for the person it showed before, and setting the box would
                // otherwise add or remove that other person.
                checkBox.setOnCheckedChangeListener(null);
                checkBox.setChecked(selectedPersons.contains(person));
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            selectedPersons.add(person);
                        } else {
                            selectedPersons.remove(person);
                        }
                        if (listener != null) {
                            listener.onPersonChecked(person, isChecked);
                        }
                    }
                });
            } else {
                checkBox.setVisibility(View.GONE);
            }

            // A uid of the string -1 gets the multi-image avatar built from avatarUrls; any other
            // person gets a single image from getPic, with a default head drawable.
            if (TextUtils.equals(person.getUid(), "-1")) {
                avatar.setVisibility(View.VISIBLE);
                headImage.setVisibility(View.GONE);
                avatar.setImage(avatarUrls);
            } else {
                headImage.setVisibility(View.VISIBLE);
                avatar.setVisibility(View.GONE);
                ImageLoader2.loadImage(context, person.getPic(),
                        headImage, com.fanzhou.R.drawable.icon_user_head_portrait);
            }
            nameView.setText(person.getShowName(context));
            // Manager values 5 and 1 each get their own tag text and background; any other value
            // hides the tag, which also clears a tag left over from a recycled row.
            if (person.getManager() == 5) {
                tagView.setText(context.getString(R.string.pcenter_wechat_Owner));
                tagView.setBackgroundResource(R.drawable.bg_circular_bead_ff0099ff);
                tagView.setVisibility(View.VISIBLE);
            } else if (person.getManager() == 1) {
                tagView.setText(context.getString(R.string.topiclist_code_Admin));
                tagView.setBackgroundResource(R.drawable.bg_circular_bead_ffecab2e);
                tagView.setVisibility(View.VISIBLE);
            } else {
                tagView.setVisibility(View.GONE);
            }
            // In multi-select a row tap only flips the checkbox and lets the checkbox listener do
            // the bookkeeping; in single-select the tap reports the person as checked and closes
            // the popup.
            itemView.setOnClickListener(v -> {
                if (multiSelect) {
                    checkBox.setChecked(!checkBox.isChecked());
                } else {
                    if (listener != null) {
                        listener.onPersonChecked(person, true);
                    }
                    dismiss();
                }
            });
        }
    }
}
