/*
 * Builds a bottom-anchored settings dialog with three lists (playback speed, clarity and a video
 * collection) and forwards each pick to a single SettingListener. Every constructor runs
 * setupDialog, which inflates the layout, configures the window and then binds views; binding has
 * to come after inflation because findViewById searches the inflated content. The dialog holds two
 * panels, settings and collection, and PanelToggleClickListener swaps between them or dismisses
 * the dialog. Speed entries come from two parallel string arrays, while clarity and collection
 * entries are supplied afterwards through setClarityItems and setCollectionItems.
 */
package video.ui.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.videoplayer.R;
import com.elnoren.videoplayer.model.ClarityItem;
import com.elnoren.videoplayer.model.SpeedItem;
import com.elnoren.videoplayer.model.VideoItem;

import java.util.ArrayList;
import java.util.List;

public class SettingDialog extends Dialog {

    public SettingDialog(@NonNull Context context) {
        super(context);
        setupDialog();
    }

    public SettingDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        setupDialog();
    }

    public SettingDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        setupDialog();
    }

    public RecyclerView speedList;
    public RelativeLayout settingPanel;
    public RelativeLayout collectionPanel;
    public RelativeLayout collectionEntry;
    public ImageView closeButton;
    public ImageView closeCollectionButton;
    public ImageView backButton;
    public RecyclerView collectionList;
    public RecyclerView clarityList;
    public HorizonClarityAdapter clarityAdapter;
    public VideoCollectionAdapter collectionAdapter;
    public TextView titleView;
    /**
     * May be null; every adapter callback checks it before forwarding, so selections made before
     * setListener are silently dropped.
     */
    public SettingListener settingListener;
    /**
     * This same list instance is handed to the clarity adapter's constructor, and setClarityItems
     * clears and refills it in place rather than assigning a new list.
     */
    public List<ClarityItem> clarityItems = new ArrayList<>();

    private void setupDialog() {
        setContentView(R.layout.dialog_setting_more);
        configureWindow();
        bindViews();
    }

    /**
     * Pairs numeric values and display titles by index, so "1.5" with title "1.5x" would become a
     * SpeedItem of 1.5f. If either array is missing or their lengths differ, it returns an empty
     * list. A value that is not a number makes parseFloat throw NumberFormatException, which is
     * not caught here.
     */
    private List<SpeedItem> loadSpeedItems() {
        String[] items = getContext().getResources().getStringArray(R.array.video_speed_float);
        String[] titles = getContext().getResources().getStringArray(R.array.video_speed_string);
        if (items == null || titles == null || items.length != titles.length) {
            return new ArrayList<>();
        }
        List<SpeedItem> list = new ArrayList<>();
        for (int i = 0; i < items.length; i++) {
            float speed = Float.parseFloat(items[i]);
            list.add(new SpeedItem(titles[i], speed));
        }
        return list;
    }

    private void configureWindow() {
        setCancelable(true);
        // The back key cancels the dialog, but a touch outside it does not.
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            // Assigning rather than OR-ing replaces any flags already set. FLAG_NOT_TOUCH_MODAL
            // lets touches outside the dialog reach the windows behind it.
            params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
            window.setAttributes(params);
        }
    }

    private void bindViews() {
        settingPanel = findViewById(R.id.rlSetting);
        collectionPanel = findViewById(R.id.rlCollection);
        closeButton = findViewById(R.id.close);
        closeCollectionButton = findViewById(R.id.close2);
        speedList = findViewById(R.id.rv_speed);
        speedList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));

        clarityList = findViewById(R.id.rv_clarity);
        clarityList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));

        collectionEntry = findViewById(R.id.click_Collection);
        backButton = findViewById(R.id.back);
        titleView = findViewById(R.id.tvTitle);
        collectionList = findViewById(R.id.rv_Collection);
        // Without an orientation argument this list scrolls vertically, unlike the horizontal
        // speed and clarity lists.
        collectionList.setLayoutManager(new LinearLayoutManager(getContext()));
        // The four clickable views each get their own instance of one listener class, which
        // decides what to do by comparing the clicked view against these fields.
        closeButton.setOnClickListener(new PanelToggleClickListener());
        closeCollectionButton.setOnClickListener(new PanelToggleClickListener());
        collectionEntry.setOnClickListener(new PanelToggleClickListener());
        backButton.setOnClickListener(new PanelToggleClickListener());

        SpeedAdapter2 speedAdapter = new SpeedAdapter2(getContext());
        speedAdapter.setListener(new SpeedAdapter2.SpeedListener() {
            @Override
            public void onSpeedSelected(int index, SpeedItem item) {
                if (settingListener != null) {
                    settingListener.onSpeedSelected(item);
                }
            }
        });
        speedAdapter.setItems(loadSpeedItems());
        speedList.setAdapter(speedAdapter);


        clarityAdapter = new HorizonClarityAdapter(getContext(), clarityItems);
        clarityAdapter.setListener(new HorizonClarityAdapter.HorizonClarityListener() {
            @Override
            public void onClarityClick(ClarityItem item) {
                if (settingListener != null) {
                    settingListener.onClaritySelected(item);
                }
            }
        });
        clarityList.setAdapter(clarityAdapter);

        collectionAdapter = new VideoCollectionAdapter(getContext());
        collectionAdapter.setListener(new VideoCollectionAdapter.VideoSelectListener() {
            @Override
            public void onSelected(VideoItem item) {
                if (settingListener != null) {
                    settingListener.onVideoSelected(item);
                }
            }
        });
        collectionList.setAdapter(collectionAdapter);
    }

    /**
     * A null list empties the clarity list and refreshes it. Otherwise the items are copied in,
     * the given default is marked as selected, and the list is redrawn.
     */
    public void setClarityItems(List<ClarityItem> items, ClarityItem defaultClariryItem) {
        clarityItems.clear();
        if (items == null) {
            clarityAdapter.notifyDataSetChanged();
            return;
        }
        clarityItems.addAll(items);
        clarityAdapter.selectClarity(defaultClariryItem);
        clarityAdapter.notifyDataSetChanged();
    }

    public void setCollectionItems(List<VideoItem> items) {
        // Null is ignored and leaves the previous items showing, whereas setClarityItems clears
        // its list on null.
        if (items == null) {
            return;
        }
        collectionAdapter.setItems(items);
    }

    public void setListener(SettingListener listener) {
        this.settingListener = listener;
    }

    public static interface SettingListener {
        void onSpeedSelected(SpeedItem item);

        void onClaritySelected(ClarityItem item);

        void onVideoSelected(VideoItem item);
    }

    public class PanelToggleClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The comparison is by reference, so it only matches views bound in bindViews. Both
            // close buttons dismiss the whole dialog, while the entry and back views only switch
            // which panel is visible.
            if (v == closeButton || v == closeCollectionButton) {
                dismiss();
            } else if (v == collectionEntry) {
                settingPanel.setVisibility(View.GONE);
                collectionPanel.setVisibility(View.VISIBLE);
            } else if (v == backButton) {
                settingPanel.setVisibility(View.VISIBLE);
                collectionPanel.setVisibility(View.GONE);
            }
        }
    }
}
