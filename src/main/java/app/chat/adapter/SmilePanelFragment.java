/*
 * Shows a SmilesViewGroup of emoji for chat input and remembers the ones picked most recently.
 * onActivityCreated takes the activity as listener if it implements ExpressionInputCallback, sizes
 * the panel, copies SmileUtils.listPanelSmile and restores the recent codes from SharedPrefs. It
 * then reads the noDel argument and binds the view. Each pick goes to the listener and is saved as
 * a recent code. The recent row reloads when an EmptyHolderV event arrives over EventBus
 * (registered from onAttach to onDetach) or when the fragment is shown again.
 */
package app.chat.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.chat.widget.SmilesView;
import com.elnoren.mobile.chat.widget.SmilesViewGroup;

import json.gson.GsonProvider;
import app.base.BaseFragment;
import com.google.gson.reflect.TypeToken;
import app.net.http2.DisplayUtils;
import app.util2.SharedPrefs;
import app.net.http2.StringUtils3;
import e.g.u.chat.model2.EmptyHolderV;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SmilePanelFragment extends BaseFragment {
    public static final String ARG_NO_DEL = "noDel";
    public SmilesViewGroup smilesView;
    /**
     * Read from ARG_NO_DEL; a value of 1 makes setupSmilesView pass 0 to setShowDelStatus, and any
     * other value passes 2.
     */
    public int noDelMode;
    public ExpressionInputCallback listener;
    public static final String RECENT_SMILE_KEY = "key_recent_smile_data";
    public List<SmileUtils.SmileData> allSmiles = new ArrayList<>();
    public List<SmileUtils.SmileData> shownSmiles = new ArrayList<>();
    /**
     * Most recent first, capped at seven entries by saveRecentSmile; shownSmiles gets the same
     * items when loaded and is the list the view displays.
     */
    public List<SmileUtils.SmileData> recentSmiles = new ArrayList<>();

    public static SmilePanelFragment newInstance(Bundle bundle) {
        SmilePanelFragment smilePanelFragment = new SmilePanelFragment();
        smilePanelFragment.setArguments(bundle);
        return smilePanelFragment;
    }

    public void setListener(ExpressionInputCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() instanceof ExpressionInputCallback) {
            listener = (ExpressionInputCallback) getActivity();
        }
        updatePanelSize();
        // allSmiles must be filled before loadRecentSmiles, which resolves stored codes against
        // it, and readArguments must run before setupSmilesView, which reads noDelMode.
        allSmiles.clear();
        allSmiles.addAll(SmileUtils.listPanelSmile);
        loadRecentSmiles();
        readArguments();
        setupSmilesView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        smilesView = new SmilesViewGroup(getContext());
        return smilesView;
    }

    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            noDelMode = bundle.getInt(ARG_NO_DEL, 0);
        }
    }

    private void setupSmilesView() {
        // A smile is recorded as recent only when a listener was there to receive it.
        SmilesView.OnItemClickListener callback = smileData -> {
            if (listener != null) {
                listener.onSmileSelected(smileData);
                saveRecentSmile(smileData);
            }
        };
        smilesView.setShowDelStatus(noDelMode == 1 ? 0 : 2);
        smilesView.getSmilesView().setSmileLists(shownSmiles, allSmiles);
        smilesView.getSmilesView().setOnItemClickListener(callback);
    }

    public void updatePanelSize() {
        ViewGroup.LayoutParams layoutParams = smilesView.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The panel is full width and 216dp high; the existing params object is changed in place.
        layoutParams.height = DisplayUtils.dpToPx(getContext(), 216.0F);
    }

    private void loadRecentSmiles() {
        // The stored value is a JSON array of smile codes, in order. Codes not found in allSmiles
        // are skipped. A blank or empty store leaves both lists as they were.
        String smileStrings = SharedPrefs.getString(getContext(), RECENT_SMILE_KEY, "");
        if (StringUtils3.isBlank(smileStrings)) return;
        ArrayList<String> codeList = GsonProvider.fromJson(smileStrings, new TypeToken<ArrayList<String>>() {
        }.getType());
        if (codeList == null || codeList.isEmpty()) {
            return;
        }
        shownSmiles.clear();
        recentSmiles.clear();
        for (String code : codeList) {
            for (SmileUtils.SmileData smileData : allSmiles) {
                if (StringUtils3.isEqual(code, smileData.code)) {
                    shownSmiles.add(smileData);
                    recentSmiles.add(smileData);
                    break;
                }
            }
        }
    }

    private void refreshRecent() {
        loadRecentSmiles();
        setupSmilesView();
    }

    private void saveRecentSmile(SmileUtils.SmileData smileData) {
        //delete 表情不纳入最近使用
        if (StringUtils3.isEqual("[del]", smileData.code)) return;
        // Position of this code among recent smiles, or -1 if it is not there yet.
        int index = -1;
        for (int i = 0; i < recentSmiles.size(); i++) {
            if (StringUtils3.isEqual(recentSmiles.get(i).code, smileData.code)) {
                index = i;
                break;
            }
        }
        // A new code goes to the front; once more than seven are stored the last one is dropped.
        // Example: A to G plus H becomes H, A to F. The list is then saved as JSON.
        if (index == -1) {
            //不存在
            recentSmiles.add(0, smileData);
            if (recentSmiles.size() > 7) {
                recentSmiles.remove(recentSmiles.size() - 1);
            }
            ArrayList<String> codeList = new ArrayList<>();
            for (SmileUtils.SmileData data : recentSmiles) {
                codeList.add(data.code);
            }
            SharedPrefs.putString(getContext(), RECENT_SMILE_KEY, GsonProvider.toJson(codeList));
            return;
        }
        // If the code is already first, neither the order nor storage changes; otherwise it moves
        // to the front and the list is saved.
        if (index == 0) {
            //第一个
        } else {
            //移动到第一个
            SmileUtils.SmileData removed = recentSmiles.remove(index);
            recentSmiles.add(0, removed);
            ArrayList<String> codeList = new ArrayList<>();
            for (SmileUtils.SmileData data : recentSmiles) {
                codeList.add(data.code);
            }
            SharedPrefs.putString(getContext(), RECENT_SMILE_KEY, GsonProvider.toJson(codeList));
        }

    }

    @Subscribe
    public void onRefreshRecentSmile(EmptyHolderV holderV) {
        refreshRecent();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Reloads when the panel becomes visible, so recent picks saved while it was hidden are
        // displayed.
        if (!hidden) refreshRecent();
    }
}
