/*
 * Turns a list of Resource objects into rows for an Android list view, using one of two layouts
 * chosen from each item's cataid. getView sends each position to getFolderView or getResourceView.
 * Each of these inflates a row or reuses one, keeps a view holder in the row's tag, then binds the
 * row's content and its swipe menu. The shared editMode field and three caller-set listeners
 * decide what each row shows and where taps go. NONE shows a subscribe button, EDIT shows
 * checkboxes and sort handles backed by SelectionListener, and MOVE shows enter-folder controls
 * driven by OperationListener. Non-folder rows are converted through ResourceClassBridge into a
 * typed object, and a per-type bind method fills the title, subtitle, tag and icon.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.attachment.bean.SourceConfig;
import com.elnoren.mobile.attachment.model.Region;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.ResNote;
import com.elnoren.mobile.resource.ResTopic;
import com.elnoren.mobile.resource.ResVideo;
import com.elnoren.mobile.resource.ResWeb;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.mobile.resource.YunPan;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.fanzhou.widget.CircleImageView;
import com.fanzhou.widget.ViewSwipeListItem;

import app.cloud.upload.DalneTiaUtils;
import app.util2.ImageUrls;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Because rows are recycled, every bind method must set or reset every view it touches; otherwise
 * a row keeps state left by whichever item it showed before.
 */
public class GroupResourceAdapter extends BaseAdapter {


    /**
     * The ordinals serve as the adapter's view-type ids (RESOURCE 0, FOLDER 1), and
     * getViewTypeCount returns the number of constants, so ids stay in the range 0 to count minus
     * 1 as BaseAdapter requires.
     */
    public enum ItemType {
        RESOURCE,
        FOLDER;
    }

    /**
     * Caches the child views of item_group_resource so that a recycled row skips findViewById;
     * getResourceView stores it as the row's tag.
     */
    public static class ResourceViewHolder {
        public LinearLayout itemContainer; //整个项的容器, 向左滑动时用到
        public CheckBox cbSelector; //check box
        public CircleImageView ivIcon; //icon图标
        public TextView tvTitle;   //标题
        public TextView tvTag;     //角标
        public TextView tvContent; //描述
        public ImageView ivSort;    //排序

        /**
         * Strip holding the swipe options, tvOption for move and tvOption2 for delete; its
         * measured width sets the negative right margin of itemContainer.
         */
        public LinearLayout llOptions;
        public TextView tvOption;
        public TextView tvOption2;
        public ImageButton btnSubscribe;//订阅按钮

        public View cb_devider; //用来控制checkbox的占位
        public View devider; //分割线
    }

    /**
     * Holder for item_group_sub_resource_folder rows; here tvOption is move, tvOption2 is rename
     * and tvOption3 is delete.
     */
    public static class FolderViewHolder {
        public LinearLayout itemContainer; //整个项的容器, 向左滑动时用到
        public CheckBox cbSelector; //check box
        public ImageView ivIcon; //icon图标
        public TextView tvName;   //标题

        public LinearLayout llOptions;
        public TextView tvOption;
        public TextView tvOption2;
        public TextView tvOption3;
        public ImageButton btnSubscribe;//订阅按钮
        public ImageView ivSort;    //排序
        public TextView tvEnter;   //进入文件夹
        /**
         * Across all three edit modes bindFolder ends with this container hidden exactly when the
         * folder's cfid is -1.
         */
        public RelativeLayout icon;

        public View cb_devider; //用来控制checkbox的占位
        public View devider; //分割线
    }

    public Context context;
    /**
     * Held by reference and read on every getCount and getItem call, so changes made by the caller
     * show once the list redraws.
     */
    public List<Resource> resources;
    public LayoutInflater inflater;
    /**
     * Starts as NONE, so a fresh adapter shows the subscribe button and folder arrows and no
     * checkboxes.
     */
    public EditMode editMode = EditMode.NONE;

    /**
     * selectionListener is dereferenced without a null check when rows bind in EDIT, and
     * operationListener in MOVE for folders. Set them before switching to those modes.
     * menuListener may stay null, which turns off swiping.
     */
    public OperationListener operationListener;
    public MenuListener menuListener;
    public SelectionListener selectionListener;

    public GroupResourceAdapter(Context context, List<Resource> resources) {
        this.context = context;
        this.resources = resources;
        this.inflater = LayoutInflater.from(context);
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    public void setMenuListener(MenuListener menuListener) {
        this.menuListener = menuListener;
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * Only stores the mode; rows already on screen keep their old binding until getView runs for
     * them again.
     */
    public void setEditMode(EditMode editMode) {
        this.editMode = editMode;
    }


    @Override
    public int getCount() {
        return resources.size();
    }

    @Override
    public Resource getItem(int i) {
        return resources.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so ids are not stable when items are inserted or removed.
        return i;
    }

    @Override
    public int getViewTypeCount() {
        // Evaluates to 2, which lets the list keep separate recycle pools for folder and resource
        // rows.
        return ItemType.values().length;
    }

    @Override
    public int getItemViewType(int i) {
        // Example: cataid "100000017" returns 1 and gets the folder layout; "100000001" or any
        // other value returns 0 and gets the resource layout.
        Resource resource = getItem(i);

        if (StringUtils3.isEqual(resource.getCataid(), "100000017")) {
            //当前是文件夹类型
            return ItemType.FOLDER.ordinal();
        } else {
            //当前是非文件夹类型, 返回资源类型
            return ItemType.RESOURCE.ordinal();
        }
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        // The list only passes a recycled convertView of the same view type, so each branch can
        // cast the tag to its own holder class.
        if (getItemViewType(i) == ItemType.FOLDER.ordinal()) {
            return getFolderView(i, convertView);
        } else {
            return getResourceView(i, convertView);
        }
    }

    /**
     * Flips the row's checkbox. In EDIT the listener attached during binding then reports the
     * change to selectionListener. In other modes, and for cfid -1 folders, no listener is
     * attached, so only the box's look changes. convertView must be a row produced by getView,
     * because the box is looked up by R.id.cb_selector.
     */
    public void toggleCheckBox (View convertView, int position) {

        if (getItemViewType(position) == ItemType.FOLDER.ordinal()) {

            CheckBox cbSelector = (CheckBox) convertView.findViewById(R.id.cb_selector);
            cbSelector.setChecked(!cbSelector.isChecked());
        }else if (getItemViewType(position) == ItemType.RESOURCE.ordinal()) {

            CheckBox cbSelector = (CheckBox) convertView.findViewById(R.id.cb_selector);
            cbSelector.setChecked(!cbSelector.isChecked());
        }

    }

    private View getFolderView(int i, View convertView) {
        FolderViewHolder holder;
        if (null == convertView) {
            // Inflated with no parent, so the layout's root layout_* attributes are not applied;
            // the row's size comes from the list itself.
            convertView = inflater.inflate(R.layout.item_group_sub_resource_folder, null);
            holder = new FolderViewHolder();

            holder.itemContainer = (LinearLayout) convertView.findViewById(R.id.itemContainer);
            holder.cbSelector = (CheckBox) convertView.findViewById(R.id.cb_selector);
            holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.llOptions = (LinearLayout) convertView.findViewById(R.id.ll_options);
            holder.tvOption = (TextView) convertView.findViewById(R.id.tv_option);
            holder.tvOption2 = (TextView) convertView.findViewById(R.id.tv_option2);
            holder.tvOption3 = (TextView) convertView.findViewById(R.id.tv_option3);
            holder.btnSubscribe = (ImageButton) convertView.findViewById(R.id.btn_subscribe);
            holder.ivSort = (ImageView) convertView.findViewById(R.id.iv_sort);
            holder.tvEnter = (TextView) convertView.findViewById(R.id.tv_enter);
            holder.icon = (RelativeLayout) convertView.findViewById(R.id.icon);
            holder.cb_devider = convertView.findViewById(R.id.cb_devider);
            holder.devider = convertView.findViewById(R.id.devider);

            // The holder is attached only when the row is first inflated; later reuse reads it
            // back instead of searching the tree again.
            convertView.setTag(holder);
        } else {
            holder = (FolderViewHolder) convertView.getTag();
        }

        // final so the click and check listeners created during binding capture this exact item.
        final Resource resource = getItem(i);
        bindFolder(holder, resource);
        // Order matters: bindFolder sets visibility first, then bindFolderMenu fills the options
        // and measures the strip.
        bindFolderMenu(convertView, holder, resource);

        return convertView;
    }

    /**
     * Works in two passes on editMode. The first sets up the checkbox, dividers and arrow. The
     * second sets up the sort handle, enter button, icon container and name colour. In MOVE the
     * second pass clears the arrow that the first pass added.
     */
    private void bindFolder(final FolderViewHolder holder, final Resource resource) {

        final FolderInfo folderInfo = ResourceClassBridge.toFolderInfo(resource);

        // Detaches any listener from the row's previous item before setChecked runs, so restoring
        // the box's state does not report a selection change against the wrong resource.
        holder.cbSelector.setOnCheckedChangeListener(null);

        holder.cbSelector.setOnCheckedChangeListener(null);

        if (editMode.equals(EditMode.EDIT)) {
            // The checked state is taken from selectionListener rather than the view, because a
            // recycled box still holds another item's state.
            holder.cbSelector.setChecked(selectionListener.isSelected(resource));

            holder.cbSelector.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        selectionListener.onSelectionChanged(b, resource);
                    } else {
                        selectionListener.onSelectionChanged(b, resource);
                    }
                }
            });
            holder.cbSelector.setVisibility(View.VISIBLE);
            holder.cb_devider.setVisibility(View.VISIBLE);
            holder.devider.setVisibility(View.GONE);
            holder.tvName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

            //cfid为-1的文件夹不能被选择，但需要占用位置
            if (folderInfo.getCfid() == -1) {
                // The listener is removed again after the box was set, so toggleCheckBox or a
                // touch on this row never reaches selectionListener.
                holder.cbSelector.setVisibility(View.INVISIBLE);
                holder.cbSelector.setOnCheckedChangeListener(null);
            }
        } else {
            holder.cbSelector.setVisibility(View.GONE);
            holder.cb_devider.setVisibility(View.GONE);
            holder.devider.setVisibility(View.VISIBLE);
            // A right arrow is drawn outside EDIT, but the MOVE branch below clears it, so in the
            // end only NONE shows the arrow.
            holder.tvName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_right_arrow, 0);

            if (folderInfo.getCfid() == -1) {
                holder.icon.setVisibility(View.GONE);
            } else {
                holder.icon.setVisibility(View.VISIBLE);
            }
        }

        holder.tvName.setText(folderInfo.getFolderName()); //文件夹名称

        // This second pass runs after the text is set and overrides parts of the first pass. For
        // example, in MOVE the name drawable is cleared and tvEnter appears only when
        // canEnterFolder returns true.
        if (editMode.equals(EditMode.EDIT)) {
            holder.tvName.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
            holder.ivSort.setVisibility(View.VISIBLE);
            holder.tvEnter.setVisibility(View.GONE);
            if (folderInfo.getCfid() == -1) {
                holder.icon.setVisibility(View.GONE);
            } else {
                holder.icon.setVisibility(View.VISIBLE);
            }

        } else if (editMode.equals(EditMode.MOVE)) {
            holder.tvName.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
            holder.ivSort.setVisibility(View.GONE);
            // The click handler is attached even when the button is then hidden by canEnterFolder;
            // a hidden view gets no taps, so nothing is triggered.
            holder.tvEnter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    operationListener.onEnterFolder(resource);
                }
            });

            if (operationListener.isEditable(resource)) {
                // In MOVE the name is dark (#333333) when isEditable returns true and grey
                // (#999999) when it returns false.
                holder.tvName.setTextColor(Color.parseColor("#333333"));
            } else {
                holder.tvName.setTextColor(Color.parseColor("#999999"));
            }

            if (operationListener.canEnterFolder(resource)) {
                holder.tvEnter.setVisibility(View.VISIBLE);
            } else {
                holder.tvEnter.setVisibility(View.GONE);
            }
        } else {

            // In NONE neither the sort handle nor the enter button is shown; the name colour is
            // left as it was.
            holder.ivSort.setVisibility(View.GONE);
            holder.tvEnter.setVisibility(View.GONE);
        }



    }

    private View getResourceView(int i, View convertView) {
        ResourceViewHolder holder;
        if (null == convertView) {
            // Same inflate-and-cache pattern as getFolderView, with ResourceViewHolder as the tag.
            convertView = inflater.inflate(R.layout.item_group_resource, null);
            holder = new ResourceViewHolder();

            holder.itemContainer = (LinearLayout) convertView.findViewById(R.id.itemContainer);
            holder.cbSelector = (CheckBox) convertView.findViewById(R.id.cb_selector);
            holder.ivIcon = (CircleImageView) convertView.findViewById(R.id.iv_icon);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tvTag = (TextView) convertView.findViewById(R.id.tv_tag);
            holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
            holder.llOptions = (LinearLayout) convertView.findViewById(R.id.ll_options);
            holder.tvOption = (TextView) convertView.findViewById(R.id.tv_option);
            holder.tvOption2 = (TextView) convertView.findViewById(R.id.tv_option2);
            holder.btnSubscribe = (ImageButton) convertView.findViewById(R.id.btn_subscribe);
            holder.ivSort = (ImageView) convertView.findViewById(R.id.iv_sort);
            holder.cb_devider = convertView.findViewById(R.id.cb_devider);
            holder.devider = convertView.findViewById(R.id.devider);

            convertView.setTag(holder);
        } else {
            holder = (ResourceViewHolder) convertView.getTag();
        }

        final Resource resource = getItem(i);
        bindResource(holder, resource);
        bindResourceMenu(convertView, holder, resource);

        return convertView;
    }

    /**
     * Sets up the checkbox from editMode, hides every optional view, lets exactly one
     * type-specific binder turn on what it fills, then decides the subscribe button and sort
     * handle.
     */
    private void bindResource(final ResourceViewHolder holder, final Resource resource) {

        // Cleared before setChecked for the same reason as in bindFolder: a recycled row's old
        // listener would otherwise report a change for the new item.
        holder.cbSelector.setOnCheckedChangeListener(null);

        if (editMode.equals(EditMode.EDIT)) {
            holder.cbSelector.setChecked(selectionListener.isSelected(resource));

            holder.cbSelector.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        selectionListener.onSelectionChanged(b, resource);
                    } else {
                        selectionListener.onSelectionChanged(b, resource);
                    }
                }
            });
            holder.cbSelector.setVisibility(View.VISIBLE);
            holder.cb_devider.setVisibility(View.VISIBLE);
            holder.devider.setVisibility(View.GONE);
        } else {
            holder.cbSelector.setVisibility(View.GONE);
            holder.cb_devider.setVisibility(View.GONE);
            holder.devider.setVisibility(View.VISIBLE);
        }

        // Reset step: the binders only ever make views visible, so without this a recycled row
        // would keep the previous item's title, subtitle, tag or play drawable.
        holder.tvTitle.setVisibility(View.GONE);
        holder.tvContent.setVisibility(View.GONE);
        holder.tvTag.setVisibility(View.GONE);
        holder.btnSubscribe.setVisibility(View.GONE);
        holder.tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        // The first matching instanceof wins, so Clazz is tested before Course. If the object
        // matches none of the types, no binder runs and the title and subtitle stay hidden.
        Object extObj = ResourceClassBridge.toResourceInfo(resource);
        if (extObj instanceof AppInfo) {
            bindAppInfo(holder, resource, (AppInfo) extObj);
        } else if (extObj instanceof RssChannelInfo) {
            bindRssChannel(holder, resource, (RssChannelInfo) extObj);
        } else if (extObj instanceof Clazz) {
            bindClazz(holder, resource, (Clazz) extObj);
        } else if (extObj instanceof Course) {
            bindCourse(holder, resource, (Course) extObj);
        } else if (extObj instanceof FolderInfo) {
            bindFolderInfo(holder, resource, (FolderInfo) extObj);
        } else if (extObj instanceof ResVideo) {
            bindVideo(holder, resource, (ResVideo) extObj);
        } else if (extObj instanceof ResWeb) {
            bindWeb(holder, resource, (ResWeb) extObj);
        } else if (extObj instanceof Region) {
            bindRegion(holder, resource, (Region) extObj);
        } else if (extObj instanceof YunPan) {
            bindYunPan(holder, resource, (YunPan) extObj);
        } else if (extObj instanceof ResTopic) {
            bindTopic(holder, resource, (ResTopic) extObj);
        } else if (extObj instanceof ResNote) {
            bindNote(holder, resource, (ResNote) extObj);
        }

        // The add button shows only in NONE and only when the current account is not the author as
        // judged by isAuthor; AccountManager is asked for the account on every bind.
        if (editMode.equals(EditMode.NONE)&&!isAuthor(resource,AccountManager.getInstance().getAccount())) {
            holder.btnSubscribe.setBackgroundResource(R.drawable.channel_btn_add);
            holder.btnSubscribe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps for which CommonUtils.isFastClick(300L) returns true are dropped before
                    // onAdd; unlike the other handlers, this one also null-checks
                    // operationListener.
                    if (CommonUtils.isFastClick(300L)) {
                        return;
                    }
                    if(operationListener!=null){
                        operationListener.onAdd(resource);
                    }
                }
            });
            holder.btnSubscribe.setVisibility(View.VISIBLE);
        } else {
            holder.btnSubscribe.setVisibility(View.GONE);
        }
        // Only EDIT shows the sort handle; MOVE and NONE both hide it.
        if (editMode.equals(EditMode.EDIT)) {
            holder.ivSort.setVisibility(View.VISIBLE);
        }else if (editMode.equals(EditMode.MOVE)) {
            holder.ivSort.setVisibility(View.GONE);
        } else {
            holder.ivSort.setVisibility(View.GONE);
        }
    }

    //是否是创建者
    private boolean isAuthor(Resource resource, Account account) {
        // StringUtils3.isEqual is used so a null cataid is treated as not matching.
        if (!StringUtils3.isEqual(resource.getCataid(), "100000001")) {
            return false;
        }
        // Returns true only when the cataid is "100000001", the content parses as a JSON object
        // with an otherConfig object, and its authorPuid string equals the account's puid. A
        // missing otherConfig returns false, and malformed JSON is caught, logged and also returns
        // false. Example: content {"otherConfig":{"authorPuid":"42"}} with puid "42" returns true;
        // with puid "7" it returns false.
        String content = resource.getContent();
        try {
            JSONObject jsonObject = new JSONObject(content);
            JSONObject jsonObject1 = jsonObject.optJSONObject("otherConfig");
            if (jsonObject1 == null) {
                return false;
            }
            // optString gives an empty string when the key is absent, so the comparison with the
            // puid still runs without a null check.
            String authorpuid = jsonObject1.optString("authorPuid");
            if (account.getPuid().equals(authorpuid)) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Decides whether the folder row can be swiped and which of the three options it shows, then
     * recomputes the hidden strip's margin.
     */
    private void bindFolderMenu(View convertView, FolderViewHolder holder, final Resource resource) {
        if (menuListener == null) {
            // menu操作不支持
            holder.tvOption.setVisibility(View.GONE);
            holder.tvOption2.setVisibility(View.GONE);
            holder.tvOption3.setVisibility(View.GONE);

            // The margin is still computed on this early path so that the strip stays pushed
            // off-screen for a row reused from a swipeable item.
            setSwipeable(convertView, false);
            setFolderOptionsMargin(holder);
            return;
        }
        // The can* methods are called again for each option below, so MenuListener should give the
        // same answer for the same resource during one bind.
        if (menuListener.canMove(resource) || menuListener.canRename(resource) || menuListener.canDelete(resource)) {
            setSwipeable(convertView, true);

            if (menuListener.canMove(resource)) {
                holder.tvOption.setText(R.string.move_resource);
                holder.tvOption.setBackgroundResource(R.color.color_commen_move);
                holder.tvOption.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        menuListener.onMove(resource);
                    }
                });
                holder.tvOption.setVisibility(View.VISIBLE);
            } else {
                holder.tvOption.setVisibility(View.GONE);
            }

            if (menuListener.canRename(resource)) {
                holder.tvOption2.setText(R.string.common_rename);
                holder.tvOption2.setBackgroundResource(R.color.color_commen_stick);
                holder.tvOption2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        menuListener.onRename(resource);
                    }
                });
                holder.tvOption2.setVisibility(View.VISIBLE);
            } else {
                holder.tvOption2.setVisibility(View.GONE);
            }

            if (menuListener.canDelete(resource)) {
                holder.tvOption3.setText(context.getString(R.string.grouplist_Delete));
                holder.tvOption3.setBackgroundResource(R.color.color_commen_del);
                holder.tvOption3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        menuListener.onDelete(resource);
                    }
                });
                holder.tvOption3.setVisibility(View.VISIBLE);
            } else {
                holder.tvOption3.setVisibility(View.GONE);
            }


        } else {
            // With no allowed action every option is hidden and swiping is off, so the strip
            // measures to only its own padding.
            holder.tvOption.setVisibility(View.GONE);
            holder.tvOption2.setVisibility(View.GONE);
            holder.tvOption3.setVisibility(View.GONE);

            setSwipeable(convertView, false);
        }
        setFolderOptionsMargin(holder);
    }

    /**
     * Measures the options strip with no size limits and sets itemContainer's right margin to
     * minus that width, which pushes the strip past the row's right edge until it is swiped in.
     * Example: two visible options 80px wide each give a width of 160 and a margin of -160.
     * Options set to GONE add nothing, so this must run after the visibilities are set.
     */
    private void setFolderOptionsMargin(FolderViewHolder holder) {
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        holder.llOptions.measure(w, h);
        int width = holder.llOptions.getMeasuredWidth();
        // The cast needs itemContainer's parent to hand out MarginLayoutParams.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.itemContainer.getLayoutParams();
        params.rightMargin = -width;
        holder.itemContainer.setLayoutParams(params);
    }

    /**
     * Same flow as bindFolderMenu but with only move and delete; resource rows offer no rename.
     */
    private void bindResourceMenu(View convertView, ResourceViewHolder holder, final Resource resource) {
        if (menuListener == null) {
            // menu操作不支持
            holder.tvOption.setVisibility(View.GONE);
            holder.tvOption2.setVisibility(View.GONE);

            setSwipeable(convertView, false);
            setResourceOptionsMargin(holder);

            return;
        }
        if (menuListener.canMove(resource) || menuListener.canDelete(resource)) {
            setSwipeable(convertView, true);

            if (menuListener.canMove(resource)) {
                holder.tvOption.setText(R.string.move_resource);
                holder.tvOption.setBackgroundResource(R.color.color_commen_move);
                holder.tvOption.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        menuListener.onMove(resource);
                    }
                });
                holder.tvOption.setVisibility(View.VISIBLE);
            } else {
                holder.tvOption.setVisibility(View.GONE);
            }

            if (menuListener.canDelete(resource)) {
                holder.tvOption2.setText(context.getString(R.string.grouplist_Delete));
                holder.tvOption2.setBackgroundResource(R.color.color_commen_del);
                holder.tvOption2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        menuListener.onDelete(resource);
                    }
                });
                holder.tvOption2.setVisibility(View.VISIBLE);
            } else {
                holder.tvOption2.setVisibility(View.GONE);
            }
        } else {
            holder.tvOption.setVisibility(View.GONE);
            holder.tvOption2.setVisibility(View.GONE);

            setSwipeable(convertView, false);
        }
        setResourceOptionsMargin(holder);
    }

    /**
     * Same negative-margin calculation as setFolderOptionsMargin, applied to the resource row's
     * strip.
     */
    private void setResourceOptionsMargin(ResourceViewHolder holder) {
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        holder.llOptions.measure(w, h);
        int width = holder.llOptions.getMeasuredWidth();
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.itemContainer.getLayoutParams();
        params.rightMargin = -width;
        holder.itemContainer.setLayoutParams(params);
    }


    /**
     * The title shows only for a non-blank name. The subtitle is the author for cataid "100000001"
     * or the unit for "100000006". The tag shows when the authorPuid parsed from the resource
     * content matches the current account.
     */
    private void bindAppInfo(ResourceViewHolder holder, Resource resource, AppInfo appInfo) {
        if (!StringUtils3.isBlank(appInfo.getName())) {
            holder.tvTitle.setText(appInfo.getName());
            holder.tvTitle.setVisibility(View.VISIBLE);
        }

        if (StringUtils3.isEqual(appInfo.getCataId(), "100000001")) {// 作者

            String author = appInfo.getAuthor();
            if (!StringUtils3.isBlank(author)) {
                holder.tvContent.setText(author);
                holder.tvContent.setVisibility(View.VISIBLE);
            }
            String creatorPuid = ResourceClassBridge.parseAuthorPuid(resource.getContent());
            if (StringUtils3.isEqual(creatorPuid, AccountManager.getInstance().getAccount().getPuid())) {
                holder.tvTag.setVisibility(View.VISIBLE);
            }
        } else if (StringUtils3.isEqual(appInfo.getCataId(), "100000006")) {// 出版单位

            String unit = appInfo.getUnit();
            if (!StringUtils3.isBlank(unit)) {
                holder.tvContent.setText(unit);
                holder.tvContent.setVisibility(View.VISIBLE);
            }
        }

        // The default icon is checked in order: appId "tushu" wins first, then the two cataids,
        // and anything else keeps resource_logo_default.
        int defaultResId = R.drawable.resource_logo_default;
        if (StringUtils3.isEqual(appInfo.getAppId(), "tushu")) {// 图书默认logo
            defaultResId = R.drawable.home_icon_bookshelf;
        } else if (StringUtils3.isEqual(appInfo.getCataId(), "100000001")
                || StringUtils3.isEqual(appInfo.getCataId(), "100000006")) {// 作者、出版单位
            defaultResId = R.drawable.ic_elnoren_default;
        }

        // Every logo goes through ImageUrls.toSquareUrl with 120; defaultResId is what the loader
        // is given to use instead of the downloaded image.
        ImageLoader2.load(context, ImageUrls.toSquareUrl(appInfo.getLogoUrl(), 120), holder.ivIcon, defaultResId);
    }

    private void bindRssChannel(ResourceViewHolder holder, Resource resource, RssChannelInfo channelInfo) {
        String channel = channelInfo.getChannel();
        holder.tvTitle.setText(channel);
        holder.tvTitle.setVisibility(View.VISIBLE);

        // An empty logoUrl falls back to imgUrl before the square URL is built.
        String logoUrl = channelInfo.getLogoUrl();
        if (StringUtils3.isEmpty(logoUrl)) {
            logoUrl = channelInfo.getImgUrl();
        }

        String url = ImageUrls.toSquareUrl(logoUrl, 120);
        // The cataid picks the subtitle and default icon. "100000011" shows the video owner.
        // "100000012" shows the episode count, for example 12 becomes "共12集". Both add the play
        // tag; any other cataid shows only the title.
        if (StringUtils3.isEqual(resource.getCataid(), "100000011")) {
            holder.tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_play_tag, 0);
            holder.tvContent.setText(channelInfo.getVideoOwner());
            holder.tvContent.setVisibility(View.VISIBLE);

            ImageLoader2.load(context, url, holder.ivIcon, R.drawable.ic_elnoren_default);
        } else if (StringUtils3.isEqual(resource.getCataid(), "100000012")) {
            holder.tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_play_tag, 0);
            holder.tvContent.setText("共" + channelInfo.getEpisode() + "集");
            holder.tvContent.setVisibility(View.VISIBLE);

            ImageLoader2.load(context, url, holder.ivIcon, R.drawable.iv_audio_nomal);
        } else {
            ImageLoader2.load(context, url, holder.ivIcon, R.drawable.ic_elnoren_default);
        }
    }

    /**
     * Every field is read through clazz.course. The subtitle appears only when teacherfactor is
     * not blank, and class rows never show the tag.
     */
    private void bindClazz(ResourceViewHolder holder, Resource resource, Clazz clazz) {
        String name = clazz.course.name;
        holder.tvTitle.setText(name);
        holder.tvTitle.setVisibility(View.VISIBLE);

        String teacherfactor = clazz.course.teacherfactor;
        if (!StringUtils3.isBlank(teacherfactor)) {
            holder.tvContent.setText(teacherfactor);
            holder.tvContent.setVisibility(View.VISIBLE);
        }

        ImageLoader2.load(context, ImageUrls.toSquareUrl(clazz.course.imageurl, 120), holder.ivIcon, R.drawable.ic_elnoren_default);
    }

    /**
     * Unlike bindClazz, the subtitle is always made visible, even when teacherfactor is blank. The
     * tag shows when createrid matches the current account's puid.
     */
    private void bindCourse(final ResourceViewHolder holder, Resource resource, Course course) {
        holder.tvTitle.setText(course.name);
        holder.tvTitle.setVisibility(View.VISIBLE);

        String teacherfactor = course.teacherfactor;
        holder.tvContent.setText(teacherfactor);
        holder.tvContent.setVisibility(View.VISIBLE);

        String creatorPuid = course.createrid;
        if (StringUtils3.isEqual(creatorPuid, AccountManager.getInstance().getAccount().getPuid())) {
            holder.tvTag.setVisibility(View.VISIBLE);
        }

        ImageLoader2.load(context, ImageUrls.toSquareUrl(course.imageurl, 120), holder.ivIcon, R.drawable.ic_elnoren_default);
    }

    private void bindFolderInfo(ResourceViewHolder holder, Resource resource, FolderInfo folderInfo) {
        // The title is always visible here, even when the folder name is empty.
        holder.tvTitle.setText(folderInfo.getFolderName());
        holder.tvTitle.setVisibility(View.VISIBLE);

        // Only cataid "100000014" loads a logo; other cataids show the default icon.
        if (StringUtils3.isEqual(resource.getCataid(), "100000014")) {
            String url = ImageUrls.toSquareUrl(folderInfo.getLogopath(), 120);
            ImageLoader2.load(context, url, holder.ivIcon, R.drawable.ic_elnoren_default);
        } else {
            holder.ivIcon.setImageResource(R.drawable.ic_elnoren_default);
        }
    }

    /**
     * Videos always show the play tag and the creator as subtitle, whether or not either value is
     * set.
     */
    private void bindVideo(ResourceViewHolder holder, Resource resource, ResVideo resVideo) {
        holder.tvTitle.setText(resVideo.getTitle());
        holder.tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_play_tag, 0);
        holder.tvTitle.setVisibility(View.VISIBLE);

        holder.tvContent.setText(resVideo.getCreator());
        holder.tvContent.setVisibility(View.VISIBLE);

        String url = ImageUrls.toSquareUrl(resVideo.getImgUrl(), 120);
        ImageLoader2.load(context, url, holder.ivIcon, R.drawable.ic_elnoren_default);
    }

    /**
     * Builds the subtitle from SourceConfig according to its cataid; the subtitle stays hidden
     * when config is null, the cataid matches neither branch, or every field is empty.
     */
    private void bindWeb(ResourceViewHolder holder, Resource resource, ResWeb resWeb) {
        holder.tvTitle.setText(resWeb.getResTitle());
        holder.tvTitle.setVisibility(View.VISIBLE);

        SourceConfig config = resWeb.getSourceConfig();
        String contentStr = "";
        if (config != null) {
            // For "100000001" the result is author and magname joined by "."; with author A and
            // magname M it is "A.M", and with no author it is just "M".
            if (StringUtils3.isEqual(resWeb.getSourceConfig().getCataid(), "100000001")) {
                if (!StringUtils3.isEmpty(config.getAuthor())) {
                    contentStr += config.getAuthor();
                }
                if (!StringUtils3.isEmpty(config.getMagname())) {
                    if (!StringUtils3.isEmpty(contentStr)) {
                        contentStr += ".";
                    }
                    contentStr += config.getMagname();
                }
            } else if (StringUtils3.isEqual(resWeb.getSourceConfig().getCataid(), "100000006")) {
                if (!StringUtils3.isEmpty(config.getAuthor())) {
                    contentStr += config.getAuthor() + ".";
                }
                if (!StringUtils3.isEmpty(config.getMagname())) {
                    contentStr += config.getMagname() + ",";
                }
                if (!StringUtils3.isEmpty(config.getYear())) {
                    contentStr += config.getYear();
                }
                if (!StringUtils3.isEmpty(config.getIssue())) {
                    contentStr += "(" + config.getIssue() + ")";
                }
                if (!StringUtils3.isEmpty(config.getPage())) {
                    if (!StringUtils3.isEmpty(contentStr)) {
                        contentStr += ":";
                    }
                    contentStr += config.getPage() + ".";
                }
            }
        }

        if (!StringUtils3.isEmpty(contentStr)) {
            holder.tvContent.setText(contentStr);
            holder.tvContent.setVisibility(View.VISIBLE);
        }

        String url = ImageUrls.toSquareUrl(resWeb.getResLogo(), 120);
        // Web links fall back to the ic_resource_web_link icon instead of the generic default.
        ImageLoader2.load(context, url, holder.ivIcon, R.drawable.ic_resource_web_link);
    }

    private void bindRegion(ResourceViewHolder holder, Resource resource, Region region) {

        ImageLoader2.load(context, ImageUrls.toSquareUrl(region.getAppLogo(), 120), holder.ivIcon,
                R.drawable.ic_elnoren_default);
        // The tag shows only when the region's creator id equals the current account's puid.
        holder.tvTitle.setVisibility(View.VISIBLE);
        holder.tvTitle.setText(region.getName());
        if (StringUtils3.isEqual(region.getCreatorId(), AccountManager.getInstance().getAccount().getPuid())) {
            holder.tvTag.setVisibility(View.VISIBLE);
        }
    }

    private void bindYunPan(ResourceViewHolder holder, Resource resource, YunPan yunPan) {

        // The file-type icon resource from DalneTiaUtils.getFileIconRes is what the loader is
        // given as its default image.
        int fileResId = DalneTiaUtils.getFileIconRes(context, yunPan);
        ImageLoader2.load(context, ImageUrls.toSquareUrl("", 120), holder.ivIcon,
                fileResId);
        holder.tvTitle.setText(yunPan.getName());
        holder.tvTitle.setVisibility(View.VISIBLE);
    }

    /**
     * Uses the first image in the list when there is one, otherwise sets the topic icon directly
     * without calling the loader.
     */
    private void bindTopic(ResourceViewHolder holder, Resource resource, ResTopic resTopic) {
        if (resTopic.getImgs() == null || resTopic.getImgs().isEmpty()) {
            holder.ivIcon.setImageResource(R.drawable.ic_resource_topic);
        } else {
            String url = ImageUrls.toSquareUrl(resTopic.getImgs().get(0), 120);
            ImageLoader2.load(context, url, holder.ivIcon, R.drawable.ic_resource_topic);
        }

        holder.tvTitle.setText(resTopic.getTitle());
        holder.tvTitle.setVisibility(View.VISIBLE);
    }

    /**
     * Same first-image-or-default rule as bindTopic, with the note icon.
     */
    private void bindNote(ResourceViewHolder holder, Resource resource, ResNote resNote) {
        if (resNote.getImgs() == null || resNote.getImgs().isEmpty()) {
            holder.ivIcon.setImageResource(R.drawable.ic_resource_note);
        } else {
            String url = ImageUrls.toSquareUrl(resNote.getImgs().get(0), 120);
            ImageLoader2.load(context, url, holder.ivIcon, R.drawable.ic_resource_note);
        }

        holder.tvTitle.setText(resNote.getTitle());
        holder.tvTitle.setVisibility(View.VISIBLE);
    }

    /**
     * Acts only when the row's root is a ViewSwipeListItem; for any other root this is a no-op, so
     * that row can never swipe.
     */
    private void setSwipeable(View convertView, boolean isEnable) {
        if (ViewSwipeListItem.class.isInstance(convertView)) {
            ((ViewSwipeListItem) convertView).setSlideable(isEnable);
        }
    }

    /**
     * The source of truth for checked state in EDIT; the adapter asks isSelected on every bind and
     * reports each user toggle through onSelectionChanged.
     */
    public interface SelectionListener {
        void onSelectionChanged(boolean isSelected, Resource resource);

        boolean isSelected(Resource resource);
    }

    /**
     * The can* methods decide which swipe options are visible and whether the row swipes at all;
     * the on* methods run when an option is tapped. canRename is consulted only for folder rows.
     */
    public interface MenuListener {
        void onMove(Resource resource);

        void onRename(Resource resource);

        void onDelete(Resource resource);

        boolean canMove(Resource resource);

        boolean canDelete(Resource resource);

        boolean canRename(Resource resource);
    }

    /**
     * onAdd comes from the subscribe button in NONE, and onEnterFolder from the enter button in
     * MOVE. canEnterFolder and isEditable are asked while folder rows bind in MOVE.
     */
    public interface OperationListener {
        void onItemClick(Resource resource);

        void onAdd(Resource resource);

        void onEnterFolder(Resource resource);

        boolean canEnterFolder(Resource resource);

        boolean isEditable(Resource resource);
    }

    /**
     * NONE browses, EDIT selects and sorts, and MOVE lets the user step into folders; the mode is
     * read each time a row binds.
     */
    public enum EditMode {
        NONE, EDIT, MOVE
    }
}
