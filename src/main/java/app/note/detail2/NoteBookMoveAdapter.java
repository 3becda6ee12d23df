/*
 * Lists notebooks as move targets, showing each name with highlighting, a pin marker, a sharing
 * description, an icon chosen by sharing state and a next button for notebooks with sub-notebooks.
 * Which rows can be picked is governed by the cidChecked map, which selectCid, updateBookSelection
 * or setCidChecked fill before rendering. isBookSelectable both reads and writes that map, and
 * getView greys out the rows it rejects. Group names for partly shared notebooks come from JSON in
 * each notebook's group info, parsed into the shared groups list while the row is bound.
 */
package app.note.detail2;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.study.account.AccountManager;

import app.webview.BaseListAdapter;
import app.contacts.ContactManager;
import app.media.HighlightUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 移动笔记本Adapter
 */

public class NoteBookMoveAdapter extends BaseListAdapter<NoteBook> {
    public Context context;
    public ContactManager groupNameResolver;
    /**
     * Scratch list that loadGroupsFromJson rebuilds for each partly shared row, so its contents
     * belong only to the row bound last.
     */
    public List<Group> groups = new ArrayList<Group>();
    /**
     * Keys are notebook cids. Any key present makes that notebook unselectable, and its value
     * decides whether the next button of a greyed row stays visible (true) or is hidden (false). A
     * null or empty map makes every row selectable.
     */
    public Map<String, Boolean> cidChecked;


    public OnSubFolderClickListener subFolderListener;

    public NoteBookMoveAdapter(Context cxt, List<NoteBook> books) {
        super(cxt, books);
        this.context = cxt;
        this.groupNameResolver = ContactManager.getInstance(cxt);
    }

    /**
     * Replaces any earlier map so that only this cid is blocked. Its value is true, so the row
     * stays browsable, and a null cid is stored as "".
     */
    public void selectCid(String cid) {
        String _cid = cid == null ? "" : cid;
        this.cidChecked = new HashMap<>();
        this.cidChecked.put(_cid, true);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup container) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.move_notebook_item_layout, null);
            holder = new ViewHolder();
            holder.iconView = (ImageView) convertView.findViewById(com.fanzhou.R.id.iv_icon);
            holder.nameView = (TextView) convertView.findViewById(R.id.tvName);
            holder.nextButton = (Button) convertView.findViewById(com.fanzhou.R.id.btnNext);
            holder.topView = (TextView) convertView.findViewById(R.id.tv_top);
            holder.introView = (TextView) convertView.findViewById(R.id.tvIntroduction);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final NoteBook book = this.dataList.get(position);

        HighlightUtils.applyHighlight(holder.nameView, book.getName());

        holder.iconView.setVisibility(View.VISIBLE);
        if (book.getTop() == 1) {
            holder.topView.setVisibility(View.VISIBLE);
        } else {
            holder.topView.setVisibility(View.GONE);
        }
        // Description by openedState: 1 shared with friends, 2 shared with some friends (using the
        // introduce text or resolved group names), 3 public, and any other non-negative value
        // private. A negative state leaves intro null, so the description is hidden.
        String intro = null;
        if (book.getOpenedState() == 1) {
            intro = context.getString(R.string.note_SharewithFriends);
        } else if (book.getOpenedState() == 2) {
            intro = context.getString(R.string.note_SharewithsomeFriends);
            String title = book.getIntroduce();
            if (!TextUtils.isEmpty(title)) {
                intro = context.getString(R.string.note_Share_to) + title;
            } else {
                // Without introduce text, ids come from the comma-separated friendsGroupIds, for
                // example "a,b" gives ["a","b"]. A null or empty value leaves ids null, and the
                // default text is replaced only when the resolved names are non-empty.
                String groups = book.getFriendsGroupIds();
                loadGroupsFromJson(book.getGroupInfos());
                String[] ids = null;
                if (groups != null && !TextUtils.isEmpty(groups)) {
                    ids = groups.split(",");
                }
                String groupNames = groupNameResolver.getGroupNamesJoined(ids, this.groups);
                if (!TextUtils.isEmpty(groupNames)) {
                    intro = context.getString(R.string.note_Share_to)
                            + groupNames;
                }
            }
        } else if (book.getOpenedState() == 3) {
            intro = context.getString(R.string.note_SharewithPublic);
        } else if (book.getOpenedState() >= 0) {
            intro = context.getString(R.string.note_private);
        }
        // The description is shown only when the notebook has no creator puid or the creator is
        // the current account.
        if (!TextUtils.isEmpty(intro)
                && (TextUtils.isEmpty(book.getCreaterPuid()) || TextUtils
                .equals(AccountManager.getInstance().getCurrentAccount().getPuid(),
                        book.getCreaterPuid()))) {
            holder.introView.setText(intro);
            holder.introView.setVisibility(View.VISIBLE);
        } else {
            holder.introView.setVisibility(View.GONE);
        }
        // Starts from the private-folder icon and switches to the shared icon for states 1–3. When
        // isShowIcon is false, the resource becomes 0 and both icon and description are hidden,
        // overriding the visibility set above.
        int iconRes = com.fanzhou.R.drawable.ic_folder_private;
        if (book.isShowIcon()) {
            if (book.getOpenedState() == 1
                    || book.getOpenedState() == 2
                    || book.getOpenedState() == 3) {
                iconRes = com.fanzhou.R.drawable.ic_cloud_share_folder;
            }
        } else {
            iconRes = 0;
            holder.iconView.setVisibility(View.GONE);
            holder.introView.setVisibility(View.GONE);
        }

        if (book.getSubNoteBookCount() > 0) {
            holder.nextButton.setVisibility(View.VISIBLE);
            holder.nextButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (subFolderListener != null) {
                        subFolderListener.onSubFolderClick(book);
                    }
                }
            });
        } else {
            holder.nextButton.setVisibility(View.GONE);
        }

        holder.iconView.setImageResource(iconRes);

        String currentCid = book.getCid();
        currentCid = currentCid == null ? "" : currentCid;
        // Example: after updateBookSelection for a book with cid "c1" and pcid "p1", row c1 turns
        // grey with its next button hidden (value false), row p1 turns grey but keeps its next
        // button (value true), and all other rows render normally.
        if (this.isBookSelectable(book)) {
            holder.nameView.setTextColor(context.getResources().getColor(
                    com.fanzhou.R.color.color_333333));
        } else {
            holder.nameView.setTextColor(context.getResources().getColor(
                    com.fanzhou.R.color.gray_999999));
            if (!this.cidChecked.get(currentCid).booleanValue()) {
                holder.nextButton.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    public void setCidChecked(Map<String, Boolean> cidChecked) {
        this.cidChecked = cidChecked;
    }

    /**
     * Expects {"circleGroup":[{"groupId":…,"groupName":…}]}. The list is cleared first, so empty
     * input or a missing array leaves it empty. Absent fields become "" through optString, and a
     * JSONException stops the loop while keeping the groups already added.
     */
    public void loadGroupsFromJson(String groupsSource) {
        groups.clear();
        if (!TextUtils.isEmpty(groupsSource)) {
            try {
                JSONObject jobj = new JSONObject(groupsSource);
                JSONArray array = jobj.optJSONArray("circleGroup");
                if (array == null) {
                    return;
                }
                JSONObject grp;
                for (int i = 0; i < array.length(); i++) {
                    grp = array.getJSONObject(i);
                    if (grp != null) {
                        Group group = new Group();
                        String groupId = grp.optString("groupId");
                        String name = grp.optString("groupName");
                        group.setId(groupId);
                        group.setName(name);
                        groups.add(group);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    public int selectedIndex;

    public void updateBookSelection(NoteBook book) {
        // Replaces the map. The book's own cid is blocked with its next button hidden, and its
        // parent pcid is blocked but stays browsable. A null book leaves an empty map, which makes
        // every row selectable.
        cidChecked = new HashMap<>();

        if (book != null) {
            cidChecked.put(book.getCid(), false);
            String pcid = book.getPcid();
            cidChecked.put(pcid, true);
        }
    }

    public boolean isBookSelectable(NoteBook book) {
        // Checked before operability, so with no selection map even notebooks whose operable flag
        // is 0 count as selectable.
        if (cidChecked == null || cidChecked.isEmpty()) return true;

        if (book != null && book.getOperable() == 0) {
            // Records the cid with false so that getView hides this row's next button as well as
            // greying the name.
            this.cidChecked.put(book.getCid() == null ? "" : book.getCid(), false);
            return false;
        }

        String cid = book.getCid();
        cid = cid == null ? "" : cid;
        // Otherwise a notebook is selectable only if its cid (null treated as "") is absent from
        // the map.
        return !cidChecked.containsKey(cid);
    }

    private boolean isSameText(String text1, String text2) {
        if (TextUtils.isEmpty(text1) && TextUtils.isEmpty(text2)) {
            return true;
        }
        if (TextUtils.equals(text1, text2)) {
            return true;
        }
        return false;
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    public void setSubFolderListener(NoteBookMoveAdapter.OnSubFolderClickListener subFolderListener) {
        this.subFolderListener = subFolderListener;
    }

    public class ViewHolder {
        public ImageView iconView;
        public TextView nameView;
        public Button nextButton;

        private TextView topView;
        private TextView introView;
    }

    /**
     * Receives the notebook whose next button was tapped; the button is shown only when
     * getSubNoteBookCount is above zero.
     */
    public interface OnSubFolderClickListener {
        public void onSubFolderClick(NoteBook book);

    }
}
