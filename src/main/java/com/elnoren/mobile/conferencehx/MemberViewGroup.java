package com.elnoren.mobile.conferencehx;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The members' video tiles of a conference screen, with the callbacks a screen gets from them.
 */
public class MemberViewGroup extends FrameLayout {

    public interface MemberListener {
        void onMemberClick(View v, int position);
    }

    public interface MemberClickListener {
        void onMemberClick(View v, int position);
    }

    public interface MemberStateListener {
        void onMemberState(boolean streamAdd, @Nullable View v);
    }

    public MemberViewGroup(Context context) {
        super(context);
    }

    public MemberViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
