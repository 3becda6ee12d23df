/*
 * Shows a full-screen popup for entering a numeric score, keeping an EditText, a rating bar and a
 * range hint in step. The text field is the source of truth: the plus and minus buttons and
 * rating-bar drags write into it, and its TextWatcher clamps the value to minScore..maxScore and
 * pushes it to the bar. setScoreRange and setCurrentScore must be called before show or showPopup,
 * because bindViews reads maxScore and currentScore when it builds the views. Confirming passes
 * the parsed text to the ScoreListener and dismisses the popup.
 */
package app.group;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.widget.ElnoRenScoreRatingBar;

import app.base.popup.PopupManager;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;

public class ScoreDialog {

    public EditText scoreEdit;
    public TextView messageView;
    public PopupWindow popupWindow;
    public TextView titleView;
    public ElnoRenScoreRatingBar ratingBar;
    public ScoreListener listener;
    /**
     * The defaults give a 0..100 range; above 100 the rating bar is hidden and only the text field
     * is used.
     */
    public int maxScore = 100;
    public int minScore = 0;
    /**
     * Handler() binds to the looper of the constructing thread, so the dialog must be created on a
     * thread that has one, normally the main thread.
     */
    public Handler handler = new Handler();
    public int currentScore = 0;

    @SuppressLint("WrongConstant")
    public void showPopup(View parent, final Context context, String title) {
        // 一个自定义的布局，作为显示的内容
        View contentView = LayoutInflater.from(context).inflate(
                R.layout.layout_mark_score, null);


        bindViews(contentView, context, title);

        // The window is focusable so the EditText can receive keyboard input.
        popupWindow = new PopupWindow(contentView,
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources()
                .getColor(android.R.color.transparent)));
        popupWindow.setSoftInputMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
        PopupManager.getInstance().addPopup(popupWindow);
        // The keyboard is requested 200 ms later, after the popup has been shown.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ImageLoader2.showSoftInput(context, scoreEdit);
            }
        }, 200);
    }

    public void show(View parent, Context context) {
        showPopup(parent, context, context.getResources().getString(R.string.topic_rate));
    }


    public void bindViews(View contentView, final Context context, String title) {
        ratingBar = (ElnoRenScoreRatingBar) contentView.findViewById(R.id.srv_ratable);
        ratingBar.setMax(maxScore);
        // The bar's maximum is still set when it is hidden.
        if (maxScore > 100) {
            ratingBar.setVisibility(View.GONE);
        } else {
            ratingBar.setVisibility(View.VISIBLE);
        }

        titleView = (TextView) contentView.findViewById(com.fanzhou.R.id.tv_title);
        if (!StringUtils3.isEmpty(title)) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
        }

        // A no-op click handler makes the root view consume taps on its empty areas.
        contentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        RelativeLayout reduce = (RelativeLayout) contentView.findViewById(R.id.rlReduce);
        RelativeLayout add = (RelativeLayout) contentView.findViewById(R.id.rlAdd);
        TextView cancel = (TextView) contentView.findViewById(R.id.tvCancel);
        TextView ok = (TextView) contentView.findViewById(R.id.tvSure);
        scoreEdit = (EditText) contentView.findViewById(R.id.etScore);
        messageView = (TextView) contentView.findViewById(com.fanzhou.R.id.tvMessage);
        messageView.setVisibility(View.GONE);

        // The buttons get listeners only with a non-null context, and they hold the application
        // context rather than the caller's.
        if (context != null) {
            Context ctx = context.getApplicationContext();
            reduce.setOnClickListener(new ScoreClickListener(ctx));
            add.setOnClickListener(new ScoreClickListener(ctx));
            cancel.setOnClickListener(new ScoreClickListener(ctx));
            ok.setOnClickListener(new ScoreClickListener(ctx));
        }
        // The initial text is set before the watcher is added, so it is not clamped; a
        // currentScore outside the range shows as is until it is edited.
        scoreEdit.setText("" + currentScore);
        applyRating(currentScore);
        Editable enableText = scoreEdit.getText();
        // Puts the cursor after the number so typing appends to it.
        Selection.setSelection(enableText, enableText.length());
        scoreEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int score;
                String edit = s.toString();
                // Clearing the field writes "0", which re-enters this watcher and is parsed
                // normally.
                if (StringUtils3.isBlank(edit)) {
                    scoreEdit.setText("0");
                    applyRating(0);
                    return;
                }
                boolean isStartWithZero = edit.startsWith("0") && edit.length() > 1;
                // A lone sign is left in place so the user can go on typing the number.
                if (edit.equalsIgnoreCase("-") || edit.equalsIgnoreCase("+")) {
                    return;
                }
                try {
                    score = Integer.parseInt(edit);
                } catch (NumberFormatException e) {
                    // Text too long for an int, or not numeric, counts as out of range on its
                    // sign's side: "99999999999" becomes MAX_VALUE and is clamped to maxScore.
                    score = edit.startsWith("-") ? Integer.MIN_VALUE : Integer.MAX_VALUE;
                }
                messageView.setVisibility(View.GONE);
                // Out-of-range values are replaced with the bound and a hint is shown. The
                // replacement text re-enters this watcher, which updates the rating bar.
                if (score > maxScore) {
                    applyRating(maxScore);
                    scoreEdit.setText("" + maxScore);
                    messageView.setText(context.getString(R.string.topiclist_markscore_tag1) + maxScore + context.getString(R.string.topiclist_markscore_tag2));
                    messageView.setVisibility(View.VISIBLE);
                } else if (score < minScore) {
                    applyRating(minScore);
                    scoreEdit.setText("" + minScore);
                    messageView.setText(context.getString(R.string.topiclist_markscore_tag3));
                    messageView.setVisibility(View.VISIBLE);
                } else if (isStartWithZero) {
                    applyRating(score);
                    scoreEdit.setText("" + score);
                } else {
                    applyRating(score);
                }
                // Any setText above resets the selection, so the cursor is moved back to the end.
                Editable etext = scoreEdit.getText();
                Selection.setSelection(etext, etext.length());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        ratingBar.setOnTouchListener(touchListener);
    }

    /**
     * Detaches the bar's progress listener before setting progress, so updates made in code are
     * not echoed back into the text field; the touch listener reattaches it on the next touch.
     */
    private void applyRating(int score) {
        if (ratingBar != null) {
            ratingBar.setOnProgressChangeListener(null);
            ratingBar.setProgress(score);
        }
    }

    /**
     * Falls back to minScore when the text is not an int, such as a lone sign.
     */
    private int parseEditScore() {
        try {
            return Integer.parseInt(scoreEdit.getText().toString());
        } catch (NumberFormatException e) {
            return minScore;
        }
    }

    /**
     * Attaches the progress listener on each touch so only user drags write into scoreEdit, then
     * lets the bar handle the event itself.
     */
    public OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            ratingBar.setOnProgressChangeListener(new ElnoRenScoreRatingBar.OnProgressChangeListener() {
                @Override
                public void onProgressChanged(int progress) {
                    if (scoreEdit != null) {
                        scoreEdit.setText(progress + "");
                    }
                }
            });
            return ratingBar.onTouchEvent(event);
        }
    };

    /**
     * Truncates toward zero: 87.9 becomes 87 and -0.5 becomes 0.
     */
    public void setCurrentScore(double currentScore) {
        this.currentScore = (int) currentScore;
    }

    /**
     * The keyboard is hidden only when a context is given; the window is dismissed only if it was
     * created.
     */
    public void dismissPopup(Context context) {
        if (context != null) {
            ImageLoader2.hideSoftInput(context, scoreEdit);
        }
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * Handles the minus, plus, cancel and confirm buttons, telling them apart by view id.
     */
    public class ScoreClickListener implements OnClickListener {
        public final Context context;

        public ScoreClickListener(Context context) {
            this.context = context;
        }

        @Override
        public void onClick(View view) {

            int score = 0;
            int id = view.getId();
            if (id == R.id.rlReduce) {
                // Steps from the current text. At 0 with minScore 0, "-1" is written and the
                // watcher clamps it back to 0 and shows the minimum hint; here the bar is updated
                // only for values that are not negative.
                score = parseEditScore() - 1;
                scoreEdit.setText(score + "");
                if (ratingBar != null && score >= 0) {
                    applyRating(score);
                }
            } else if (id == R.id.rlAdd) {
                // Going past maxScore is clamped the same way: at 100 with a maximum of 100, "101"
                // is written and then replaced by "100".
                score = parseEditScore() + 1;
                scoreEdit.setText(score + "");
                if (ratingBar != null && score >= 0) {
                    applyRating(score);
                }
            } else if (id == R.id.tvCancel) {
                dismissPopup(context);
            } else if (id == R.id.tvSure) {
                // Reports whatever the field holds after clamping; without a listener the dialog
                // just closes.
                if (listener != null) {
                    listener.onScoreChanged(parseEditScore());
                }
                dismissPopup(context);
            }
        }
    }

    /**
     * Floats are truncated, so (0.5f, 99.9f) gives 0..99; the bar's maximum only changes if this
     * is called before bindViews.
     */
    public void setScoreRange(float minScore, float maxScore) {
        this.maxScore = (int) maxScore;
        this.minScore = (int) minScore;
    }

    public void setListener(ScoreListener listener) {
        this.listener = listener;
    }

    public interface ScoreListener {
        void onScoreChanged(int score);
    }
}
