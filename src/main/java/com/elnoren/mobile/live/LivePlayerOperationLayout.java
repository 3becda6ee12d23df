/*
 * Builds a live-player overlay that inflates its own layout into itself and exposes the top and
 * bottom bars, action buttons, anchor info, reward and praise counts, chat view and a danmaku
 * controller. Every constructor runs the same setup: it looks up the child views, then attaches
 * click handlers and a gesture relay. Button clicks are routed by view id in onClick. Gestures
 * from the control view come back through an adapter. Both paths end in one optional
 * LiveOperationListener, and each forward does nothing while that listener is null. The visibility
 * and text setters return the layout itself so calls can be chained.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.makeramen.roundedimageview.RoundedImageView;

import app.live.player.DanmakuController;
import app.live.player.LiveOperationAdapter;
import app.live.player.LiveOperationListener;
import app.util2.ImageLoader2;

import master.flame.danmaku.ui.widget.DanmakuView;

public class LivePlayerOperationLayout extends RelativeLayout implements View.OnClickListener{

    public TextView leftButton;
    public TextView zoomButton;
    public RoundedImageView anchorAvatar;
    public TextView anchorName;
    public Button screenShotButton;
    public Button writeNoteButton;
    public TextView forwardButton;
    public TextView rightButton;
    /**
     * Stays null until setOnLiveOperationListener is called, so clicks and gestures that happen
     * before then are dropped rather than queued.
     */
    public LiveOperationListener operationListener;
    public LiveVideoControlView controlView;
    public LiveChatView chatView;
    /**
     * Built once in findViews around the inflated DanmakuView and handed out unchanged by
     * getDanmakuProxy.
     */
    public DanmakuController danmakuProxy;
    public RelativeLayout topBar;
    public RelativeLayout bottomBar;
    public TextView rewardCountView;
    public TextView praiseCountView;

    public LivePlayerOperationLayout(Context context) {
        super(context);
        setup();
    }

    public LivePlayerOperationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public LivePlayerOperationLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    /**
     * Order matters here. bindListeners dereferences fields that findViews assigns, so swapping
     * the two calls would throw a NullPointerException during construction.
     */
    private void setup() {
        findViews();
        bindListeners();
    }

    private void bindListeners() {
        leftButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        zoomButton.setOnClickListener(this);
        screenShotButton.setOnClickListener(this);
        writeNoteButton.setOnClickListener(this);
        // praiseCountView gets no click handler here. The anchor avatar and name get theirs only
        // when setAnchor is called.
        rewardCountView.setOnClickListener(this);
        // Relay the control view's callbacks to the outer listener
        controlView.setOnLiveOperationListener(new LiveOperationAdapter() {

            // Each override first runs the adapter's own handling through super and then forwards
            // the same event to the outer listener. For brightness and volume, the percentage is
            // passed through unchanged.
            @Override
            public void onSingleTap() {
                super.onSingleTap();
                notifySingleTap();
            }

            @Override
            public void onBrightnessChange(float percentage) {
                super.onBrightnessChange(percentage);
                notifyListenerBrightness(percentage);
            }

            @Override
            public void onVolumeChange(float percentage) {
                super.onVolumeChange(percentage);
                notifyListenerVolume(percentage);
            }

            @Override
            public void onDoubleTap() {
                super.onDoubleTap();
                notifyDoubleTap();
            }

            @Override
            public void onGestureEnd() {
                super.onGestureEnd();
                notifyGestureEnd();
            }
        });
    }


    private void findViews() {

        // Passing this as the root attaches the inflated children directly to this layout. That is
        // why the findViewById calls below can find them, and why inflation must come before any
        // lookup.
        inflate(getContext(), R.layout.view_player_operation, this);
        topBar = findViewById(R.id.top_bar);
        leftButton = findViewById(R.id.ibtn_left);
        anchorAvatar = findViewById(R.id.iv_anchor);
        anchorName = findViewById(R.id.tv_anchor);
        forwardButton = findViewById(R.id.ibtn_forward);
        rightButton = findViewById(R.id.ibtn_right);
        bottomBar = findViewById(R.id.bottom_bar);
        zoomButton = findViewById(R.id.ibtn_zoom);
        screenShotButton = findViewById(R.id.screen_shot);
        writeNoteButton = findViewById(R.id.write_note);
        chatView = findViewById(R.id.live_chat_view);
        rewardCountView = findViewById(R.id.reward_count);
        praiseCountView = findViewById(R.id.praise_count);
        controlView = findViewById(R.id.control_view);
        // The danmaku view is cast to DanmakuView and wrapped right away, so callers only deal
        // with the controller.
        danmakuProxy = DanmakuController.create((DanmakuView) findViewById(R.id.danmaku_view));


    }

    /**
     * Each click helper below follows the same pattern: it calls one listener method and silently
     * does nothing when no listener is registered.
     */
    private void onLeftClicked() {
        if (operationListener != null) {
            operationListener.onLeftClick();
        }
    }

    private void onRightClicked() {
        if (operationListener != null) {
            operationListener.onRightClick();
        }
    }

    private void onForwardClicked() {
        if (operationListener != null) {
            operationListener.onForwardClick();
        }
    }

    private void notifySingleTap() {
        if (operationListener != null) {
            operationListener.onSingleTap();
        }
    }

    private void onZoomClicked() {
        if(operationListener!=null){
            operationListener.onZoomClick();
        }
    }

    private void onScreenShotClicked() {
        if (operationListener != null) {
            operationListener.onScreenShotClick();
        }
    }

    private void onWriteNoteClicked() {
        if (operationListener != null) {
            operationListener.onWriteNoteClick();
        }
    }

    /**
     * Relays the value the control view reports, with no scaling or clamping here.
     */
    private void notifyListenerBrightness(float p) {
        if (operationListener != null) {
            operationListener.onBrightnessChange(p);
        }
    }

    private void notifyListenerVolume(float p) {
        if (operationListener != null) {
            operationListener.onVolumeChange(p);
        }
    }

    private void notifyDoubleTap() {
        if (operationListener != null) {
            operationListener.onDoubleTap();
        }
    }

    private void notifyGestureEnd() {
        if (operationListener != null) {
            operationListener.onGestureEnd();
        }
    }

    /**
     * Replaces any earlier listener. Passing null turns off all forwarding, because every relay
     * checks for null first.
     */
    public void setOnLiveOperationListener(LiveOperationListener listener) {
        operationListener = listener;
    }

    /**
     * Takes a View visibility constant such as View.VISIBLE, View.INVISIBLE or View.GONE and
     * returns this. For example, setTopBarVisibility(View.GONE).setChatVisibility(View.VISIBLE)
     * hides the bar and shows chat in one statement.
     */
    public LivePlayerOperationLayout setTopBarVisibility(int top_bar_visibility) {
        topBar.setVisibility(top_bar_visibility);
        return this;
    }

    public LivePlayerOperationLayout setForwardVisibility(int visibility) {
        forwardButton.setVisibility(visibility);
        return this;
    }

    public LivePlayerOperationLayout setScreenShotVisibility(int screenShotVisibility) {
        screenShotButton.setVisibility(screenShotVisibility);
        return this;
    }

    public LivePlayerOperationLayout setWriteNoteVisibility(int writeNoteVisibility) {
        writeNoteButton.setVisibility(writeNoteVisibility);
        return this;
    }

    public LivePlayerOperationLayout setBottomBarVisibility(int bottomBarVisibility) {
        bottomBar.setVisibility(bottomBarVisibility);
        return this;
    }

    public LivePlayerOperationLayout setChatVisibility(int chatVisibility) {
        chatView.setVisibility(chatVisibility);
        return this;
    }

    public LivePlayerOperationLayout setPraiseVisibility(int visibility) {
        praiseCountView.setVisibility(visibility);
        return this;
    }

    public LivePlayerOperationLayout setRewardVisibility(int visibility) {
        rewardCountView.setVisibility(visibility);
        return this;
    }

    public LiveChatView getChatView() {
        return chatView;
    }

    /**
     * Returns whatever text the view currently shows: either the last value given to
     * setRewardCount or the text the layout was inflated with.
     */
    public CharSequence getRewardCount() {
        return rewardCountView.getText();
    }

    public LivePlayerOperationLayout setRewardCount(CharSequence rewardCount) {
        rewardCountView.setText(rewardCount);
        return this;
    }

    public LivePlayerOperationLayout setPraiseCount(CharSequence praiseCount) {
        praiseCountView.setText(praiseCount);
        return this;
    }

    public DanmakuController getDanmakuProxy() {
        return danmakuProxy;
    }

    /**
     * Dispatches on the id of the clicked view, and the ids checked match the views registered in
     * bindListeners. A view with any other id falls through every branch with no effect.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ibtn_left) {
            onLeftClicked();
        } else if (id == R.id.ibtn_forward) {
            onForwardClicked();
        } else if (id == R.id.ibtn_right) {
            onRightClicked();
        } else if (id == R.id.ibtn_zoom) {
            onZoomClicked();
        } else if (id == R.id.screen_shot) {
            onScreenShotClicked();
        } else if (id == R.id.write_note) {
            onWriteNoteClicked();
        } else if (id == R.id.reward_count && operationListener != null) {
            operationListener.onRewardCountClick();
        }
    }

    /**
     * Loads the avatar image from url, with icon_user_head_portrait as its placeholder, and sets
     * the name text. The two click listeners replace any previously set on those views; under
     * standard View behaviour, passing null removes them. Returns this so it can be chained with
     * the setters above.
     */
    public LivePlayerOperationLayout setAnchor(String url, View.OnClickListener avatarListener, CharSequence name, View.OnClickListener nameListener){
        ImageLoader2.load(getContext(),url,anchorAvatar,R.drawable.icon_user_head_portrait);
        anchorAvatar.setOnClickListener(avatarListener);
        anchorName.setText(name);
        anchorName.setOnClickListener(nameListener);
        return this;
    }

}
