/*
 * Handles a segment-selection request from the web page. execute parses a JSON string into titled
 * segments plus a default index, then installs a WebTitleTabView as the toolbar's custom title.
 * The tab adapter reads the shared segments and defaultIndex fields, and a tapped tab sends that
 * segment's option string to the WebClient. The toolbar is found in setContentView, so that must
 * run before execute for any tabs to appear.
 */
package app.webapp.clientprotocol;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.chat.mediapick.BaseProtocol;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.bean.Segment;
import com.elnoren.mobile.webapp.ui.toolbar.WebTitleTabView;
import com.elnoren.mobile.webapp.ui.toolbar.WebToolbar;
import com.fanzhou.ui.WebClient;
import com.elnoren.mobile.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

//分段选择
@Protocol(name = "CLIENT_SEGMENT_CONTROL")
public class SegmentControlProtocol extends BaseProtocol {
    /**
     * Cleared and refilled on each parse; the adapter reads this same list rather than a copy.
     */
    public List<Segment> segments = new ArrayList<>();
    public int defaultIndex;

    public WebToolbar toolbar;
    public WebTitleTabView tabView;

    public SegmentControlProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    private void setupTabView() {
        if (toolbar != null) {
            // The tab view is created once and reused; later executions only replace the adapter
            // and refresh the tabs.
            if (tabView == null) {
                tabView = new WebTitleTabView(activity);
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            toolbar.setCustomTitleView(tabView, layoutParams);
            tabView.setAdapter(new WebTitleTabView.TabAdapter() {
                @Override
                public int getCount() {
                    return segments == null ? 0 : segments.size();
                }

                @Override
                public String getTitle(int i) {
                    return segments.get(i).getTitle();
                }

                @Override
                public int getSelectedIndex() {
                    // Reports the default index from the last parsed params; picking a tab does
                    // not change it.
                    return defaultIndex;
                }

                @Override
                public void setSelectedIndex(int i) {
                    // For example, with segments [{title A, option x}, {title B, option y}],
                    // tapping tab 0 hands x to the client.
                    client.handleOption(segments.get(i).getOption());
                }
            });
            tabView.updateTabs();
        }
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        toolbar = view.findViewById(R.id.title);
    }

    @Override
    public void execute(String params) {
        parseSegments(params);
        // Runs even when parsing fails, so the tabs are rebuilt from whatever the list holds.
        setupTabView();
    }

    private void parseSegments(String params) {
        if (params != null) {
            try {
                // Clearing first means invalid JSON leaves an empty list, while defaultIndex keeps
                // its previous value.
                segments.clear();
                JSONObject json = new JSONObject(params);
                defaultIndex = json.optInt("defaultIndex");
                JSONArray array = json.optJSONArray("segments");
                // If segments is absent or an entry is not an object, the exception is only
                // printed and the list keeps the entries added so far.
                for (int i = 0; i < array.length(); i++) {
                    JSONObject segmentJson = (JSONObject) array.get(i);
                    Segment segment = new Segment();
                    segment.setTitle(segmentJson.optString("title"));
                    segment.setOption(segmentJson.optString("option"));
                    segment.setIndex(i);
                    segments.add(segment);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
