/*
 * Shows a full-screen overlay where the user picks a timer length from a fixed list and confirms
 * it to an AudioPlayerController. setup adds the view to the WindowManager as an overlay window.
 * After that, show and hide only toggle its visibility, and dismiss removes it, so dismiss needs
 * setup to have run first. The inner adapter lists timeOptions and records the tapped row in
 * selectedIndex. The OK button reads that index and passes the chosen minutes, converted to
 * milliseconds, to the controller. Cancel, a tap on the background or the Back key hide the panel
 * without touching the controller.
 */
package com.elnoren.mobile.audioplayer;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elnoren.mobile.R;

public class TimerFloatWindow extends FrameLayout {
    public WindowManager windowManager;
    public AudioPlayerController controller;
    public View rootView;
    public RecyclerView recyclerView;
    public TimeOptionAdapter adapter;
    public Button cancelButton;
    public Button okButton;

    public TimerFloatWindow(@NonNull Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The layout is inflated with attachToRoot true, so inflate returns this FrameLayout
        // itself. rootView and every later visibility change therefore refer to the whole window
        // view.
        View rootView = inflater.inflate(R.layout.float_window_audio_player_timer, this, true);
        // Taps that reach the background rather than a clickable child, such as a row or a button,
        // hide the panel.
        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_time);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new TimeOptionAdapter();
        recyclerView.setAdapter(adapter);

        cancelButton = (Button) rootView.findViewById(R.id.btn_cancel);
        // Both buttons share clickListener, which tells them apart by view id.
        cancelButton.setOnClickListener(clickListener);
        okButton = (Button) rootView.findViewById(R.id.btn_ok);
        okButton.setOnClickListener(clickListener);

        this.rootView = rootView;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is intercepted only while the panel is showing; while it is hidden, keys take the
        // normal dispatch path.
        if (rootView.getVisibility() == VISIBLE) {
            final int keyCode = event.getKeyCode();
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // The DOWN half of the Back press falls through to super. Only the release hides
                // the panel and is consumed, so one press hides it once.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    rootView.setVisibility(GONE);
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    public void setup(AudioPlayerController controller){
        this.controller = controller;
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // The overlay window type depends on API level: TYPE_SYSTEM_ALERT below Android O,
        // TYPE_APPLICATION_OVERLAY from O on.
        int type = Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_SYSTEM_ALERT :
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        // Flags of 0 leave the window focusable, which lets it receive the Back key handled in
        // dispatchKeyEvent. MATCH_PARENT in both dimensions makes it cover the screen.
        WindowManager.LayoutParams wrapParams = new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, type, 0, PixelFormat.RGBA_8888);
        wrapParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        // The view shows as soon as it is added, since it starts visible; from here on, show and
        // hide only toggle it.
        windowManager.addView(this, wrapParams);
    }

    public void dismiss(){
        // This must follow setup, because the view is known to windowManager only after setup has
        // added it.
        windowManager.removeView(this);
    }

    public void show(){
        rootView.setVisibility(VISIBLE);
    }

    public void hide(){
        rootView.setVisibility(GONE);
    }

    public TimerFloatWindow(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public TimerFloatWindow(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TimerFloatWindow(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    /**
     * Each row is {minutes, string resource id}, and rows are listed in this order. Row 0, zero
     * minutes, is the turn-off option.
     */
    public static int[][] timeOptions = {{0, R.string.audio_player_timer_turn_off},{10, R.string.audio_player_timer_10min}, {20, R.string.audio_player_timer_20min},
            {30, R.string.audio_player_timer_30min} , {60, R.string.audio_player_timer_60min}};

    /**
     * Index into timeOptions of the checked row, shared by the adapter and the OK handler. It
     * starts at 0, the turn-off option.
     */
    public int selectedIndex = 0;

    public OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_cancel: {
                    hide();
                }
                    break;
                case R.id.btn_ok: {
                    // Example: with the 30-minute row selected, time is 30*60*1000 = 1,800,000 ms.
                    // The int product stays small, 3,600,000 at most for 60 minutes, and turn-off
                    // passes 0.
                    int minute = timeOptions[selectedIndex][0];
                    long time = minute * 60 * 1000;
                    controller.setProgressValue(time);
                    hide();
                }
                    break;
            }
        }
    };

    public class TimeOptionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.item_audioplayer_timer, parent, false);
            return new TimeOptionViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
            int[] option = getOptionAt(position);
            TimeOptionViewHolder timeOptionViewHolder = (TimeOptionViewHolder) holder;
            timeOptionViewHolder.timeText.setText(option[1]);
            // Clearing the listener before setChecked stops a recycled holder's old listener from
            // firing during the rebind and writing a stale position into selectedIndex.
            timeOptionViewHolder.radioButton.setOnCheckedChangeListener(null);
            // Only the selected row is checked and highlighted in blue; every other row is white
            // and unchecked.
            if (selectedIndex == position) {
                timeOptionViewHolder.timeText.setTextColor(0xFF5ABCFE);
                timeOptionViewHolder.radioButton.setChecked(true);
            } else {
                timeOptionViewHolder.timeText.setTextColor(0xFFFFFFFF);
                timeOptionViewHolder.radioButton.setChecked(false);
            }
            timeOptionViewHolder.radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        selectedIndex = position;
                        // Rebinding every row unchecks the previously selected one, so only one
                        // row stays checked.
                        adapter.notifyDataSetChanged();
                    }
                }
            });
            // Tapping anywhere on the row selects it the same way the radio button does.
            timeOptionViewHolder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedIndex = position;
                    adapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return timeOptions.length;
        }

        public int[] getOptionAt(int position) {
            // Returns a fresh copy of the row, so callers cannot alter timeOptions through it.
            return new int[]{timeOptions[position][0], timeOptions[position][1]};
        }

        public class TimeOptionViewHolder extends RecyclerView.ViewHolder {
            public TextView timeText;
            public RadioButton radioButton;

            public TimeOptionViewHolder(View itemView) {
                super(itemView);
                timeText = (TextView) itemView.findViewById(R.id.tv_time);
                radioButton = (RadioButton) itemView.findViewById(R.id.rb_check);
            }
        }
    }
}
