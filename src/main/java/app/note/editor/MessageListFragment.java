/*
 * Runs a bottom operation bar made of a toggle icon and a footer panel that hosts a MessageStore
 * child page of attachment tools. onActivityCreated builds the preferences, the popup and the
 * child fragment, then hands the child the "list_tools" argument and any attach callback set
 * earlier. A click on the icon offers the newest album picture in a short-lived popup and reports
 * the current panelState to the listener. The public showPanel and hidePanel switch the footer and
 * may post a PlaybackFlag on the EventBus. The album helper exists only between onResume and
 * onPause, so picture lookups depend on the fragment being resumed.
 */
package app.note.editor;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elnoren.libhtmleditor.R;
import com.fanzhou.common.AlbumItem;

import app.util2.ImageLoader2;
import app.net.http2.DisplayUtils;
import app.base.popup.PopupManager;
import app.chat.adapter.AttachPopup;
import app.chat.adapter.ExpressionInputCallback;
import app.base.BaseFragment;
import app.media.AlbumDataManager;
import app.player.session.PlaybackFlag;
import app.reader.net.ActivityUtils;
import app.net.http2.StringUtils3;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MessageListFragment extends BaseFragment implements View.OnClickListener {
    public static final int STATE_HIDDEN = 0;
    public static final int STATE_VISIBLE = 2;
    public AlbumDataManager mImageHelper;
    public AttachPopup popup;
    public MessageStore panelFragment;

    public ImageView operationIcon;
    public OnItemSelectedListener itemSelectedListener;
    public OnPanelStateListener panelStateListener;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment; both
     * popup timers and the showPanel delay run through it.
     */
    public Handler handler = new Handler();
    public View footerPanel;
    /**
     * Holds only the token time of the last picture offered, under KEY_RECENT_TIME; it is set in
     * onActivityCreated and is null before that.
     */
    public SharedPreferences recentPrefs;
    private static final String KEY_RECENT_TIME = "last_picture_time";
    public ExpressionInputCallback mAttachCallback;
    public int panelState = STATE_HIDDEN;
    public List<String> reslist = new ArrayList<>();

    /**
     * Events are posted only when this is true and panelLocked is false; neither flag changes
     * inside this class.
     */
    public boolean eventsEnabled = false;

    public boolean panelLocked = false;

    public void setItemSelectedListener(
            OnItemSelectedListener itemSelectedListener) {
        this.itemSelectedListener = itemSelectedListener;
    }

    public void setPanelStateListener(OnPanelStateListener panelStateListener) {
        this.panelStateListener = panelStateListener;
    }

    private void initView(View view) {
        operationIcon = (ImageView) view.findViewById(R.id.iv_operation);
        footerPanel = view.findViewById(R.id.fl_footer_panel);
    }

    /**
     * Returns 0 when nothing has been stored yet, so the first picture with a positive token time
     * passes the newer-than check.
     */
    public long getLastPictureTime() {
        return recentPrefs.getLong(KEY_RECENT_TIME, 0);
    }

    /**
     * Resets the child pager to its first page and collapses the footer at once, unlike showPanel,
     * which waits 50 ms.
     */
    public void hidePanel() {
        panelFragment.setCurrentItem(0);
        operationIcon.setImageResource(R.drawable.note_panel_open);
        footerPanel.setVisibility(View.GONE);
        panelState = STATE_HIDDEN;

        if (eventsEnabled && !panelLocked) {
            EventBus.getDefault().post(new PlaybackFlag(false));
        }
    }

    /**
     * Offers the newest album picture at most once: it must be newer than the saved time and
     * inside the time window below. For example, with saved time 1000 and an item time of 1500
     * taken two minutes ago, the offer goes ahead and 1500 is saved, so the next click with the
     * same item returns at the second check.
     */
    public void showRecentPicture() {
        AlbumItem item = mImageHelper.getLatestItem(getActivity());
        if (item == null) {
            return;
        }
        long lastTime = getLastPictureTime();
        if (item.getTokenTime() <= lastTime) {
            return;
        }
        // only pictures taken within the last ten minutes are offered
        if (System.currentTimeMillis() - item.getTokenTime() > 600000) {
            return;
        }
        // Saving before the path checks means a picture with no path is also never offered again.
        saveLastPictureTime(item.getTokenTime());
        String path = item.getMediaPath();
        if (StringUtils3.isEmpty(path)) {
            path = item.getMediaPath();
        }
        if (StringUtils3.isEmpty(path)) {
            return;
        }
        ImageLoader2.with(getActivity()).load(path).into(popup.imageView);
        popup.setImage(path);
        // The popup appears 300 ms later, anchored bottom-left 12 dp in from the edge and raised
        // by the footer height plus 55 dp, so it sits above the bar.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Each delayed task checks the activity first because it can run after the
                // activity has been destroyed.
                if (ActivityUtils.isDestroyed(getActivity())) {
                    return;
                }
                int y = getFooterPanel(MessageListFragment.this).getHeight()
                        + DisplayUtils.dp2px(getActivity(), 55);
                popup.showAtLocation(MessageListFragment.this.getView(),
                        Gravity.BOTTOM | Gravity.LEFT,
                        DisplayUtils.dp2px(getActivity(), 12), y);
                PopupManager.getInstance().show(popup);
            }
        }, 300);
        // A second timer fires 5300 ms after the call, so the popup stays up about five seconds
        // after its 300 ms show delay.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (ActivityUtils.isDestroyed(getActivity())) {
                    return;
                }
                popup.dismiss();
            }
        }, 5300);
    }

    /**
     * Hides the soft keyboard first, then after 50 ms resets the pager, swaps the icon and shows
     * the footer. panelState keeps reading STATE_HIDDEN until that delay has run, while the
     * PlaybackFlag(true) below is posted immediately.
     */
    public void showPanel() {
        ActivityUtils.hideInput(getActivity(), footerPanel);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getPanelFragment(MessageListFragment.this).setCurrentItem(0);
                getOperationIcon(MessageListFragment.this).setImageResource(R.drawable.note_panel_close);
                getFooterPanel(MessageListFragment.this).setVisibility(View.VISIBLE);
                panelState = STATE_VISIBLE;
            }
        }, 50);

        if (eventsEnabled && !panelLocked) {
            EventBus.getDefault().post(new PlaybackFlag(true));
        }
    }

    public void saveLastPictureTime(long tokenTime) {
        SharedPreferences.Editor editor = recentPrefs.edit();
        editor.putLong(KEY_RECENT_TIME, tokenTime);
        // commit writes synchronously, so the saved time is stored before the popup is scheduled.
        editor.commit();
    }

    public interface OnItemSelectedListener {
        void onItemSelected(String id);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        recentPrefs = getActivity().getSharedPreferences("recent_picture", Context.MODE_PRIVATE);
        popup = new AttachPopup(getActivity());
        panelFragment = new MessageStore();
        panelFragment.setArguments(getArguments());
        // Re-applies a callback that may have been set before panelFragment existed, now that the
        // child can receive it.
        setAttachCallback(mAttachCallback);
        getChildFragmentManager().beginTransaction()
                .replace(R.id.fl_footer_panel, panelFragment).commitAllowingStateLoss();
        operationIcon.setOnClickListener(this);
        footerPanel.setVisibility(View.GONE);
        popup.setPictureSelectListener(new AttachPopup.PictureSelectListener() {

            @Override
            public void onPictureSelected(String id) {
                // The listener is read at selection time, so a listener set after this method
                // still receives picks.
                if (getItemSelectedListener(MessageListFragment.this) != null) {
                    getItemSelectedListener(MessageListFragment.this).onItemSelected(
                            id);
                }
            }
        });

        // The child gets a fresh Bundle holding only "list_tools", which replaces the full
        // arguments set above. The child reads this key in its own onActivityCreated, and an empty
        // list there selects its default tools.
        Bundle bundle = getArguments();
        reslist = bundle.getStringArrayList("list_tools");
        if (panelFragment != null) {
            Bundle panelArgs = new Bundle();
            panelArgs.putStringArrayList("list_tools", (ArrayList<String>) reslist);
            panelFragment.setArguments(panelArgs);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicking the icon does not toggle the footer here; it offers the recent picture and
        // reports the current panelState unchanged.
        if (v == this.operationIcon) {
            showRecentPicture();
            if (panelStateListener != null) {
                panelStateListener.onPanelStateChanged(panelState);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the container does not apply the root's layout parameters.
        View rootView = inflater.inflate(R.layout.fra_operation_bottom, null);
        initView(rootView);
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Released on every pause and recreated on every resume, so showRecentPicture, reached
        // from clicks, finds a live helper only while the fragment is resumed.
        mImageHelper.release();
    }

    @Override
    public void onResume() {
        super.onResume();
        mImageHelper = new AlbumDataManager(getContext());
    }

    /**
     * These static accessors let the anonymous listeners and runnables read the current field
     * value at run time.
     */
    public static OnItemSelectedListener getItemSelectedListener(MessageListFragment instance) {
        return instance.itemSelectedListener;
    }

    public static MessageStore getPanelFragment(MessageListFragment instance) {
        return instance.panelFragment;
    }

    public static ImageView getOperationIcon(MessageListFragment instance) {
        return instance.operationIcon;
    }

    public static View getFooterPanel(MessageListFragment instance) {
        return instance.footerPanel;
    }

    public interface OnPanelStateListener {
        void onPanelStateChanged(int state);
    }

    /**
     * Stores the callback even before the child exists; onActivityCreated forwards it once the
     * child has been created.
     */
    public void setAttachCallback(ExpressionInputCallback attachCallback) {
        mAttachCallback = attachCallback;
        if (panelFragment != null) {
            panelFragment.setAttachCallback(attachCallback);
        }
    }
}
