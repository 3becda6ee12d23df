/*
 * Lets the user view the forward options passed in and hand a chosen option back to the caller.
 * onCreate reads the incoming list from the "args" bundle and then builds the views. The adapter
 * gets a filtered copy from buildOptionList. Every way out (back key, left button or tapping a
 * row) ends the activity with RESULT_OK and puts the current forwardOptionList in the result. A
 * row tap also adds the chosen option.
 */
package com.elnoren.mobile.forward;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.mobeta.android.dslv.DragSortListView;

import app.lifecycle.BaseActivity;
import app.forward.ForwardOptionAdapter;
import app.net.http2.QueryStrings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ForwardOptionSortActivity extends BaseActivity
        implements View.OnClickListener, DragSortListView.DropListener, AdapterView.OnItemClickListener {

    public TextView titleView;
    public Button leftButton;
    public DragSortListView listView;

    public ForwardOptionAdapter adapter;
    /**
     * Holds the full list as received, and it is what goes back to the caller. If no "args" bundle
     * arrives, it stays as this empty list.
     */
    public ArrayList<ForwardOption> forwardOptionList = new ArrayList<ForwardOption>();
    /**
     * Filled by buildOptionList and handed to the adapter, so the rows shown come from this list
     * and not from forwardOptionList.
     */
    public List<ForwardOption> forwardOptionList2 = new ArrayList<ForwardOption>();

    /**
     * Used by both the back key and the left button, so both exits return the same extra to the
     * caller.
     */
    private void returnResult() {
        Intent data = new Intent();
        data.putParcelableArrayListExtra("forwardOptionList", forwardOptionList);
        setResult(RESULT_OK, data);
        finish();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText(getString(R.string.forward_forward));

        leftButton = (Button) findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(this);

        listView = (DragSortListView) findViewById(R.id.listView);
        listView.setDragEnabled(false);
        adapter = new ForwardOptionAdapter(this, buildOptionList());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    /**
     * Result = passed options minus every option whose name matches one the sheet's grid shows.
     */
    public List<ForwardOption> buildOptionList() {
        // A separate list is made so that trimOptions gets its own list to work on and
        // forwardOptionList itself is not passed to it.
        List<ForwardOption> defaultForwardOptionList = new ArrayList<ForwardOption>(forwardOptionList);
        ForwardHeader.trimOptions(defaultForwardOptionList);

        List<ForwardOption> options = new ArrayList<ForwardOption>();
        // A second copy is filtered in place, so removing entries here leaves forwardOptionList
        // unchanged.
        options.addAll(forwardOptionList);

        Iterator<ForwardOption> iterator = options.iterator();
        while (iterator.hasNext()) {
            boolean bExist = false;
            ForwardOption option = iterator.next();
            for (ForwardOption forwardOption : defaultForwardOptionList) {
                // Names are compared with QueryStrings.isEqual, not by object identity, so two
                // different option objects with the same name count as a match.
                if (QueryStrings.isEqual(option.getOption(), forwardOption.getOption())) {
                    bExist = true;
                    break;
                }
            }
            if (bExist) {
                iterator.remove();
            }
        }

        iterator = options.iterator();
        while (iterator.hasNext()) {
            ForwardOption option = iterator.next();

            // An unavailable option is still kept if its name is one of the three ForwardActivity
            // texts. Any other unavailable option is dropped.
            if (!option.isAvailable() && !QueryStrings.isEqual(option.getOption(), ForwardActivity.wechatText)
                    && !QueryStrings.isEqual(option.getOption(), ForwardActivity.wechatCircleText)
                    && !QueryStrings.isEqual(option.getOption(), ForwardActivity.qqText)) {
                iterator.remove();
            }
        }

        // Entries are appended to the field, not put in a new list, and that field is what the
        // adapter receives.
        forwardOptionList2.addAll(options);
        return forwardOptionList2;
    }

    @Override
    public void drop(int from, int to) {
        if (from == to) {
            return;
        }

        // The move is done as remove then insert at the target index. For example, [A,B,C,D] with
        // from=0 and to=2 becomes [B,C,D] after the remove and [B,C,A,D] after the insert.
        forwardOptionList.add(to, forwardOptionList.remove(from));
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        returnResult();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                returnResult();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_forward_option_selector);

        Bundle bundle = getIntent().getBundleExtra("args");
        if (bundle != null) {
            // Replaces the default empty list with the caller's list before initViews runs,
            // because buildOptionList reads this field.
            forwardOptionList = bundle.getParcelableArrayList("forwardOptionList");
        }

        initViews();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The option comes from the adapter at the tapped position, so it is one of the filtered
        // rows.
        ForwardOption option = (ForwardOption) parent.getItemAtPosition(position);
        Intent data = new Intent();
        data.putExtra("option", option);
        data.putParcelableArrayListExtra("forwardOptionList", forwardOptionList);
        setResult(RESULT_OK, data);
        finish();
    }

}
