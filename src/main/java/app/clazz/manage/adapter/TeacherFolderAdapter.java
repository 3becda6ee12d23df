/*
 * Shows a list of TeacherFolderResource rows in one of three layouts chosen by each row's id: an
 * editable name row for the ids "edit" and "editResource", a selectable folder row for other ids
 * that StringUtils3 does not call empty, and a sub row that shows a Clazz name otherwise.
 * getItemViewType picks the type, onCreateViewHolder inflates the matching holder, and
 * onBindViewHolder sends each row to that holder's bindData. Holders report user actions through
 * the shared listener field, which may be null, and the edit row writes the trimmed text back into
 * its bound resource.
 */
package app.clazz.manage.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.mobile.R;
import com.elnoren.mobile.course.bean.TeacherFolderResource;

import app.net.http2.StringUtils3;

import java.util.List;

public class TeacherFolderAdapter extends RecyclerView.Adapter {

    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder.
     */
    public static final int TYPE_EDIT = 1;
    public static final int TYPE_FOLDER = 2;
    public static final int TYPE_SUB = 3;

    public Context context;
    /**
     * Held by reference, not copied; a null list gives zero rows.
     */
    public List<TeacherFolderResource> resources;

    /**
     * Each holder that calls this listener checks it for null first, so clicks and edits are
     * simply not reported when none is set.
     */
    public FolderActionListener listener;

    public TeacherFolderAdapter(Context context, List<TeacherFolderResource> resources) {
        this.context = context;
        this.resources = resources;
    }

    @Override
    public int getItemCount() {
        return resources == null ? 0 : resources.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The edit ids are tested before the emptiness check because they are non-empty and would
        // otherwise count as folders; for example "edit" gives TYPE_EDIT, "public" gives
        // TYPE_FOLDER and an empty id gives TYPE_SUB.
        TeacherFolderResource resource = resources.get(position);
        if ("edit".equals(resource.getId()) || "editResource".equals(resource.getId())) {
            return TYPE_EDIT;
        } else {
            if (!StringUtils3.isEmpty(resource.getId())) {
                return TYPE_FOLDER;
            } else {
                return TYPE_SUB;
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder's class, which onCreateViewHolder ties one-to-one to the view
        // type.
        if (holder instanceof EditItemHolder) {
            ((EditItemHolder) holder).bindData(resources.get(position));
        } else if (holder instanceof FolderItemHolder) {
            ((FolderItemHolder) holder).bindData(resources.get(position));
        } else if (holder instanceof SubItemHolder) {
            ((SubItemHolder) holder).bindData(resources.get(position));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_EDIT) {
            return new EditItemHolder(LayoutInflater.from(context).inflate(R.layout.item_teacher_data_folder_edit, parent, false));
        } else if (viewType == TYPE_FOLDER) {
            return new FolderItemHolder(LayoutInflater.from(context).inflate(R.layout.item_teacher_data_folder, parent, false));
        } else {
            return new SubItemHolder(LayoutInflater.from(context).inflate(R.layout.item_teacher_data_folder_sub, parent, false));
        }
    }

    public void setListener(FolderActionListener listener) {
        this.listener = listener;
    }

    /**
     * Positions passed here come from getAdapterPosition on the clicked holder.
     */
    public interface FolderActionListener {
        void onNameChanged(String name);
        void onItemClicked(int position);
        void onAddClicked();
        void onOptionClicked(int position);
    }

    public class EditItemHolder extends RecyclerView.ViewHolder implements TextWatcher, View.OnClickListener {
        public EditText editText;
        public ImageView deleteView;

        /**
         * The row bound most recently; afterTextChanged and the delete click write into it.
         */
        public TeacherFolderResource resource;

        public EditItemHolder(View itemView) {
            super(itemView);
            initViews();
        }

        private void initViews() {
            editText = itemView.findViewById(R.id.editName);
            deleteView = itemView.findViewById(R.id.iv_delete);
            deleteView.setOnClickListener(this);
            // The watcher is attached once per holder, so it also fires on the setText calls made
            // in bindData and onClick.
            editText.addTextChangedListener(this);
        }

        private void bindData(TeacherFolderResource resource) {
            // Must be set before setText below, because setText triggers afterTextChanged, which
            // writes into this field and notifies the listener.
            this.resource = resource;
            if ("editResource".equals(resource.getId())) {
                editText.setHint(context.getResources().getString(R.string.create_file_hint));
            } else if ("edit".equals(resource.getId())) {
                editText.setHint(context.getResources().getString(R.string.bookCollections_createfolder_hint));
            }
            // A blank name clears the field so a recycled holder does not show the old row's text;
            // otherwise the cursor goes to the end, e.g. "Math" puts the selection at 4.
            if (!StringUtils3.isBlank(resource.getName())) {
                editText.setText(resource.getName());
                editText.setSelection(resource.getName().length());
            } else {
                editText.setText("");
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Stores the trimmed text, so typing " a " saves "a"; the delete icon shows only while
            // that stored name is non-empty.
            resource.setName(s.toString().trim());
            deleteView.setVisibility(StringUtils3.isEmpty(resource.getName()) ? View.GONE : View.VISIBLE);
            if (listener != null) {
                listener.onNameChanged(resource.getName());
            }
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.iv_delete) {
                // Clearing the name and then the field sends an empty string through
                // afterTextChanged, which hides the delete icon and reports "" to the listener.
                resource.setName("");
                editText.setText(resource.getName());
            }
        }
    }

    public class FolderItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


        public RelativeLayout rlItem;
        public RadioButton radioButton;

        public TextView titleView;
        public TextView contentView;

        public LinearLayout optionLayout;

        public FolderItemHolder(View itemView) {
            super(itemView);
            initViews();
        }

        private void initViews() {
            rlItem = itemView.findViewById(R.id.rl_item);
            radioButton = itemView.findViewById(R.id.rb);
            titleView = itemView.findViewById(com.fanzhou.R.id.tv_title);
            contentView = itemView.findViewById(R.id.tv_content);
            optionLayout = itemView.findViewById(R.id.ll_option);
            rlItem.setOnClickListener(this);
            optionLayout.setOnClickListener(this);
        }

        private void bindData(TeacherFolderResource resource) {
            titleView.setText(resource.getName());
            if (StringUtils3.isEmpty(resource.getDescription())) {
                contentView.setVisibility(View.GONE);
            } else {
                contentView.setVisibility(View.VISIBLE);
                contentView.setText(resource.getDescription());
            }
            // The radio button only mirrors isSelected; a row click is reported, and changing
            // selection is left to the listener.
            radioButton.setChecked(resource.isSelected());

            // Only the row with id "public" shows the option area, whose click reports
            // onAddClicked.
            optionLayout.setVisibility("public".equals(resource.getId()) ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View v) {
            if (listener == null) {
                return;
            }
            int id = v.getId();
            if (id == R.id.ll_option) {
                listener.onAddClicked();
            } else if (id == R.id.rl_item) {
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while an adapter change
                // is still pending layout.
                listener.onItemClicked(getAdapterPosition());
            }
        }
    }

    public class SubItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView icon;
        public TextView title;
        public ImageView optionView;

        public SubItemHolder(View itemView) {
            super(itemView);
            initViews();
        }

        private void initViews() {
            icon = itemView.findViewById(com.fanzhou.R.id.iv_icon);
            title = itemView.findViewById(com.fanzhou.R.id.tv_title);
            optionView = itemView.findViewById(R.id.iv_option);
            optionView.setOnClickListener(this);
        }

        private void bindData(TeacherFolderResource resource) {

            // Only Clazz data is shown; its name field becomes the title.
            Object data = resource.getData();
            // Rows whose data is not a Clazz get an empty title, so a recycled holder does not
            // keep the previous row's title.
            if (!(data instanceof Clazz)) {
                title.setText("");
                return;
            }
            Clazz clazz = (Clazz) data;
            title.setText(clazz.name);

        }

        @Override
        public void onClick(View v) {
            if (listener == null) {
                return;
            }
            if (v.getId() == R.id.iv_option) {
                // Reports the adapter position of the row whose option icon was tapped, which may
                // also be NO_POSITION.
                listener.onOptionClicked(getAdapterPosition());
            }
        }


    }
}
