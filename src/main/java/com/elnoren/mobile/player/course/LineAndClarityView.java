/*
 * Shows two three-column grids for choosing a video line and, within it, a clarity. setVideoData
 * groups VideoLineBean items into lineClarityMap, keyed by line and then by px value in first-seen
 * order, and fills both grids. Picking a line reloads the clarity grid with that line's keys and
 * reports the bean at the clarity adapter's selection. Picking a clarity reports the bean for the
 * selected line. The position setters change only the adapters' selection.
 */
package com.elnoren.mobile.player.course;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.elnoren.misavio.aphone.ui.video.VideoLineBean;
import com.elnoren.mobile.R;
import com.elnoren.mobile.player.course.model.CourseVideo;

import app.speech.ScreenUtils;
import app.resource.list.GridSpacingDecoration;
import app.core.mobile.media.course.ItemSelectAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LineAndClarityView extends RelativeLayout {
    public RecyclerView lineRecycler;
    public RecyclerView clarityRecycler;
    public ItemSelectAdapter lineAdapter;
    public ItemSelectAdapter clarityAdapter;
    /**
     * Maps a line to its px-value-to-bean map; LinkedHashMap keeps first-seen order, which is the
     * order shown in the grids.
     */
    public Map<String, Map<String, VideoLineBean>> lineClarityMap = new LinkedHashMap<>();
    public OnLineChangeListener changeListener;

    public LineAndClarityView(Context context) {
        this(context, null);
    }

    public LineAndClarityView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineAndClarityView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.view_course_video_line_clarity, this);
        lineRecycler = findViewById(R.id.rv_video_line);
        lineRecycler.setLayoutManager(new GridLayoutManager(context, 3));
        // Spacing of 16dp and 14dp is converted to pixels, and one decoration instance is shared
        // by both grids.
        int halfSpace = ScreenUtils.dpToPx(getContext(), 16);
        int verSpace = ScreenUtils.dpToPx(getContext(), 14);
        GridSpacingDecoration gridSpacingDecoration = new GridSpacingDecoration(3, halfSpace, verSpace, false);
        lineRecycler.addItemDecoration(gridSpacingDecoration);
        clarityRecycler = findViewById(R.id.rv_clarity);
        clarityRecycler.setLayoutManager(new GridLayoutManager(context, 3));
        clarityRecycler.addItemDecoration(gridSpacingDecoration);
        lineAdapter = new ItemSelectAdapter(getContext());
        lineAdapter.setOnItemSelectListener(new ItemSelectAdapter.OnItemSelectListener() {
            @Override
            public void onItemSelected(int position, String itemValue) {
                // The chosen line must be a key in the map. Its clarity keys replace the clarity
                // grid's data, and the bean reported is the one at the clarity adapter's selection
                // after that reload.
                List<String> clarityList = new ArrayList<>(lineClarityMap.get(itemValue).keySet());
                clarityAdapter.setData(clarityList);
                String clarity = clarityAdapter.getSelectedItem();
                VideoLineBean videoLine = lineClarityMap.get(itemValue).get(clarity);
                if (changeListener != null) {
                    changeListener.onVideoSelected(videoLine);
                }
            }
        });
        lineRecycler.setAdapter(lineAdapter);
        clarityAdapter = new ItemSelectAdapter(getContext());
        clarityAdapter.setOnItemSelectListener(new ItemSelectAdapter.OnItemSelectListener() {
            @Override
            public void onItemSelected(int position, String itemValue) {
                // The line comes from the line adapter's selection, so the reported bean matches
                // both grids.
                String line = lineAdapter.getSelectedItem();
                VideoLineBean videoLine = lineClarityMap.get(line).get(itemValue);
                if (changeListener != null) {
                    changeListener.onVideoSelected(videoLine);
                }
            }
        });
        clarityRecycler.setAdapter(clarityAdapter);
    }

    /**
     * 对Line 进行分组
     *
     * @param lineList
     * @return
     */
    private Map<String, Map<String, VideoLineBean>> groupVideoLines(List<VideoLineBean> lineList) {
        // For [(A,HD), (A,SD), (B,HD), (A,HD again)] the result is {A: {HD: the last A-HD bean,
        // SD}, B: {HD}}. A repeated line and px pair replaces the earlier bean but keeps its
        // place. Null or empty input gives an empty map.
        Map<String, Map<String, VideoLineBean>> map = new LinkedHashMap<>();
        if (lineList == null || lineList.size() == 0) {
            return map;
        }
        for (VideoLineBean line : lineList) {
            if (map.containsKey(line.getLine())) {
                Map<String, VideoLineBean> video2 = map.get(line.getLine());
                video2.put(line.getPx(), line);
            } else {
                Map<String, VideoLineBean> video2 = new LinkedHashMap<>();
                video2.put(line.getPx(), line);
                map.put(line.getLine(), video2);
            }
        }
        return map;
    }


    private int calcColumnCount(int pxSize, int lineSize) {
        // Uses the larger of the two counts: 0 or 1 gives 1 column, exactly 2 gives 2, and 3 or
        // more gives 3. For example, pxSize 2 with lineSize 1 gives 2.
        int size = pxSize > lineSize ? pxSize : lineSize;
        if (size <= 1) {
            return 1;
        } else if (size <= 1 || size > 2) {
            return 3; // 否则占满一行
        } else {
            return 2;
        }
    }

    public void setVideoData(CourseVideo courseVideo) {
        // Null data or an empty line list leaves the view as it was.
        if (courseVideo == null) {
            return;
        }
        List<VideoLineBean> videoLines = courseVideo.getVideoLines();
        if (videoLines == null || videoLines.isEmpty()) {
            return;
        }
        Map<String, Map<String, VideoLineBean>> groupMap = groupVideoLines(videoLines);
        if (groupMap != null) {
            // putAll merges into the existing map: lines from earlier calls stay, and a repeated
            // line has its clarity map replaced whole.
            lineClarityMap.putAll(groupMap);
        }
        // The line grid lists only this call's lines. The clarity grid starts with the clarities
        // of the first bean's line, which is the first line key. For [(A,HD), (A,SD), (B,HD)] that
        // gives lines [A, B] and clarities [HD, SD].
        List<String> lineKeys = new ArrayList<>(groupMap.keySet());
        VideoLineBean defaultLine = videoLines.get(0);
        List<String> clarityKeys = new ArrayList<>(groupMap.get(defaultLine.getLine()).keySet());
        lineAdapter.setData(lineKeys);
        clarityAdapter.setData(clarityKeys);
    }

    public VideoLineBean getCurrentClarity() {
        if (lineClarityMap == null) {
            return null;
        }
        // The selected line must be in the map; a clarity that line lacks gives null.
        String line = lineAdapter.getSelectedItem();
        String clarity = clarityAdapter.getSelectedItem();
        return lineClarityMap.get(line).get(clarity);
    }


    public int getSelectClarityPosition() {
        return clarityAdapter.getSelectedPosition();
    }

    public void setSelectClarityPosition(int position) {
        clarityAdapter.setSelectedPosition(position);
    }

    public int getSelectLinePosition() {
        return lineAdapter.getSelectedPosition();
    }

    public void setSelectLinePosition(int position) {
        lineAdapter.setSelectedPosition(position);
    }

    public void setCurrentClarity(int selectPosition) {
        // Skips the update when that position is already selected.
        if (selectPosition == getSelectClarityPosition()) {
            return;
        }
        setSelectClarityPosition(selectPosition);
    }

    public void setCurrentLine(int selectPosition) {
        // Same guard as setCurrentClarity, applied to the line grid.
        if (selectPosition == getSelectLinePosition()) {
            return;
        }
        setSelectLinePosition(selectPosition);
    }

    public void setOnChangeVideoLineListener(OnLineChangeListener listener) {
        this.changeListener = listener;
    }

    public interface OnLineChangeListener {

        void onVideoSelected(VideoLineBean videoLine);
    }
}
