/*
 * Feeds a list view whose rows mix plain String section headers with NotifyHistory entries,
 * choosing one of two layouts per row by the item's runtime class. For each entry row, getView
 * first fills in the entry's target object from its JSON when it is not cached yet. It then binds
 * the icon or avatar, the name and the two buttons, and finally the type label. The stick and
 * delete buttons hand the clicked entry to the HistoryActionListener given to the constructor. The
 * adapter itself never changes the list.
 */
package com.elnoren.mobile.notify;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.model.AttChatGroup;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ui.GroupAvatar;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;

import json.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class NotifyHistoryAdapter extends BaseAdapter {

    public Context context;
    public LayoutInflater inflater;
    /**
     * Raw list holding String headers and NotifyHistory items in display order; when it is null
     * the adapter reports zero rows and getItem returns null.
     */
    public List list;
    /**
     * May be null, in which case taps on the stick and delete buttons do nothing.
     */
    public HistoryActionListener listener;

    public NotifyHistoryAdapter(Context context, List list, HistoryActionListener listener) {
        this.context = context;
        this.list = list;
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;

    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list == null ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids are not stable when items are inserted or
        // removed.
        return position;
    }

    /**
     * The ordinals 0 and 1 serve as the view type ids returned by getItemViewType, which is why
     * getViewTypeCount returns 2.
     */
    public enum ItemType {
        TYPE_TAG,
        TYPE_ITEM
    }

    ;

    @Override
    public int getItemViewType(int position) {
        // An item that is neither a String nor a NotifyHistory keeps -1; getView then enters
        // neither branch and returns the convertView it was handed.
        int type = -1;
        Object item = getItem(position);
        if (item instanceof String) {
            type = ItemType.TYPE_TAG.ordinal();
        } else if (item instanceof NotifyHistory) {
            type = ItemType.TYPE_ITEM.ordinal();
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the number of ItemType constants, because the list view keeps one recycle
        // pool per type id from 0 to this count minus one.
        return 2;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        int itemType = getItemViewType(position);
        ViewHolder holder = null;
        if (itemType == ItemType.TYPE_TAG.ordinal()) {

            // Header rows are inflated anew on every call, ignoring convertView, so no ViewHolder
            // is ever attached to them.
            convertView = inflater.inflate(R.layout.item_notice_history_tag, parent, false);
            String tag = (String) getItem(position);
            TextView textView = (TextView) convertView.findViewById(R.id.tv_tag);
            textView.setText(tag);

        } else if (itemType == ItemType.TYPE_ITEM.ordinal()) {

            // Recycled views for this branch come from the TYPE_ITEM pool, so a non-null
            // convertView carries the ViewHolder set below.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_notify_history, parent, false);
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.ivNote);
                holder.iconLayout = (ViewGroup) convertView.findViewById(R.id.flIcon);
                holder.avatar = (GroupAvatar) convertView.findViewById(R.id.ivGroup);
                holder.historyText = (TextView) convertView.findViewById(R.id.tvHistory);
                holder.tagText = (TextView) convertView.findViewById(R.id.tvTag);
                holder.stickText = (TextView) convertView.findViewById(R.id.tvStick);
                holder.deleteText = (TextView) convertView.findViewById(R.id.tvDelete);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }


            NotifyHistory history = (NotifyHistory) getItem(position);
            // Must run before bindIcon, which reads the group, person or chat group object only
            // from the fields this call stores on the entry.
            fillTargetInfo(history);
            bindIcon(holder, history);
            bindActions(holder, history);
            bindTag(holder, history);
        }

        return convertView;
    }

    /**
     * For each known target type, reuses the object already cached on the entry or parses
     * getJson() into the matching class, then stores it back so later binds of the same entry skip
     * the parse. Receiver-group entries instead get a list of NotifyHistory, and other target
     * types are left untouched.
     */
    private void fillTargetInfo(NotifyHistory history) {
        int targetType = history.getTargetType();
        if (targetType == NotifyHistory.TARGET_TYPE_GROUP) {
            Group group = history.getGroup();
            if (group == null) {
                group = JsonParser.getInstance().fromJson(history.getJson(), Group.class);
            }
            history.setGroup(group);
        } else if (targetType == NotifyHistory.TARGET_TYPE_DEPT) {
            ContactsDepartmentInfo departmentInfo = history.getContactsDepartmentInfo();
            if (departmentInfo == null) {
                departmentInfo = JsonParser.getInstance().fromJson(history.getJson(), ContactsDepartmentInfo.class);
            }
            history.setContactsDepartmentInfo(departmentInfo);
        } else if (targetType == NotifyHistory.TARGET_TYPE_PERSON) {
            ContactPersonInfo contactPersonInfo = history.getContactPersonInfo();
            if (contactPersonInfo == null) {
                contactPersonInfo = JsonParser.getInstance().fromJson(history.getJson(), ContactPersonInfo.class);
            }
            history.setContactPersonInfo(contactPersonInfo);
        } else if (targetType == NotifyHistory.TARGET_TYPE_COURSE) {
            Clazz clazz = history.getClazz();
            if (clazz == null) {
                clazz = JsonParser.getInstance().fromJson(history.getJson(), Clazz.class);
            }
            history.setClazz(clazz);
        } else if (targetType == NotifyHistory.TARGET_TYPE_CHAT_GROUP) {
            AttChatGroup attChatGroup = history.getAttChatGroup();
            if (attChatGroup == null) {
                attChatGroup = JsonParser.getInstance().fromJson(history.getJson(), AttChatGroup.class);
            }
            history.setAttChatGroup(attChatGroup);
        } else if (targetType == NotifyHistory.TARGET_TYPE_NOTICE_RECEIVER_GROUP) {
            if (history.getListReceverGroup() == null) {
                // The anonymous TypeToken subclass carries the full generic type
                // ArrayList<NotifyHistory>, which a plain class literal cannot express.
                List<NotifyHistory> list = JsonParser.getInstance().fromJson(history.getJson(), new TypeToken<ArrayList<NotifyHistory>>() {
                }.getType());
                history.setListReceverGroup(list);
            }
        }
    }

    private void bindIcon(ViewHolder viewHolder, NotifyHistory history) {
        int targetType = history.getTargetType();
        // Resets to the avatar layout first because the row may be recycled from an entry of
        // another type; department, course and receiver-group entries then switch to the fixed
        // drawable and hide the avatar.
        viewHolder.iconLayout.setVisibility(View.VISIBLE);
        viewHolder.icon.setVisibility(View.GONE);
        viewHolder.avatar.setVisibility(View.VISIBLE);
        if (targetType == NotifyHistory.TARGET_TYPE_GROUP) {
            Group group = history.getGroup();
            // A group without a logo image shows its photo list; otherwise the avatar loads the
            // logo's thumbnail URL.
            if (group.getLogo_img() == null) {
                viewHolder.avatar.setImage(group.getPhotoList());
            } else {
                String url = group.getLogo_img().getLitimg();
                viewHolder.avatar.setImage(url);
            }
            viewHolder.avatar.setVisibility(View.VISIBLE);
        } else if (targetType == NotifyHistory.TARGET_TYPE_DEPT) {
            viewHolder.iconLayout.setVisibility(View.VISIBLE);
            viewHolder.icon.setVisibility(View.VISIBLE);
            viewHolder.icon.setImageResource(R.drawable.icon_notice_group);
            viewHolder.avatar.setVisibility(View.GONE);
        } else if (targetType == NotifyHistory.TARGET_TYPE_PERSON) {
            ContactPersonInfo contactPersonInfo = history.getContactPersonInfo();
            if (contactPersonInfo != null) {
                String photoUrl = contactPersonInfo.getPic();
                viewHolder.avatar.setImage(photoUrl);
            }
        } else if (targetType == NotifyHistory.TARGET_TYPE_COURSE) {
            viewHolder.iconLayout.setVisibility(View.VISIBLE);
            viewHolder.icon.setVisibility(View.VISIBLE);
            viewHolder.icon.setImageResource(R.drawable.icon_notice_group);
            viewHolder.avatar.setVisibility(View.GONE);
        } else if (targetType == NotifyHistory.TARGET_TYPE_CHAT_GROUP) {
            AttChatGroup attChatGroup = history.getAttChatGroup();
            if (attChatGroup != null) {
                // A chat group with no picture list gets the default group head, so a recycled
                // view does not show the previous image.
                viewHolder.avatar.setImage(attChatGroup.getListPic());
                viewHolder.avatar.setVisibility(View.VISIBLE);
            }
        } else if (targetType == NotifyHistory.TARGET_TYPE_NOTICE_RECEIVER_GROUP) {
            viewHolder.icon.setVisibility(View.VISIBLE);
            viewHolder.icon.setImageResource(R.drawable.icon_notice_group);
            viewHolder.avatar.setVisibility(View.GONE);
        }
    }


    /**
     * Sets the label beside the name by target type; receiver-group entries get an empty string so
     * a recycled row does not keep the previous label, while unknown types leave the text
     * unchanged.
     */
    private void bindTag(ViewHolder viewHolder, NotifyHistory history) {
        int targetType = history.getTargetType();
        if (targetType == NotifyHistory.TARGET_TYPE_GROUP) {
            viewHolder.tagText.setText("小组");
        } else if (targetType == NotifyHistory.TARGET_TYPE_DEPT) {
            ContactsDepartmentInfo contactsDepartmentInfo = history.getContactsDepartmentInfo();
            if (contactsDepartmentInfo == null) {
                // Parses the JSON again when the department info is not cached, but the result is
                // not stored on the entry.
                contactsDepartmentInfo = JsonParser.getInstance().fromJson(history.getJson(), ContactsDepartmentInfo.class);
            }
            // Only an open value of exactly 2 selects the functional-department label; any other
            // value, or a null parse result, falls back to the department string resource.
            if (contactsDepartmentInfo != null && contactsDepartmentInfo.getOpen() == 2) {
                //标记职能部门
                viewHolder.tagText.setText("职能部门");
            } else {
                viewHolder.tagText.setText(context.getString(R.string.pcenter_contents_Department));
            }
        } else if (targetType == NotifyHistory.TARGET_TYPE_PERSON) {
            viewHolder.tagText.setText(R.string.forward_personal);
        } else if (targetType == NotifyHistory.TARGET_TYPE_COURSE) {
            viewHolder.tagText.setText("班级");
        } else if (targetType == NotifyHistory.TARGET_TYPE_CHAT_GROUP) {
            viewHolder.tagText.setText("群聊");
        } else if (targetType == NotifyHistory.TARGET_TYPE_NOTICE_RECEIVER_GROUP) {
            viewHolder.tagText.setText("");
        }
    }

    private void bindActions(ViewHolder viewHolder, final NotifyHistory history) {
        viewHolder.historyText.setText(history.getName());
        // A useType of 1 shows the cancel-common label and any other value the add-common label;
        // what onStick does with the entry is left to the listener.
        viewHolder.stickText.setText(history.getUseType() == 1 ? "取消常用" : "添加常用");
        // New listeners are set on every bind, replacing those from the recycled row's previous
        // entry, so each tap reports the entry currently shown; history is final so the anonymous
        // classes can capture it.
        viewHolder.stickText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onStick(history);
                }
            }
        });
        viewHolder.deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDelete(history);
                }
            }
        });
    }

    /**
     * Caches an entry row's child views and is stored as the row's tag, so recycled rows skip
     * repeated findViewById calls.
     */
    public static class ViewHolder {
        public ImageView icon;
        public GroupAvatar avatar;
        public TextView historyText;
        public TextView tagText;
        public TextView stickText;
        public TextView deleteText;
        public ViewGroup iconLayout;
    }

    /**
     * Receives the NotifyHistory bound to the tapped row; any change to the list and the refresh
     * that follows are up to the implementer, since the adapter only forwards the entry.
     */
    public static interface HistoryActionListener {
        void onStick(NotifyHistory history);

        void onDelete(NotifyHistory history);
    }
}
