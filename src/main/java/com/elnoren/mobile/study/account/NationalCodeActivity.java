/*
 * Lets the user pick an international dialing code and returns it to the caller as a Parcelable
 * NationalCode under "nationalCode" with RESULT_OK. onCreate reads the list from the
 * nationalcode.json asset, and buildIndex groups it by the first letter of the initials in Chinese
 * locales or of the English name otherwise. It puts a header row before each group and
 * PRESET_CODES on top. The RecyclerView shows displayItems through a LoadMoreAdapter whose header
 * is the search bar, and touches on the A–Z strip scroll to the matching header. The search bar
 * opens NationalCodeSearchActivity with the flat list in allCodes, and its pick is forwarded as
 * this screen's result.
 */
package com.elnoren.mobile.study.account;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.widget.StiffSearchBar;

import app.lifecycle.BaseActivity;
import json.gson.GsonProvider;
import app.core.main.login.account.LocaleUtils;
import app.login.account.NationalCodeAdapter;
import app.login.account.NationalCodeEnComparator;
import app.login.account.NationalCodeInitialsComparator;
import app.net.http2.StringUtils3;
import com.google.gson.reflect.TypeToken;
import app.user.hisactives.LoadMoreAdapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class NationalCodeActivity extends BaseActivity {

    /**
     * Request code for the search screen; onActivityResult only forwards results carrying it.
     */
    public static final int REQUEST_SEARCH = 0x9901;

    /**
     * Sets the order of the side strip and of the groups built by buildIndex; a code is grouped
     * only if its key starts with one of these uppercase letters.
     */
    public static char[] INDEX_LETTERS = {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z'};
    /**
     * Rows shown ahead of the lettered sections, with no header of their own, so the strip never
     * scrolls to them; code "1" appears twice, for two countries. The static block fills the list
     * once per process.
     */
    public static List<NationalCode> PRESET_CODES = new ArrayList<>();

    static {
        PRESET_CODES.add(new NationalCode("86", "China", "中国", "ZG"));
        PRESET_CODES.add(new NationalCode("852", "Hong Kong", "中国香港", "ZGXG"));
        PRESET_CODES.add(new NationalCode("853", "Macau", "中国澳门", "ZGHM"));
        PRESET_CODES.add(new NationalCode("886", "Taiwan", "中国台湾", "ZGTW"));

        PRESET_CODES.add(new NationalCode("1", "United States", "美国", "MG"));
        PRESET_CODES.add(new NationalCode("1", "Canada", "加拿大", "JND"));

        PRESET_CODES.add(new NationalCode("65", "Singapore", "新加坡", "XJP"));
        PRESET_CODES.add(new NationalCode("60", "Malaysia", "马来西亚", "MLXY"));

        PRESET_CODES.add(new NationalCode("44", "United Kingdom", "英国", "YG"));
        PRESET_CODES.add(new NationalCode("49", "Germany", "德国", "DG"));

        PRESET_CODES.add(new NationalCode("81", "Japan", "日本", "RB"));
    }

    /**
     * Launches for a result; the caller's onActivityResult receives the chosen code under
     * "nationalCode".
     */
    public static void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, NationalCodeActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Same, but started through the fragment so the result arrives in the fragment's
     * onActivityResult.
     */
    public static void start(Fragment fragment, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), NationalCodeActivity.class);
        fragment.startActivityForResult(intent, requestCode);
    }

    public TextView titleView;
    public Button backButton;
    public RecyclerView codeList;
    public StiffSearchBar searchBar;
    public LoadMoreAdapter adapter;
    public LinearLayout indicatorLayout;
    /**
     * Letter last scrolled to; selectLetterAt compares against it so a finger resting on one
     * letter does not re-scroll on every move event.
     */
    public String selectedLetter;
    /**
     * Set once in onCreate, before the adapter and buildIndex read it, so the grouping key and the
     * row text follow the same locale.
     */
    public boolean chineseMode;

    /**
     * After buildIndex, holds every grouped code without headers or presets; this is the list
     * handed to search.
     */
    public ArrayList<NationalCode> allCodes = new ArrayList<>();
    /**
     * Backing list of NationalCodeAdapter: the presets, then for each non-empty letter a header
     * row (null code, indicator set) followed by its codes.
     */
    public ArrayList<NationalCode> displayItems = new ArrayList<>();

    public NationalCodeAdapter.NationalCodeSelectListener itemClickListener = new NationalCodeAdapter.NationalCodeSelectListener() {
        @Override
        public void onSelected(NationalCode nationalCode) {
            finishWithResult(nationalCode);
        }
    };

    public View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
                selectLetterAt(event.getRawX(), event.getRawY());
            }
            // Consuming every event keeps the strip receiving ACTION_MOVE, so dragging across
            // letters scrolls continuously; raw coordinates are used because selectLetterAt
            // compares them with on-screen positions.
            return true;
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_national_code);

        titleView = findViewById(R.id.tvTitle);
        titleView.setText(R.string.choose_nationalcode);

        backButton = findViewById(R.id.btnLeft);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        codeList = findViewById(R.id.rv_code_list);
        codeList.setLayoutManager(new LinearLayoutManager(this));
        chineseMode = LocaleUtils.isChinese(getApplicationContext());
        NationalCodeAdapter originalAdapter = new NationalCodeAdapter(displayItems, chineseMode);
        originalAdapter.setListener(itemClickListener);
        // The wrapper must exist before setupSearchBar, which adds the search bar as its header.
        adapter = new LoadMoreAdapter(originalAdapter);

        setupSearchBar();

        codeList.setAdapter(adapter);

        indicatorLayout = findViewById(R.id.alphabet_indicator_layout);
        indicatorLayout.setOnTouchListener(touchListener);

        // One label per letter, so child i of the strip shows INDEX_LETTERS[i].
        for (int i = 0; i < INDEX_LETTERS.length; i++) {
            TextView indicatorView = createIndicatorView("" + INDEX_LETTERS[i]);
            indicatorLayout.addView(indicatorView);
        }

        // When the asset is missing, unreadable or empty, buildIndex never runs and not even the
        // presets are shown.
        List<NationalCode> codes = loadCodes();
        if (codes != null && !codes.isEmpty()) {
            allCodes.addAll(codes);
            buildIndex();
            // allCodes already holds the elements, so clearing the parsed list leaves it intact.
            codes.clear();
        }
    }

    private void finishWithResult(NationalCode nationalCode) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("nationalCode", nationalCode);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    private int dpToPx(int dp) {
        // Rounds up: at density 2.75, dpToPx(1) is ceil(2.75) = 3 px and dpToPx(8) is ceil(22.0) =
        // 22 px.
        return (int) Math.ceil(this.getResources().getDisplayMetrics().density * dp);
    }

    /**
     * Reused on every touch event, so a drag allocates nothing.
     */
    public int[] locationBuffer = new int[2];
    public RectF hitRect = new RectF();

    /**
     * Hit-tests each strip label by its screen rectangle and stops at the first hit; touches
     * between or outside labels change nothing.
     */
    private void selectLetterAt(float x, float y) {
        for (int i = 0, count = indicatorLayout.getChildCount(); i < count; i++) {
            View child = indicatorLayout.getChildAt(i);
            child.getLocationOnScreen(locationBuffer);
            hitRect.set(
                    locationBuffer[0], locationBuffer[1],
                    locationBuffer[0] + child.getWidth(), locationBuffer[1] + child.getHeight()
            );
            if (hitRect.contains(x, y)) {
                String letter = ((TextView) child).getText().toString();
                if (!letter.equals(selectedLetter)) {
                    selectedLetter = letter;
                    scrollToLetter(selectedLetter);
                }
                break;
            }
        }
    }

    private void scrollToLetter(String letter) {
        int position = -1;
        for (int i = 0; i < displayItems.size(); i++) {
            NationalCode code = displayItems.get(i);
            // Header rows are the only items with a null code, so presets and country rows never
            // match; a letter with no group has no header and leaves the list where it is.
            if (code.getCode() == null && Objects.equals(code.getIndicator(), letter)) {
                position = i;
                break;
            }
        }
        if (position >= 0) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) codeList.getLayoutManager();
            // The search bar header sits at adapter position zero, ahead of displayItems.
            layoutManager.scrollToPositionWithOffset(position + 1, 0);
        }
    }

    private TextView createIndicatorView(String text) {
        TextView indicatorView = new TextView(this);
        indicatorView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        indicatorView.setPadding(dpToPx(8), dpToPx(1), dpToPx(2), dpToPx(1));
        indicatorView.setTextSize(12);
        indicatorView.setTextColor(0xFF0099FF);
        indicatorView.setText(text);
        return indicatorView;
    }

    /**
     * Example in English mode with Brazil, Chile and Canada: pass A finds nothing, pass B moves
     * Brazil out of copy, pass C moves Chile and Canada, then copy is empty and the loop stops.
     * The sections become header B, Brazil, then header C followed by Chile and Canada in
     * comparator order.
     */
    private void buildIndex() {
        Map<Character, List<NationalCode>> indexMap = new LinkedHashMap<>();
        List<NationalCode> copy = new ArrayList<>();
        copy.addAll(allCodes);

        for (int i = 0; i < INDEX_LETTERS.length; i++) {
            Character letter = INDEX_LETTERS[i];
            List<NationalCode> group = new ArrayList<>();
            // Iterator.remove takes each matched code out of copy, so later letters scan fewer
            // items and the early break fires once everything is placed.
            for (Iterator<NationalCode> iterator = copy.iterator(); iterator.hasNext(); ) {
                NationalCode code = iterator.next();
                if (chineseMode) {
                    if (code.getInitials().charAt(0) == letter) {
                        group.add(code);
                        iterator.remove();
                    }
                } else {
                    if (code.getEn().charAt(0) == letter) {
                        group.add(code);
                        iterator.remove();
                    }
                }
            }
            if (chineseMode) {
                Collections.sort(group, new NationalCodeInitialsComparator());
            } else {
                Collections.sort(group, new NationalCodeEnComparator());
            }
            indexMap.put(letter, group);
            // Codes whose key starts with anything other than A–Z stay in copy and end up in
            // neither list below.
            if (copy.isEmpty()) {
                break;
            }
        }

        List<NationalCode> codesWithIndicator = new ArrayList<>();
        List<NationalCode> codesWithoutIndicator = new ArrayList<>();
        for (Map.Entry<Character, List<NationalCode>> entry : indexMap.entrySet()) {
            // Empty groups get no header, which is why scrollToLetter finds nothing for them.
            if (!entry.getValue().isEmpty()) {
                NationalCode indicator = new NationalCode();
                indicator.setIndicator("" + entry.getKey());
                codesWithIndicator.add(indicator);
                codesWithIndicator.addAll(entry.getValue());
                codesWithoutIndicator.addAll(entry.getValue());
            }
        }
        // Both lists are rebuilt: displayItems gets presets plus sections, and allCodes is
        // replaced by the grouped codes in section order, so any code left in copy also drops out
        // of search.
        displayItems.clear();
        allCodes.clear();
        displayItems.addAll(PRESET_CODES);
        displayItems.addAll(codesWithIndicator);

        allCodes.addAll(codesWithoutIndicator);

        // Notifies through the wrapper, which owns the search-bar header ahead of the list rows.
        adapter.notifyDataSetChanged();
    }

    private List<NationalCode> loadCodes() {
        String json = readAssetJson();
        // readAssetJson returns an empty string when it hits an IOException, so that case yields
        // null here without a parse.
        if (StringUtils3.isEmpty(json)) {
            return null;
        }
        Type type = new TypeToken<List<NationalCode>>() {
        }.getType();
        return GsonProvider.fromJson(json, type);
    }

    private String readAssetJson() {
        AssetManager assetManager = this.getResources().getAssets();
        String result = "";
        try {
            InputStream is = assetManager.open("nationalcode.json");
            // readLine drops line breaks and the lines are joined with no separator, which JSON
            // does not need between tokens.
            InputStreamReader isr = new InputStreamReader(is, "UTF-8");
            BufferedReader br = new BufferedReader(isr);
            StringBuilder builder = new StringBuilder();
            String line;
            while (null != (line = br.readLine())) {
                builder.append(line);
            }
            br.close();
            isr.close();
            is.close();
            result = builder.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    private void setupSearchBar() {
        searchBar = new StiffSearchBar(this);
        searchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearch();
            }
        });
        adapter.addHeaderView(searchBar);
    }

    private void openSearch() {
        Intent intent = new Intent(NationalCodeActivity.this, NationalCodeSearchActivity.class);
        Bundle bundle = new Bundle();
        // Only the grouped codes travel to the search screen; presets and header rows are not
        // included.
        bundle.putParcelableArrayList("nationalCodes", allCodes);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_SEARCH);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SEARCH) {
            if (resultCode == RESULT_OK) {
                if (data == null) {
                    return;
                }
                Bundle bundle = data.getExtras();
                if (bundle == null) {
                    return;
                }
                NationalCode nationalCode = bundle.getParcelable("nationalCode");
                // The search pick is forwarded under the same key, so the caller reads one kind of
                // result however the code was chosen.
                finishWithResult(nationalCode);
            }
        }
    }
}
