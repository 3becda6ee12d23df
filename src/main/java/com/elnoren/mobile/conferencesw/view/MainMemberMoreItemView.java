/*
 * Shows an overflow tile with the number of members not listed individually, as "+N人". setMember
 * hides the tile for a count of zero. For any other count it sets the text and a click listener
 * that opens LessonMemberSwActivity with the extra "currentPage" set to 1.
 */
package com.elnoren.mobile.conferencesw.view;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.conferencesw.LessonMemberSwActivity;

import app.util2.ImageLoader2;

public class MainMemberMoreItemView extends RelativeLayout {

    public ViewGroup memberLayout;
    public TextView memberCountText;
    public MainMemberMoreItemView(Context context) {
        super(context);
        initView();
    }

    public MainMemberMoreItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MainMemberMoreItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // The layout is inflated with a null root, and its params are replaced with MATCH_PARENT
        // before it is added.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.course_online_mian_more_item, null);
        memberLayout = view.findViewById(R.id.rl_member);
        memberCountText = view.findViewById(R.id.tvMember);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RIGHT_OF);
        addView(view, layoutParams);
    }

    public void setMember(int count) {
        // Only exactly zero hides the tile; every other value is shown.
        if (count == 0) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        // For example, a count of 5 displays "+5人".
        memberCountText.setText("+" + count + "人");
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is not started when ImageLoader2 reports that the context is
                // invalid.
                if (ImageLoader2.isContextInvalid(getContext())) {
                    return;
                }
                Intent intent = new Intent(getContext(), LessonMemberSwActivity.class);
                intent.putExtra("currentPage", 1);
                getContext().startActivity(intent);
            }
        });
    }

}
