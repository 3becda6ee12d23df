/*
 * Shows one quiz question inside a layout with a toolbar on top, and grades the user's choice.
 * setTestData stores a TestItem and calls showQuestion, which fills the header texts and the
 * option list, resets the buttons and rebuilds rightAnswers from the options. The option adapter's
 * check events then grow or shrink selectedAnswers. The check button compares the two lists as
 * sets and either reveals the next button or reports a wrong answer through VideoTestCallback. The
 * next button clears both lists and calls onNext, so the host is expected to pass the following
 * item to setTestData.
 */
package com.elnoren.mobile.player.course;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.player.course.model.TestItem;
import com.elnoren.mobile.player.course.model.TestOptionItem;

import app.common.ui.video.option.VideoTestOptionAdapter;
import app.user.hisactives.LoadMoreAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The views and answer lists are public fields, filled in by initView, which each constructor
 * reaches through the three-argument one.
 */
public class VideoTestView extends RelativeLayout {
    public TextView titleText;
    public TextView questionText;
    public TextView checkAnswerBtn;
    public TextView nextBtn;
    public TextView answerText;
    public CToolbar toolbar;
    public VideoTestCallback callBackListener;
    /**
     * Names of the options marked right for the current question; showQuestion rebuilds it and the
     * next button clears it.
     */
    public ArrayList<String> rightAnswers = new ArrayList<>();
    /**
     * Names the user has picked, kept in step with the option adapter's check events.
     * onOptionChecked adds without testing membership, so a name can appear twice, but grading
     * ignores duplicates.
     */
    public ArrayList<String> selectedAnswers = new ArrayList<>();
    public TestItem testItem;
    public VideoTestOptionAdapter optionAdapter;
    public CToolbar.ToolbarActionListener toolbarListener = new CToolbar.ToolbarActionListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View v) {
            // Only the toolbar's left action is handled, and nothing happens if no callback has
            // been set.
            if (v == toolbar.getLeftAction() && callBackListener != null)
                callBackListener.onBack();
        }
    };
    public VideoTestOptionAdapter.OnOptionCheckListener optionListener = new VideoTestOptionAdapter.OnOptionCheckListener() {
        @Override
        public void onOptionUnchecked(int position, boolean isSelected, TestOptionItem item) {
            // The name is removed only when the adapter passes isSelected as true; with false the
            // list is left unchanged.
            if (isSelected)
                selectedAnswers.remove(item.getName());
        }

        @Override
        public void onOptionChecked(int position, boolean isSelected, TestOptionItem item) {
            // With isSelected false the earlier picks are dropped first, so the list holds only
            // this option; with true the name is appended, so picking B then D gives [B, D].
            if (!isSelected)
                selectedAnswers.clear();
            selectedAnswers.add(item.getName());

        }
    };
    public LoadMoreAdapter headerAdapter;
    public RecyclerView testList;

    public VideoTestView(Context context) {
        this(context, null);
    }

    public VideoTestView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoTestView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Inflates into this view itself, so the ids below are found among its own children.
        inflate(context, R.layout.view_video_test, this);
        toolbar = findViewById(R.id.toolbar);
        // The toolbar may have no bottom line, hence the null check before hiding it.
        if (toolbar.getBottomLine() != null)
            toolbar.getBottomLine().setVisibility(GONE);
        toolbar.setOnActionClickListener(toolbarListener);
        checkAnswerBtn = findViewById(R.id.btn_check_answer);
        nextBtn = findViewById(R.id.btn_next);
        answerText = findViewById(R.id.tv_answer);
        testList = findViewById(R.id.rv_test);
        testList.setLayoutManager(new LinearLayoutManager(context));
        optionAdapter = new VideoTestOptionAdapter(context);
        optionAdapter.setOnOptionCheckListener(optionListener);
        // The wrapper lets a header row sit above the options. It must exist before initHeader,
        // which adds the header to it, and it is attached to the RecyclerView only after the
        // header is in place.
        headerAdapter = new LoadMoreAdapter(optionAdapter);
        initHeader(context);
        testList.setAdapter(headerAdapter);
        // Both buttons use the same listener class, which tells them apart by comparing the
        // clicked view with the fields.
        checkAnswerBtn.setOnClickListener(new AnswerClickListener());
        nextBtn.setOnClickListener(new AnswerClickListener());
    }

    private void initHeader(Context context) {
        // The header is inflated without a parent, and its title and question views are looked up
        // inside it rather than in this layout.
        View headerView = LayoutInflater.from(context).inflate(R.layout.video_test_header, null);
        titleText = headerView.findViewById(R.id.test_tv_title);
        questionText = headerView.findViewById(R.id.test_tv_question);
        headerAdapter.addHeaderView(headerView);
    }

    public void setCallBackListener(VideoTestCallback callBackListener) {
        this.callBackListener = callBackListener;
    }


    public void setTestData(TestItem item) {
        // A null item is ignored, and the previous question stays on screen.
        if (item == null)
            return;
        this.testItem = item;
        showQuestion();
    }

    /**
     * Needs testItem to be set, which setTestData ensures; called earlier it would dereference a
     * null testItem.
     */
    public void showQuestion() {
        titleText.setText(testItem.questionType + ":");
        questionText.setText(testItem.description);
        List<TestOptionItem> options = testItem.getOptions();
        optionAdapter.setOptions(options, testItem.getQuestionType());
        answerText.setVisibility(View.GONE);
        checkAnswerBtn.setVisibility(View.VISIBLE);
        nextBtn.setVisibility(View.GONE);
        // Both lists are cleared before they are rebuilt, so answers from an earlier question
        // never carry over.
        rightAnswers.clear();
        selectedAnswers.clear();
        // single choice and true/false questions have exactly one right option
        if ("\u5355\u9009\u9898".equals(testItem.questionType) ||
                "\u5224\u65ad\u9898".equals(testItem.questionType)) {
            // Because of the break, only the first option flagged right is collected.
            for (TestOptionItem option : options) {
                if (option.isRight()) {
                    rightAnswers.add(option.getName());
                    break;
                }
            }
        } else if ("\u591a\u9009\u9898".equals(testItem.questionType)) {
            for (TestOptionItem option : options) {
                if (option.isRight())
                    rightAnswers.add(option.getName());
            }
        }


    }

    public class AnswerClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            if (v == checkAnswerBtn) {
                if (rightAnswers != null) {
                    // Mutual containsAll is set equality that ignores order and duplicates: right
                    // [A, C] with selected [C, A] passes, while selected [A] or [A, B, C] fails.
                    if (rightAnswers.containsAll(selectedAnswers) && selectedAnswers.containsAll(rightAnswers)) {
                        checkAnswerBtn.setVisibility(GONE);
                        nextBtn.setVisibility(VISIBLE);
                        answerText.setText(R.string.tv_right_answer);
                        answerText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.right_answer, 0, 0, 0);
                        answerText.setVisibility(View.VISIBLE);
                    } else {
                        // On a wrong answer the check button stays visible, so the user can change
                        // the picks and try again. The callback gets the live selectedAnswers
                        // list, not a copy.
                        answerText.setText(R.string.tv_wrong_answer);
                        answerText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wrong_answer, 0, 0, 0);
                        answerText.setVisibility(View.VISIBLE);
                        if (callBackListener != null)
                            callBackListener.onAnswerWrong(testItem, selectedAnswers);
                    }
                }
            } else if (v == nextBtn) {
                // Both lists are emptied before onNext so that the next question starts from empty
                // state; the views are reset by the next showQuestion call.
                selectedAnswers.clear();
                rightAnswers.clear();
                if (callBackListener != null)
                    callBackListener.onNext();
            }
        }
    }


    /**
     * Host hooks: onAnswerWrong after a failed check, onNext after the next button, and onBack
     * from the toolbar's left action.
     */
    public interface VideoTestCallback {
        void onAnswerWrong(TestItem item, List<String> selectedAnswers);

        void onNext();

        void onBack();
    }

}
