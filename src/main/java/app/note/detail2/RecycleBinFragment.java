/*
 * Lists the recycle bin page by page and lets the user restore or permanently delete each item.
 * The base list fragment calls buildUrl for each page and fills items, which the adapter shows as
 * one-line title rows. A tap opens a dialog whose two buttons call the view model and pass the
 * returned LiveData to observe. On success the item leaves items, changed is set, and the host
 * activity's result becomes RESULT_OK.
 */
package app.note.detail2;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.note.bean.RecycleBean;
import com.elnoren.mobile.note.viewmodel.NoteRubbishViewModel;
import com.fanzhou.to.TData;

import app.api.ApiUrls2;
import app.base2.BaseDataListFragment;
import app.widget.ToastUtils2;

/**
 * The recycle bin (the notebook "-3" of the note list): the deleted notes and notebooks, a page at
 * a time; tapping one offers to put it back or to delete it for good.
 */
public class RecycleBinFragment extends BaseDataListFragment<RecycleBean> implements AdapterView.OnItemClickListener {
    public NoteRubbishViewModel viewModel;
    /**
     * Set once any restore or delete succeeds and never cleared.
     */
    public boolean changed;

    @Override
    public String buildUrl(int pageNum, int pageSize) {
        // The request takes an offset, not a page: pageNum counts from 1, so page 3 with pageSize
        // 20 asks from offset 40.
        return ApiUrls2.getRecycleBinResourceUrl(activity, (pageNum - 1) * pageSize, pageSize, keyword);
    }

    @Override
    public Class<RecycleBean> getDataClass() {
        return RecycleBean.class;
    }

    @Override
    public BaseAdapter createAdapter() {
        return new BaseAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public RecycleBean getItem(int position) {
                return items.get(position);
            }

            @Override
            public long getItemId(int position) {
                // Ids are the row positions; nothing here looks an item up by id.
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // New rows inflate the platform's one-line layout; recycled rows are reused as
                // they are.
                if (convertView == null) {
                    convertView = View.inflate(parent.getContext(), android.R.layout.simple_list_item_1, null);
                }
                ((TextView) convertView.findViewById(android.R.id.text1)).setText(getItem(position).getTitle());
                return convertView;
            }
        };
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        viewModel = ViewModelProviders.of(this).get(NoteRubbishViewModel.class);
        super.onActivityCreated(savedInstanceState);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Read through the AdapterView, not items, so a position that yields anything other than a
        // RecycleBean, null included, is ignored.
        Object item = parent.getItemAtPosition(position);
        if (!(item instanceof RecycleBean)) {
            return;
        }
        final RecycleBean bean = (RecycleBean) item;
        new CustomerDialog(activity).setMessageText(bean.getTitle())
                .setCancelButton("彻底删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The cancel-side button calls deleteNotes with the item's cid and the
                        // flag true; both buttons route their result through observe.
                        observe(bean, viewModel.deleteNotes(activity, bean.getCid(), true));
                    }
                })
                .setConfirmButton("恢复", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        observe(bean, viewModel.restoreNotes(activity, bean.getCid()));
                    }
                }).show();
    }

    /** The item leaves the bin once the server confirms. */
    private void observe(final RecycleBean bean, android.arch.lifecycle.LiveData<TData<String>> result) {
        // Each action adds its own observer, tied to this fragment's lifecycle.
        result.observe(this, new Observer<TData<String>>() {
            @Override
            public void onChanged(@Nullable TData<String> data) {
                // A null value carries no result, so the list is left as it is.
                if (data == null) {
                    return;
                }
                // Only result 1 counts as success; any other value shows the server's error
                // message and the item stays listed.
                if (data.getResult() == 1) {
                    items.remove(bean);
                    adapter.notifyDataSetChanged();
                    changed = true;
                    activity.setResult(android.app.Activity.RESULT_OK);
                } else {
                    ToastUtils2.showToast(activity, data.getErrorMsg());
                }
            }
        });
    }
}
