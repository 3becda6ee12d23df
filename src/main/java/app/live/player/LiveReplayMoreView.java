/*
 * An options panel for replay playback. It inflates one of three layouts by orientation and window
 * style, then wires close, report, a danmaku switch and speed radio buttons to one StreamCallback.
 * Call initView before setContentSize or setSpeed, because those use the views it looks up. Speeds
 * travel as strings: a checked radio id maps to a speed string, and setSpeed maps strings back to
 * ids.
 */
package app.live.player;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.live.WindowStyle;
import com.kyleduo.switchbutton.SwitchButton;

public class LiveReplayMoreView extends RelativeLayout implements View.OnClickListener {
    public View closeView;
    public RadioGroup speedGroup;
    public RelativeLayout contentContainer;
    public StreamCallback listener;

    public LiveReplayMoreView(Context context) {
        super(context);
    }

    public LiveReplayMoreView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveReplayMoreView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Landscape wins over window style. In portrait, NORMAL selects the normal layout and any
     * other style selects the large one.
     */
    public void initView(boolean isLandscapeScreen, boolean defaultDanmakuSwitchState, WindowStyle windowStyle) {
        if (isLandscapeScreen) {
            inflate(getContext(), R.layout.view_livereplay_more_landscape, this);
        } else if (windowStyle == WindowStyle.NORMAL) {
            inflate(getContext(), R.layout.view_livereplay_more_protrait_normal, this);
        } else {
            inflate(getContext(), R.layout.view_livereplay_more_protrait_large, this);
        }

        closeView = findViewById(R.id.close_view);
        contentContainer = findViewById(R.id.content_container);
        speedGroup = findViewById(R.id.speed_group);

        // The danmaku switch is looked up only in landscape or with the LARGE style. Its initial
        // state is set before the listener is attached, so that setChecked does not notify the
        // callback.
        if (isLandscapeScreen || windowStyle == WindowStyle.LARGE) {
            SwitchButton danmakuSwitch = findViewById(R.id.danmaku_switch);
            danmakuSwitch.setChecked(defaultDanmakuSwitchState);
            danmakuSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> notifyDanmakuToggle(isChecked));
        }

        if (!isLandscapeScreen) {
            // This local shadows the closeView field. It wires the portrait layouts' close text,
            // while the close_view field is wired just below for every layout.
            TextView closeView = findViewById(R.id.close);
            closeView.setOnClickListener(this);
        }

        TextView reportView = findViewById(R.id.report);
        closeView.setOnClickListener(this);

        reportView.setOnClickListener(this);
        // Any checked id other than the four listed, including speed2, yields "1".
        speedGroup.setOnCheckedChangeListener((group, checkedId) -> {
            String speed = "1";
            if (checkedId == R.id.speed1) {
                speed = "0.75";
            } else if (checkedId == R.id.speed3) {
                speed = "1.25";
            } else if (checkedId == R.id.speed4) {
                speed = "1.5";
            } else if (checkedId == R.id.speed5) {
                speed = "2";
            }

            if (listener != null) {
                listener.onMessage(speed);
            }
        });
    }

    public void setContentSize(int width, int height) {
        ViewGroup.LayoutParams params = contentContainer.getLayoutParams();
        params.width = width;
        params.height = height;
        contentContainer.setLayoutParams(params);
    }

    /**
     * Accepts "1.0" and "2.0" as well as the short forms; any other string leaves the current
     * selection as it is. Checking a different button fires the group listener set in initView, so
     * the callback also hears the speed. Returns this for chaining.
     */
    public LiveReplayMoreView setSpeed(String speed) {
        if ("0.75".equals(speed)) {
            speedGroup.check(R.id.speed1);
        } else if ("1".equals(speed) || "1.0".equals(speed)) {
            speedGroup.check(R.id.speed2);
        } else if ("1.25".equals(speed)) {
            speedGroup.check(R.id.speed3);
        } else if ("1.5".equals(speed)) {
            speedGroup.check(R.id.speed4);
        } else if ("2".equals(speed) || "2.0".equals(speed)) {
            speedGroup.check(R.id.speed5);
        }
        return this;
    }

    private void notifyReport() {
        if (listener != null) {
            // A report click reaches the callback as onStart.
            listener.onStart();
        }
    }

    private void notifyDanmakuToggle(boolean isChecked) {
        if (listener != null) {
            // The switch state reaches the callback through onStateChanged.
            listener.onStateChanged(isChecked);
        }
    }

    private void notifyClose() {
        if (listener != null) {
            listener.onClose();
        }
    }

    public void setListener(StreamCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Both close ids lead to onClose; ids with no branch are ignored.
        int id = v.getId();
        if (id == R.id.report) {
            notifyReport();
        } else if (id == R.id.close_view || id == R.id.close) {
            notifyClose();
        }
    }
}
