/*
 * Shows a move-to-folder screen with a title bar and one option, move in or move out, and closes
 * the host activity with a result. onAttach reads the "in" flag and conversationInfo from the
 * host's intent before onCreateView calls initView, so isIn is set when the option is chosen. The
 * left button finishes with RESULT_CANCELED; the right button and either option finish with
 * RESULT_OK and hand back the host's own intent.
 */
package app.chat.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.mobile.chat.ConversationInfo;
import com.fanzhou.R;

import app.base.BaseFragment;

/**
 * 移动到文件夹
 */
public class MoveToFolderFragment extends BaseFragment implements View.OnClickListener {

    public View containerView;
    public Button leftButton;
    public Button rightButton;
    public TextView titleView;
    public TextView inTextView;
    public TextView outTextView;
    public View dividerView;
    /**
     * Chooses which single option is shown; read from the host intent's "in" extra, which defaults
     * to false.
     */
    public boolean isIn = false;
    public Activity activity;
    public ConversationInfo conversationInfo;

    private void initView(View view) {
        // Plain R here is the imported com.fanzhou.R, while the other ids come from
        // com.elnoren.mobile.R.
        containerView = view.findViewById(R.id.rlContainer);

        titleView = (TextView) view.findViewById(com.elnoren.mobile.R.id.tvTitle);
        String title = getString(com.elnoren.mobile.R.string.sub_moveToFolder);
        titleView.setText(title);

        leftButton = (Button) view.findViewById(com.elnoren.mobile.R.id.btnLeft);
        leftButton.setOnClickListener(this);

        rightButton = (Button) view.findViewById(com.elnoren.mobile.R.id.btnRight);
        rightButton.setText(getString(com.elnoren.mobile.R.string.comment_done));
        rightButton.setTextColor(getResources().getColor(R.color.user_change_btn));
        rightButton.setTextSize(16.0f);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);

        inTextView = (TextView) view.findViewById(com.elnoren.mobile.R.id.tv_in);
        outTextView = (TextView) view.findViewById(com.elnoren.mobile.R.id.tv_out);
        dividerView = view.findViewById(com.elnoren.mobile.R.id.viewline);

        //根据是移入还是移出显示对应的选项
        if (isIn) {
            inTextView.setVisibility(View.VISIBLE);
            outTextView.setVisibility(View.GONE);
        } else {
            inTextView.setVisibility(View.GONE);
            outTextView.setVisibility(View.VISIBLE);
        }
        dividerView.setVisibility(View.VISIBLE);

        containerView.setBackgroundColor(getResources().getColor(com.elnoren.mobile.R.color.white));
        outTextView.setOnClickListener(this);
        inTextView.setOnClickListener(this);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        // Read in onAttach because it runs before onCreateView, and initView needs isIn to pick
        // the option.
        isIn = this.activity.getIntent().getBooleanExtra("in",false);
        conversationInfo = this.activity.getIntent().getParcelableExtra("conversationInfo");
    }

    @Override
    public void onClick(View v) {
        if(v.equals(leftButton)){
            // Cancel returns no data.
            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();
        }else if(v.equals(rightButton)){
            // Returns the intent the host was started with, so the caller gets back the extras it
            // passed in.
            activity.setResult(Activity.RESULT_OK,activity.getIntent());
            activity.finish();
        }else if(v.equals(outTextView)){
            activity.setResult(Activity.RESULT_OK,activity.getIntent());
            activity.finish();
        }else if(v.equals(inTextView)){
            activity.setResult(Activity.RESULT_OK,activity.getIntent());
            activity.finish();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(com.elnoren.mobile.R.layout.activity_move_to_folder, null);
        initView(view);
        return view;
    }
}
