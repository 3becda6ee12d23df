/*
 * Shows a dialog for picking where to forward content: a list of recently used groups and
 * notebooks under a header with rows for a new note and a new group note. On create, it reads the
 * recent list from the topic history store; if that list is empty and a lifecycle owner was given,
 * it requests notebooks, saves them to both history stores, reloads the list and refreshes the
 * adapter in place. Picks and header-row taps go to an optional listener, and taps on the
 * container dismiss. Notebook rows describe sharing state, parsing group JSON into a shared field
 * for each row.
 */
package app.note.forward;

import android.app.Dialog;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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

import app.lifecycle.AppManager;
import app.contacts.ContactManager;
import app.group.dynamic.request.NoteBookRequests;
import app.note.store.ForwardHistoryManager;
import app.util2.ImageLoader2;
import app.widget.ToastUtils2;
import app.net.http2.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Set the listener before the user can tap, because each tap with no listener is dropped silently.
 */
public class SelectGroupNoteDialog extends Dialog {

    public ListView recentListView;
    public TextView headTextView;
    public ForwardHistoryListener listener;
    public Fragment fragment;
    public View noteRowView;
    public View groupRowView;
    public View containerView;

    /**
     * Scratch list that parseCircleGroups rebuilds for each notebook row while it is drawn; it
     * holds only the last parsed row's groups.
     */
    public List<Group> groups = new ArrayList<>();
    public ContactManager shareHelper;
    /**
     * Set to 2 with groupId by setGroupId; neither is read in this class.
     */
    public int sourceType;
    public String groupId;

    /**
     * The fragment is the lifecycle owner for the fallback notebook request and may be null, in
     * which case no request is made.
     */
    public SelectGroupNoteDialog(@NonNull Context context, int themeResId, Fragment fragment) {
        super(context, themeResId);
        this.fragment = fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_group_note_pop);

        recentListView = (ListView) findViewById(R.id.lvRecent);

        // The header is inflated without a parent, so its rows are found on the header view rather
        // than through the dialog's findViewById.
        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.select_group_note_recent_header, null);
        noteRowView = headerView.findViewById(R.id.rlNote);
        groupRowView = headerView.findViewById(R.id.rlGroup);
        headTextView = (TextView) headerView.findViewById(R.id.tvHead);
        containerView = findViewById(R.id.llcontainer);
        shareHelper = ContactManager.getInstance(getContext());
        // The header is added before loadRecentList sets the adapter; older ListView versions
        // reject addHeaderView after setAdapter.
        recentListView.addHeaderView(headerView);

        // Views must be looked up before these two calls, since both use the fields set above.
        loadRecentList();
        bindClicks();
    }

    @Override
    public void show() {
        // The status bar is styled after super.show(); with protection enabled, the protection
        // level is passed with the white colour.
        super.show();
        StatusBarUtil.initStatusBar(getWindow());
        if (AppManager.getInstance().isProtectionEnabled()) {
            int level = AppManager.getInstance().getProtectionLevel();
            StatusBarUtil.setStatusBarColor(getWindow(), level, Color.WHITE, true);
        } else {
            StatusBarUtil.setStatusBarColor(getWindow(), Color.WHITE, true);
        }
    }

    /**
     * The adapter keeps a reference to recentList, so the later addAll plus notifyDataSetChanged
     * updates the shown rows without a new adapter.
     */
    private void loadRecentList() {
        final List<ForwardHistory> recentList = new topic.body.ForwardHistoryManager().loadHistoryList(getContext());
        final NoteGroupAdapter adapter = new NoteGroupAdapter(recentList, getContext());
        recentListView.setAdapter(adapter);
        // The network fallback runs only when no history is stored; a non-empty history is shown
        // as is, and the header text keeps its layout visibility.
        if (recentList.isEmpty()) {
            observeRecentNotes(fragment, new Observer<TDataList<NoteBook>>() {
                @Override
                public void onChanged(@Nullable TDataList<NoteBook> list) {
                    // The response can arrive after the dialog's context is gone, so nothing is
                    // touched then.
                    if (ImageLoader2.isContextDestroyed(getContext())) {
                        return;
                    }
                    if (list == null) {
                        return;
                    }
                    // A result of 1 counts as success; any other result shows the server message
                    // or a built-in default in a toast.
                    if (list.getResult() == 1) {
                        if (list.getData() != null) {
                            List<NoteBook> data = list.getData().getList();
                            if (data != null && !data.isEmpty()) {
                                // The recent header text is shown only when the request returned
                                // at least one notebook and hidden when the list is empty.
                                headTextView.setVisibility(View.VISIBLE);
                                ForwardHistoryManager manager = new ForwardHistoryManager();
                                topic.body.ForwardHistoryManager historyManager = new topic.body.ForwardHistoryManager();
                                // Each notebook is written to both history stores, and the list is
                                // then re-read from the topic history store. What is displayed
                                // therefore depends on what that store kept, not on the order of
                                // the response.
                                for (NoteBook noteBook : data) {
                                    manager.addNoteBook(getContext(), noteBook);

                                    historyManager.recordNoteBook(getContext(), noteBook);
                                }
                                // addAll appends to a list that was empty at this point, so it
                                // ends up holding exactly what the store returns.
                                recentList.addAll(new topic.body.ForwardHistoryManager().loadHistoryList(getContext()));
                                adapter.notifyDataSetChanged();
                            } else {
                                headTextView.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        String msg = list.getErrorMsg();
                        if (TextUtils.isEmpty(msg)) {
                            msg = "获取默认最近使用失败！";
                        }
                        ToastUtils2.showToast(getContext(), msg);
                    }
                }
            });
        }
    }

    /**
     * A null owner makes this a no-op, so the observer is never called and the list stays empty.
     */
    public void observeRecentNotes(LifecycleOwner owner, Observer<TDataList<NoteBook>> fetchRecent) {
        if (owner == null) {
            return;
        }
        NoteBookRequests.fetchNoteBookListForOwner(owner, fetchRecent);
    }

    /**
     * Wires the list and the header's rows; each listener call is guarded, so an unset listener
     * makes those taps do nothing.
     */
    private void bindClicks() {
        recentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header, for which getItemAtPosition returns null, so the null
                // check keeps header taps from reaching onHistoryPicked.
                ForwardHistory history = (ForwardHistory) recentListView.getItemAtPosition(position);
                if (listener != null && history != null) {
                    listener.onHistoryPicked(history);
                }
            }
        });
        containerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        noteRowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onNewNoteClick();
                }
            }
        });

        groupRowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onNewGroupNoteClick();
                }
            }
        });
    }


    public void setListener(ForwardHistoryListener listener) {
        this.listener = listener;
    }

    /**
     * An empty or null id is stored as "-1", so groupId is never empty after this call.
     */
    public void setGroupId(String groupId) {
        sourceType = 2;
        this.groupId = TextUtils.isEmpty(groupId) ? "-1" : groupId;
    }

    /**
     * Binds ForwardHistory rows: target type 1 is a group, 2 is a notebook, and other types leave
     * the row's views as inflated or recycled.
     */
    public class NoteGroupAdapter extends BaseAdapter {

        public List<ForwardHistory> items;
        public Context context;

        public NoteGroupAdapter(List<ForwardHistory> items, Context c) {
            this.items = items;
            context = c;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the ListView shows only the header.
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items == null ? null : items.get(position);
        }

        /**
         * Every row reports id 0, so the id passed to the click listener does not tell rows apart;
         * clicks use the position.
         */
        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows keep earlier text, icon and visibility, so each branch below sets
            // every view it uses.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.select_group_note_recent_item, null);
            }
            TextView tvType = (TextView) convertView.findViewById(R.id.tvType);
            TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
            TextView tvDescription = (TextView) convertView.findViewById(R.id.tvDescription);
            ImageView iv = (ImageView) convertView.findViewById(com.fanzhou.R.id.ivIcon);

            ForwardHistory history = items.get(position);
            if (history.getTargetType() == 1) {
                tvType.setText("[小组]");
                Group group = history.getGroup();
                // Rows are recycled, so an empty group name clears the previous row's name, the
                // same as the note branch below.
                if (!TextUtils.isEmpty(group.getName())) {
                    tvName.setText(group.getName());
                } else {
                    tvName.setText("");
                }
                // Group rows show no icon, so a recycled notebook row's icon is cleared too.
                iv.setImageDrawable(null);
                tvDescription.setVisibility(View.GONE);
            } else if (history.getTargetType() == 2) {
                NoteBook note = history.getNoteBook();
                tvType.setText("[" + parent.getContext().getString(R.string.tab_note) + "]");
                if (!TextUtils.isEmpty(note.getName())) {
                    tvName.setText(note.getName());
                } else {
                    tvName.setText("");
                }
                tvDescription.setVisibility(View.VISIBLE);
                // Starts from the private text and folder icon; an opened state of 0 or any state
                // not matched below keeps them.
                String des = context.getString(R.string.note_private);
                int ico = com.fanzhou.R.drawable.ic_folder_private_36dp;
                // States 1, 2 and 3 all use the shared-folder icon and differ only in the
                // description text.
                if (note.getOpenedState() == 1) {
                    des = context.getString(R.string.note_SharewithFriends);
                    ico = com.fanzhou.R.drawable.ic_cloud_share_folder_36dp;
                } else if (note.getOpenedState() == 2) {
                    des = context.getString(R.string.note_SharewithsomeFriends);
                    ico = com.fanzhou.R.drawable.ic_cloud_share_folder_36dp;
                    String introduce = note.getIntroduce();
                    if (!TextUtils.isEmpty(introduce)) {
                        des = context.getString(R.string.note_Share_to) + introduce;
                    } else {
                        // With no introduction the description comes from friend group ids; for
                        // example "a,b" splits to ["a","b"], which are passed with the groups
                        // parsed from this note's JSON, and only a non-empty joined name replaces
                        // the some-friends text.
                        String idsStr = note.getFriendsGroupIds();
                        parseCircleGroups(note.getGroupInfos());
                        // A null or empty id string gives a null array rather than a one-element
                        // array holding an empty string.
                        String[] ids = idsStr != null && !TextUtils.isEmpty(idsStr) ? idsStr.split(",") : null;
                        String groupNames = shareHelper.getGroupNamesJoined(ids, groups);
                        if (!TextUtils.isEmpty(groupNames)) {
                            des = context.getString(R.string.note_Share_to) + groupNames;
                        }
                    }

                } else if (note.getOpenedState() == 3) {
                    des = context.getString(R.string.note_SharewithPublic);
                    ico = com.fanzhou.R.drawable.ic_cloud_share_folder_36dp;
                } else if (note.getOpenedState() < 0) {
                    // A negative state hides the description and clears its text, but the private
                    // folder icon is still set.
                    tvDescription.setVisibility(View.GONE);
                    des = null;
                }
                iv.setImageResource(ico);
                tvDescription.setText(des);
            }

            return convertView;
        }
    }

    /**
     * Expects an object with a "circleGroup" array; empty input, a missing array or malformed JSON
     * leaves groups empty, since the clear runs first.
     */
    public void parseCircleGroups(String groupJSON) {
        groups.clear();
        if (!TextUtils.isEmpty(groupJSON)) {
            JSONObject result;
            try {
                result = new JSONObject(groupJSON);
                JSONArray dataArray = result.optJSONArray("circleGroup");
                if (dataArray != null) {
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject jsonObject = dataArray.getJSONObject(i);
                        if (jsonObject != null) {
                            Group group = new Group();
                            // Each entry's "groupId" value becomes the Group id and its
                            // "groupName" value becomes the Group name; missing keys give empty
                            // strings from optString.
                            String name = jsonObject.optString("groupId");
                            String id = jsonObject.optString("groupName");
                            group.setId(name);
                            group.setName(id);
                            groups.add(group);
                        }
                    }
                }
            } catch (JSONException e) {
                // A parse error partway through keeps the groups already added before the bad
                // entry.
                e.printStackTrace();
            }
        }
    }

    /**
     * Callbacks for picking a recent row or tapping one of the header's two rows; the dialog does
     * not dismiss itself on any of these, so the receiver decides.
     */
    public interface ForwardHistoryListener {
        void onHistoryPicked(ForwardHistory history);

        void onNewNoteClick();

        void onNewGroupNoteClick();
    }

}
