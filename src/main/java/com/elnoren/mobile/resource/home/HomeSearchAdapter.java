/*
 * List adapter that presents many separate lists as one flat list of rows. The constructor picks
 * nineteen of the lists it is given, in a fixed order, as the visible sections. getCount sums
 * their sizes, and getItem walks them to map a flat position to an item. getView resets a recycled
 * row, then binds it by the item's runtime type: separator, resource, group, notebook, note or
 * contact. Taps go out through optional listener interfaces set after construction. highlight
 * colors the keyword inside the shown names.
 */
package com.elnoren.mobile.resource.home;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.contacts.ContactPersonInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.core.main.common.SearchSeparator;
import app.course.list.CollectionManager;
import app.course.list.ResourceAdapter2;

/**
 * The rows of the home search, section after section: recent and collected resources, course
 * resources, my groups, notes and notebooks, contacts and the group square. Each section starts
 * with its separator; a "more" separator at its end asks for the rest of the section. Resource and
 * group rows carry their actions; the keyword is highlighted in the names.
 */
public class HomeSearchAdapter extends BaseAdapter {

    /**
     * Asked once each time a resource row is bound. A non-null folder makes the row's info text
     * show that folder's name and open it on tap.
     */
    public interface FolderProvider {
        /** The folder a found resource sits in, or null. */
        Resource findFolder(Resource resource);

        void onResourceClick(Resource resource);
    }

    /**
     * Called with the tapped separator when it belongs to one of the five lists held in
     * moreSeparators.
     */
    public interface OnMoreClickListener {
        void onMoreClick(SearchSeparator separator);
    }

    /**
     * Contact rows always pass remove as true.
     */
    public interface FriendActionListener {
        void onFriendAction(ContactPersonInfo info, boolean remove);
    }

    /**
     * Called when the info text of a row from shownMarketGroups is tapped.
     */
    public interface GroupJoinListener {
        void onJoin(Group group);
    }

    /** How many results were found on the device (shown with the first section). */
    public interface CountProvider {
        int getCount();
    }

    /**
     * Callbacks for non-market group rows. Setting this listener is what makes those rows show
     * their action buttons.
     */
    public interface GroupActionListener {
        void onLoadMembers(Group group);

        void onEditFolder(Group group);

        void onMove(Group group);

        void onQuit(Group group);

        void onOpenFolder(Group group);

        void onDeleteFolder(Group group);

        void onDeleteGroup(Group group);

        void onToggleTop(Group group);
    }

    /**
     * Callbacks for resource rows. Without this listener a resource row shows no action buttons.
     */
    public interface ResourceActionListener {
        void onMove(Resource resource);

        void onEditFolder(Resource resource);

        void onDelete(Resource resource);

        void onOpenFolder(Resource resource);
    }

    private final Context context;
    /** The lists shown, in order; the others hold everything found and are not shown directly. */
    private final List<List<?>> sections;
    /**
     * Holds the five lists themselves, not their items. isMoreSeparator searches each of them.
     */
    private final List<?> moreSeparators;
    /**
     * The same list object as the shownMarketGroups section, so bindGroup can tell market groups
     * apart and give them a join action instead of the usual group actions.
     */
    private final List<Group> marketGroups;
    private FolderProvider folderProvider;
    private OnMoreClickListener moreClickListener;
    private FriendActionListener friendActionListener;
    private GroupActionListener groupActionListener;
    private ResourceActionListener resourceActionListener;
    private GroupJoinListener groupJoinListener;
    private CountProvider countProvider;
    /**
     * An empty string turns highlighting off. setKeyword maps null to empty.
     */
    private String keyword = "";

    public HomeSearchAdapter(Context context,
                             List<Resource> recentResources, List<Resource> recentShown,
                             List<SearchSeparator> favoriteSeparators, List<SearchSeparator> resourceSeparators,
                             List<SearchSeparator> courseSeparators, List<Resource> matchedResources,
                             List<Resource> shownResources, List<SearchSeparator> searchResourceSeparators,
                             List<SearchSeparator> groupSeparators, List<Group> groupMatches, List<Group> shownGroups,
                             List<SearchSeparator> moreGroupSeparators, List<SearchSeparator> noteSeparators,
                             List<Note> allNotes, List<Note> shownNotes, List<NoteBook> allNotebooks,
                             List<NoteBook> shownNotebooks, List<SearchSeparator> moreNoteSeparators,
                             List<SearchSeparator> contactSeparators, List<ContactPersonInfo> allContacts,
                             List<ContactPersonInfo> shownContacts, List<SearchSeparator> moreContactSeparators,
                             List<SearchSeparator> groupMarketSeparators, List<Group> shownMarketGroups,
                             List<SearchSeparator> moreGroupMarketSeparators) {
        this.context = context;
        // Arrays.asList keeps the given references, so the adapter sees later changes made to
        // these lists. The order here is the on-screen order. None of these lists may be null, or
        // getCount throws.
        this.sections = Arrays.<List<?>>asList(favoriteSeparators, recentShown, resourceSeparators, courseSeparators,
                shownResources, searchResourceSeparators, groupSeparators, shownGroups, moreGroupSeparators,
                noteSeparators, shownNotebooks, shownNotes, moreNoteSeparators, contactSeparators, shownContacts,
                moreContactSeparators, groupMarketSeparators, shownMarketGroups, moreGroupMarketSeparators);
        // The five "more" lists gathered in one place so a separator's section can be found by
        // membership.
        List<Object> more = new ArrayList<>();
        more.add(searchResourceSeparators);
        more.add(moreGroupSeparators);
        more.add(moreNoteSeparators);
        more.add(moreContactSeparators);
        more.add(moreGroupMarketSeparators);
        this.moreSeparators = more;
        this.marketGroups = shownMarketGroups;
    }

    @Override
    public int getCount() {
        int count = 0;
        for (List<?> section : sections) {
            // Recomputed on every call, so callers must call notifyDataSetChanged after changing
            // any section list.
            count += section.size();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        for (List<?> section : sections) {
            // Subtracts each section's size until the position falls inside one. For example, with
            // sizes 1, 3 and 2, position 5 goes 5-1 = 4, then 4-3 = 1, giving item 1 of the third
            // list.
            if (position < section.size()) {
                return section.get(position);
            }
            position -= section.size();
        }
        // Reached only for a position at or past getCount.
        return null;
    }

    private boolean isMoreSeparator(Object item) {
        for (Object list : moreSeparators) {
            // contains compares with equals, so a separator counts as "more" whenever an equal
            // object is in one of the five lists.
            if (((List<?>) list).contains(item)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public long getItemId(int position) {
        // The flat position serves as the id, so ids change whenever the sections change.
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Separator rows cannot be selected as list items. "More" separators still react through
        // the click listener set on their name view.
        return !(getItem(position) instanceof SearchSeparator);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every row uses the same layout, so any recycled view can show any item type. That is why
        // each bind resets the row's state first.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_folder_resource, parent, false);
        TextView nameView = (TextView) view.findViewById(R.id.tvName);
        TextView infoView = (TextView) view.findViewById(R.id.tvInfo);
        View actions = view.findViewById(R.id.llActions);
        TextView top = (TextView) view.findViewById(R.id.btnTop);
        TextView move = (TextView) view.findViewById(R.id.btnMove);
        TextView delete = (TextView) view.findViewById(R.id.btnDelete);
        TextView more = (TextView) view.findViewById(R.id.btnMore);
        // Undoes whatever a previous bind may have changed: hides the actions, clears listeners,
        // shows every view and empties the info text. Without this, a recycled row could keep
        // another item's buttons or clicks.
        actions.setVisibility(View.GONE);
        for (TextView v : new TextView[]{nameView, infoView, top, move, delete, more}) {
            v.setOnClickListener(null);
            // Must come after setOnClickListener(null), because setting a click listener, even a
            // null one, makes the view clickable again.
            v.setClickable(false);
            v.setVisibility(View.VISIBLE);
        }
        infoView.setText("");
        final Object item = getItem(position);
        if (item instanceof SearchSeparator) {
            bindSeparator((SearchSeparator) item, nameView, infoView, position);
        } else if (item instanceof Resource) {
            bindResource((Resource) item, nameView, infoView, actions, top, move, delete, more);
        } else if (item instanceof Group) {
            bindGroup((Group) item, nameView, infoView, actions, top, move, delete, more);
        } else if (item instanceof NoteBook) {
            // Notebooks and notes get only a highlighted name. The info text stays empty and no
            // actions show.
            nameView.setText(highlight(((NoteBook) item).getName()));
        } else if (item instanceof Note) {
            nameView.setText(highlight(((Note) item).getTitle()));
        } else if (item instanceof ContactPersonInfo) {
            final ContactPersonInfo contact = (ContactPersonInfo) item;
            nameView.setText(highlight(contact.getName()));
            // The contact's info text doubles as its remove button.
            infoView.setText(R.string.folder_action_delete);
            infoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (friendActionListener != null) {
                        friendActionListener.onFriendAction(contact, true);
                    }
                }
            });
        }
        return view;
    }

    private void bindSeparator(final SearchSeparator separator, TextView nameView, TextView infoView, int position) {
        nameView.setText(separator.getText());
        // Only the row at flat position 0 shows the count, whichever section's separator sits
        // there.
        if (position == 0 && countProvider != null) {
            infoView.setText(String.valueOf(countProvider.getCount()));
        }
        // Any other separator gets no listener and stays unclickable from the reset.
        if (isMoreSeparator(separator)) {
            nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (moreClickListener != null) {
                        moreClickListener.onMoreClick(separator);
                    }
                }
            });
        }
    }

    private void bindResource(final Resource resource, TextView nameView, TextView infoView, View actions,
                              TextView top, TextView move, TextView delete, TextView more) {
        nameView.setText(highlight(ResourceAdapter2.nameOf(resource)));
        // The folder lookup runs on every bind of the row, including on recycling while scrolling.
        Resource folder = folderProvider == null ? null : folderProvider.findFolder(resource);
        if (folder != null) {
            infoView.setText(ResourceAdapter2.nameOf(folder));
            infoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (resourceActionListener != null) {
                        resourceActionListener.onOpenFolder(resource);
                    }
                }
            });
        }
        // Without an action listener the row ends here, with the action area still hidden by the
        // reset.
        if (resourceActionListener == null) {
            return;
        }
        actions.setVisibility(View.VISIBLE);
        // Resources have no top or untop action.
        top.setVisibility(View.GONE);
        move.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resourceActionListener.onMove(resource);
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resourceActionListener.onDelete(resource);
            }
        });
        // Only resources whose cataid equals FOLDER_CATAID get an edit button. Every other
        // resource hides it.
        if (CollectionManager.FOLDER_CATAID.equals(resource.getCataid())) {
            more.setText(R.string.folder_action_edit);
            more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resourceActionListener.onEditFolder(resource);
                }
            });
        } else {
            more.setVisibility(View.GONE);
        }
    }

    private void bindGroup(final Group group, TextView nameView, TextView infoView, View actions,
                           TextView top, TextView move, TextView delete, TextView more) {
        nameView.setText(highlight(group.getName()));
        // Checked first, so market groups never show a member count or group actions. contains
        // relies on Group's equals.
        if (marketGroups.contains(group)) {
            infoView.setText(R.string.search_group_join);
            infoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (groupJoinListener != null) {
                        groupJoinListener.onJoin(group);
                    }
                }
            });
            return;
        }
        // isFolder 1 marks a folder. Any other value is handled as an ordinary group.
        final boolean folder = group.getIsFolder() == 1;
        if (!folder) {
            // Ordinary groups show their member count, which loads the members when tapped, even
            // when no action listener is set.
            infoView.setText(String.valueOf(group.getMem_count()));
            infoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (groupActionListener != null) {
                        groupActionListener.onLoadMembers(group);
                    }
                }
            });
        }
        // Without a group action listener, the buttons stay hidden from the reset.
        if (groupActionListener == null) {
            return;
        }
        actions.setVisibility(View.VISIBLE);
        // The label follows the current state: top 1 offers untop, and any other value offers top.
        top.setText(group.getTop() == 1 ? R.string.folder_action_untop : R.string.folder_action_top);
        top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                groupActionListener.onToggleTop(group);
            }
        });
        move.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                groupActionListener.onMove(group);
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the folder flag captured at bind time. Folders are deleted, groups the user
                // created (isCreater 1) are deleted, and any other group is quit.
                if (folder) {
                    groupActionListener.onDeleteFolder(group);
                } else if (group.getIsCreater() == 1) {
                    groupActionListener.onDeleteGroup(group);
                } else {
                    groupActionListener.onQuit(group);
                }
            }
        });
        if (folder) {
            // Only folders open by tapping their name.
            nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    groupActionListener.onOpenFolder(group);
                }
            });
            more.setText(R.string.folder_action_edit);
            more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    groupActionListener.onEditFolder(group);
                }
            });
        } else {
            more.setVisibility(View.GONE);
        }
    }

    private CharSequence highlight(String text) {
        if (text == null) {
            // A null name shows as empty text rather than failing.
            return "";
        }
        if (TextUtils.isEmpty(keyword)) {
            return text;
        }
        SpannableString span = new SpannableString(text);
        // Only the first occurrence is colored, and matching is case-sensitive. For example,
        // keyword "ab" in "Cab lab" colors characters 1 to 3.
        int start = text.indexOf(keyword);
        if (start >= 0) {
            span.setSpan(new ForegroundColorSpan(Color.parseColor("#1E6FD9")), start, start + keyword.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    public void setKeyword(String keyword) {
        // Does not refresh the rows itself. Callers must call notifyDataSetChanged for the new
        // highlight to show.
        this.keyword = keyword == null ? "" : keyword;
    }

    public void setFolderProvider(FolderProvider folderProvider) {
        this.folderProvider = folderProvider;
    }

    public void setOnMoreClickListener(OnMoreClickListener moreClickListener) {
        this.moreClickListener = moreClickListener;
    }

    public void setFriendActionListener(FriendActionListener friendActionListener) {
        this.friendActionListener = friendActionListener;
    }

    public void setGroupActionListener(GroupActionListener groupActionListener) {
        this.groupActionListener = groupActionListener;
    }

    public void setResourceActionListener(ResourceActionListener resourceActionListener) {
        this.resourceActionListener = resourceActionListener;
    }

    public void setGroupJoinListener(GroupJoinListener groupJoinListener) {
        this.groupJoinListener = groupJoinListener;
    }

    public void setCountProvider(CountProvider countProvider) {
        // Read only when binding the separator at flat position 0.
        this.countProvider = countProvider;
    }
}
