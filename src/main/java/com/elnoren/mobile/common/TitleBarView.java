/*
 * Builds a white bar at least 48 dp high out of three parts: a left row, a centred single-line
 * title, and a right row. Every view except the title starts hidden, and a page shows the ones it
 * uses. Several public fields are assigned through chained assignment, so each group refers to one
 * shared view. Changing or hiding a view through one name therefore changes it for every other
 * name in its group.
 */
package com.elnoren.mobile.common;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The title bar of list pages: a title in the middle; on the left a back button, a labelled back
 * area (leftLn) and a select-all box; on the right an action button and icon buttons. Only the
 * title shows until a page turns the others on. The pages name the same views differently, so
 * several fields hold one view.
 */
public class TitleBarView extends RelativeLayout {

    /**
     * titleView and tvTitle are the same TextView.
     */
    public TextView titleView;
    public TextView tvTitle;

    /**
     * btnLeft, leftButton, backButton, backView and leftView all hold the single "<" button.
     */
    public Button btnLeft;
    public Button leftButton;
    public Button backButton;
    public View backView;
    public View leftView;
    /**
     * This is the labelled back area: a previous-arrow icon (leftIv) followed by leftTv. The whole
     * group is hidden as one.
     */
    public LinearLayout leftLn;
    public ImageView leftIv;
    public TextView leftTv;
    /**
     * selectAllBox and selectAllButton are one CheckBox.
     */
    public CheckBox selectAllBox;
    public CheckBox selectAllButton;

    /**
     * The right group runs, from left to right, reorder, extra2, extra1, the icon, the more
     * button, and the action button, so the action button sits nearest the right edge.
     */
    public LinearLayout rightContainer;
    /**
     * rightButton, btnRight, tvRight, rightTextView, actionButton and confirmButton are all one
     * Button. Setting text through any of them changes all six.
     */
    public Button rightButton;
    public Button btnRight;
    public Button tvRight;
    public Button rightTextView;
    public Button actionButton;
    public Button confirmButton;
    public Button reorderButton;
    /**
     * extraButton and extraButton1 are one Button. extraButton2 is a separate one.
     */
    public Button extraButton;
    public Button extraButton1;
    public Button extraButton2;
    /**
     * menuButton and moreButton are one ImageButton.
     */
    public ImageButton menuButton;
    public ImageButton moreButton;
    public ImageView rightIcon;

    public TitleBarView(Context context) {
        this(context, null);
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.WHITE);
        setMinimumHeight(dp(48));

        LinearLayout left = new LinearLayout(context);
        left.setGravity(Gravity.CENTER_VERTICAL);
        // The side groups fill the bar's height and are centred vertically, so their buttons line
        // up with the centred title.
        LayoutParams leftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        leftParams.addRule(ALIGN_PARENT_LEFT);
        leftParams.addRule(CENTER_VERTICAL);
        addView(left, leftParams);
        // hidden returns the same view it was given, which lets it sit inside the chained
        // assignment.
        btnLeft = leftButton = backButton = hidden(button(context, "<"));
        backView = leftView = btnLeft;
        left.addView(btnLeft);
        leftLn = hidden(new LinearLayout(context));
        leftLn.setGravity(Gravity.CENTER_VERTICAL);
        leftIv = new ImageView(context);
        leftIv.setImageResource(android.R.drawable.ic_media_previous);
        leftLn.addView(leftIv);
        leftTv = new TextView(context);
        leftLn.addView(leftTv);
        left.addView(leftLn);
        selectAllBox = selectAllButton = hidden(new CheckBox(context));
        left.addView(selectAllBox);

        titleView = tvTitle = new TextView(context);
        titleView.setTextColor(0xFF333333);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleView.setSingleLine(true);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // CENTER_IN_PARENT keeps the title in the true middle whatever the side groups contain. A
        // long title is cut to one line but may overlap wide side groups.
        titleParams.addRule(CENTER_IN_PARENT);
        addView(titleView, titleParams);

        rightContainer = new LinearLayout(context);
        rightContainer.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        rightParams.addRule(ALIGN_PARENT_RIGHT);
        rightParams.addRule(CENTER_VERTICAL);
        addView(rightContainer, rightParams);
        reorderButton = hidden(button(context, null));
        rightContainer.addView(reorderButton);
        extraButton2 = hidden(button(context, null));
        rightContainer.addView(extraButton2);
        extraButton = extraButton1 = hidden(button(context, null));
        rightContainer.addView(extraButton1);
        rightIcon = hidden(new ImageView(context));
        rightContainer.addView(rightIcon);
        menuButton = moreButton = hidden(new ImageButton(context));
        menuButton.setImageResource(android.R.drawable.ic_menu_more);
        rightContainer.addView(menuButton);
        rightButton = btnRight = tvRight = rightTextView = actionButton = confirmButton = hidden(button(context, null));
        rightContainer.addView(rightButton);
    }

    /**
     * Every text button shares this look: a transparent background, blue text, and at least 48 dp
     * wide. Only the back button gets text here; the others wait for a page to set theirs.
     */
    private Button button(Context context, String text) {
        Button button = new Button(context);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setTextColor(0xFF0099FF);
        button.setMinWidth(dp(48));
        if (text != null) {
            button.setText(text);
        }
        return button;
    }

    /**
     * The generic type returns the argument with its own type, so a CheckBox or ImageView can be
     * assigned without a cast.
     */
    private static <V extends View> V hidden(V view) {
        view.setVisibility(GONE);
        return view;
    }

    /**
     * The result is truncated, like LabelHeader's helper: 48 dp at density 2.625 is 126 px.
     */
    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }
}
