package chat.redpacket.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.elnoren.mobile.chat.ConversationInfo;

/**
 * Drags an unread badge (its row's conversation in the view's tag) away to dismiss it: the badge
 * follows the finger, and let go far enough from where it was it hides and the count is
 * dismissed; otherwise it goes back.
 */
public class MsgCountTouchListener implements View.OnTouchListener {
    private final float dismissDistance;
    private float downX;
    private float downY;

    public MsgCountTouchListener(Context context) {
        dismissDistance = 60 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                if (view.getParent() != null) {
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                view.setTranslationX(event.getRawX() - downX);
                view.setTranslationY(event.getRawY() - downY);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                view.setTranslationX(0);
                view.setTranslationY(0);
                if (view.getParent() != null) {
                    view.getParent().requestDisallowInterceptTouchEvent(false);
                }
                if (event.getActionMasked() == MotionEvent.ACTION_UP
                        && Math.hypot(dx, dy) >= dismissDistance
                        && view.getTag() instanceof ConversationInfo) {
                    view.setVisibility(View.GONE);
                    onCountDismissed((ConversationInfo) view.getTag());
                }
                return true;
            default:
                return false;
        }
    }

    /** The badge of this conversation was dismissed: its unread count is gone. */
    public void onCountDismissed(ConversationInfo conversationInfo) {
        conversationInfo.setUnReadCount(0);
    }
}
