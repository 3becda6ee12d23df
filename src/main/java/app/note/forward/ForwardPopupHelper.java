/*
 * Builds a full-screen popup where the user picks a forward target: a notebook, a group, or an
 * entry from a recent-forward history list. createPopup inflates the layout, loads saved history
 * into a ForwardHistoryAdapter, and routes clicks to the ForwardListener set through setListener.
 * When saved history is empty, it requests the notebook list, records each notebook as history,
 * reloads the history and appends it to the same list the adapter shows. The adapter draws group
 * and notebook rows. For notebooks shared with chosen friend groups, it fills the groups field
 * through parseGroups and joins their names through the ContactManager that createPopup stores.
 */
package app.note.forward;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.ForwardHistory;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.note.NoteBook;
import com.fanzhou.to.TDataList;

import app.base2.ThreadPools;
import app.contacts.ContactManager;
import app.util2.ImageLoader2;
import app.widget.ToastUtils2;
import app.group.dynamic.request.NoteBookRequests;
import app.note.store.ForwardHistoryManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForwardPopupHelper {
    private static Executor executor = ThreadPools.getExecutor();

    /**
     * Holds the groups parsed for the notebook row being drawn. It is cleared and refilled for
     * each such row, so it only keeps the last parsed notebook's groups.
     */
    private List<Group> groups = new ArrayList<>();

    /**
     * Set by createPopup and read by the adapter, so createPopup must run before any notebook row
     * shared with friend groups is drawn.
     */
    private ContactManager shareHelper;

    /**
     * Set together with targetId by setGroupTarget and setNoteTarget.
     */
    int mode; //1:group/2:note
    String targetId;

    /**
     * Callbacks for the three choices in the popup; each is invoked only when a listener has been
     * set.
     */
    public interface ForwardListener {
        void onHistorySelected(ForwardHistory history);
        void onNoteClick();
        void onGroupClick();
    }

    /**
     * May be null, in which case clicks do nothing. It is read at click time, so setListener may
     * be called after createPopup.
     */
    private ForwardListener listener;


    /**
     * Returns the popup without showing it. If saved history is empty, context must be a
     * LifecycleOwner, because observeNoteBooks casts it.
     */
    public SelectPopupWindow createPopup(final Context context) {
        shareHelper = ContactManager.getInstance(context);

        View view = LayoutInflater.from(context).inflate(R.layout.select_group_note_pop, null);
        final SelectPopupWindow popup = new SelectPopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setBackgroundDrawable(new ColorDrawable(0x80CCCCCC));

        View containerView = view.findViewById(R.id.llcontainer);
        final ListView lvRecent = (ListView) view.findViewById(R.id.lvRecent);
        View head = LayoutInflater.from(context).inflate(R.layout.select_group_note_recent_header, null);
        View viewNote = head.findViewById(R.id.rlNote);
        View viewGroup = head.findViewById(R.id.rlGroup);
        final TextView headView = (TextView)head.findViewById(R.id.tvHead);
        // The header takes list position 0, so list positions are one ahead of indexes into the
        // history list.
        lvRecent.addHeaderView(head);

        // This is the same list instance the adapter holds, so the observer below can append to it
        // in place.
        final List<ForwardHistory> history = new topic.body.ForwardHistoryManager().loadHistoryList(context);
        final ForwardHistoryAdapter adapter = new ForwardHistoryAdapter(history, context);
        lvRecent.setAdapter(adapter);

        if (history.isEmpty()) {
            //观察笔记本列表变换，用于显示获取到的默认近期数据
            observeNoteBooks(context, new Observer<TDataList<NoteBook>>() {
                @Override
                public void onChanged(@Nullable TDataList<NoteBook> dataDTO) {
                    // Skips the update when ImageLoader2 reports the context as destroyed, since
                    // the response can arrive after the screen has gone.
                    if (ImageLoader2.isDestroyed(context)) {
                        return;
                    }
                    if (dataDTO == null) {
                        return;
                    }
                    // A result of 1 counts as success; any other value shows the server's message,
                    // or a fixed fallback text when that message is empty.
                    if (dataDTO.getResult() == 1) {
                        if (dataDTO.getData() != null) {
                            List<NoteBook> list = dataDTO.getData().getList();
                            if (list != null && !list.isEmpty()) {
                                // The header caption is shown only when there are notebooks to
                                // list.
                                headView.setVisibility(View.VISIBLE);
                                ForwardHistoryManager helper = new ForwardHistoryManager();
                                topic.body.ForwardHistoryManager noteBookRecorder = new topic.body.ForwardHistoryManager();
                                // Each notebook is written through both history managers before
                                // the reload below, so that reload sees the new entries.
                                for (NoteBook noteBook : list) {
                                    helper.addNoteBook(context, noteBook);
                                    noteBookRecorder.recordNoteBook(context, noteBook);
                                }

                                List<ForwardHistory> histories = new topic.body.ForwardHistoryManager().loadHistoryList(context);
                                // Appends into the adapter's own list instance;
                                // notifyDataSetChanged then redraws the rows.
                                history.addAll(histories);
                                adapter.notifyDataSetChanged();
                            } else {
                                headView.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        String errorMsg = dataDTO.getErrorMsg();
                        if (TextUtils.isEmpty(errorMsg)) {
                            errorMsg = "获取默认最近使用失败！";
                        }
                        ToastUtils2.show(context, errorMsg);
                    }
                }
            });
        }

        lvRecent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition accounts for the header, and a header added with
                // addHeaderView(View) carries null data, so the null check ignores taps on it.
                ForwardHistory history = (ForwardHistory) lvRecent.getItemAtPosition(position);
                if (listener != null && history != null) {
                    listener.onHistorySelected(history);
                }
            }
        });

        // Taps on the outer container, around the content, dismiss the popup.
        containerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });

        viewNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onNoteClick();
                }
            }
        });

        viewGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onGroupClick();
                }
            }
        });

        popup.setBackgroundDrawable(new BitmapDrawable());
        // With a non-null background set, outside touches dismiss the popup, and being focusable
        // lets the back key dismiss it too.
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        return popup;
    }

    /**
     * Marks a group as the target: mode 1, with the id stored as given.
     */
    public void setGroupTarget(String groupId) {
        mode = 1;
        targetId = groupId;
    }

    /**
     * Marks a notebook as the target with mode 2. A null or empty id is stored as "-1"; for
     * example, setNoteTarget("") leaves targetId at "-1".
     */
    public void setNoteTarget(String bookId) {
        mode = 2;
        if (TextUtils.isEmpty(bookId)) {
            targetId = "-1";
        } else {
            targetId = bookId;
        }
    }

    public void observeNoteBooks(Context context, Observer<TDataList<NoteBook>> observer) {
        // A context that is not a LifecycleOwner throws ClassCastException on this cast.
        NoteBookRequests.fetchNoteBookListForOwner(((LifecycleOwner)context), observer);
    }

    public void setListener(ForwardListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps the caller's list instance rather than a copy of it, so changes made to that list
     * appear after notifyDataSetChanged.
     */
    public class ForwardHistoryAdapter extends BaseAdapter {
        private List<ForwardHistory> history;
        private Context context;

        public ForwardHistoryAdapter(List<ForwardHistory> history, Context context) {

            this.history = history;
            this.context = context;
        }

        @Override
        public int getCount() {
            // A null list shows as zero rows.
            return (history != null ? history.size() : 0);
        }

        @Override
        public Object getItem(int position) {
            return (history != null ? history.get(position) : null);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so each branch below has to reset every view it changes.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.select_group_note_recent_item, null);
            }
            TextView tvType = (TextView) convertView.findViewById(R.id.tvType);
            TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
            final TextView tvDescription = (TextView) convertView.findViewById(R.id.tvDescription);
            ImageView ivIcon = (ImageView)convertView.findViewById(com.fanzhou.R.id.ivIcon);

            ForwardHistory history = this.history.get(position);
            // Target type 1 draws a group row and type 2 a notebook row.
            if (history.getTargetType() == 1) {
                tvType.setText("[小组]");
                Group group = history.getGroup();
                // An empty group name clears the text left from a recycled row.
                if (!TextUtils.isEmpty(group.getName())) {
                    tvName.setText(group.getName());
                } else {
                    tvName.setText("");
                }
                // Group rows show no icon, so a recycled notebook row's icon is cleared too.
                ivIcon.setImageDrawable(null);
                tvDescription.setVisibility(View.GONE);
            } else if (history.getTargetType() == 2) {
                NoteBook noteBook = history.getNoteBook();
                tvType.setText("[" + parent.getContext().getString(R.string.tab_note) + "]");
                if (!TextUtils.isEmpty(noteBook.getName())) {
                    tvName.setText(noteBook.getName());
                } else {
                    tvName.setText("");
                }
                tvDescription.setVisibility(View.VISIBLE);
                String privateText = context.getString(R.string.note_private);
                String description = null;
                // Shared notebooks keep the shared-folder icon; only the fallback branch below
                // switches to the private icon.
                int iconId = com.fanzhou.R.drawable.ic_cloud_share_folder;
                //笔记本类型
                if (noteBook.getOpenedState() == 1) {
                    description = context.getString(R.string.note_SharewithFriends);
                } else if (noteBook.getOpenedState() == 2) {//好友圈===公开(指定小组)
                    description = context.getString(R.string.note_SharewithsomeFriends);
                    final String introduce = noteBook.getIntroduce();
                    // A non-empty introduce text takes priority; otherwise the names are built
                    // from the notebook's group info and friend group ids.
                    if (TextUtils.isEmpty(introduce)) {
                        String friendsGroupIds = noteBook.getFriendsGroupIds();
                        // Refills the outer groups field for this notebook before the name lookup
                        // reads it.
                        parseGroups(noteBook.getGroupInfos());
                        String[] friendsGroupIdsArr = null;
                        // A comma list such as "a,b" becomes ["a","b"]; with no ids, the array
                        // stays null.
                        if (friendsGroupIds != null && !TextUtils.isEmpty(friendsGroupIds)) {
                            friendsGroupIdsArr = friendsGroupIds.split(",");
                        }
                        String circleGroupNames = shareHelper.getGroupNamesJoined(friendsGroupIdsArr, groups);
                        // If no names come back, the generic share-with-some-friends text is kept.
                        if (!TextUtils.isEmpty(circleGroupNames)) {
                            description = context.getString(R.string.note_Share_to) + circleGroupNames;
                        }
                    } else {
                        description = context.getString(R.string.note_Share_to) + introduce;
                    }
                } else if (noteBook.getOpenedState() == 3) {//公开
                    description = context.getString(R.string.note_SharewithPublic);
                } else {
                    // Any other state counts as private. Negative states hide the description,
                    // while others, such as 0, show the private text.
                    iconId = com.fanzhou.R.drawable.ic_folder_private;
                    if (noteBook.getOpenedState() < 0) {
                        tvDescription.setVisibility(View.GONE);
                    } else {
                        description = privateText;
                    }
                }
                ivIcon.setImageResource(iconId);
                // description may be null here, which clears the text.
                tvDescription.setText(description);
            }
            return convertView;
        }
    }

    /**
     * 解析笔记本分享群组信息
     */
    public void parseGroups(final String grStr) {
        // Clears first, so an empty or unparsable string leaves no groups from an earlier
        // notebook.
        groups.clear();
        if (TextUtils.isEmpty(grStr)) return;
        try {
            JSONObject groupsJson = new JSONObject(grStr);
            // Expects an object like {"circleGroup":[{"groupId":...,"groupName":...}]}; if the
            // array is missing, nothing is added.
            JSONArray array = groupsJson.optJSONArray("circleGroup");
            if (array != null) {
                for (int j = 0; j < array.length(); j++) {
                    JSONObject o = array.getJSONObject(j);
                    if (o == null) continue;
                    Group group = new Group();
                    // optString returns an empty string for a missing key, so such a group gets an
                    // empty id or name instead of raising an error.
                    String cid = o.optString("groupId");
                    String name = o.optString("groupName");
                    group.setId(cid);
                    group.setName(name);
                    groups.add(group);
                }
            }
        } catch (JSONException e) {
            // Parse errors are only logged; groups added before the error stay in the list.
            e.printStackTrace();
        }
    }
}
