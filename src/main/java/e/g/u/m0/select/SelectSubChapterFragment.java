/*
 * Lets the user pick chapter resources for one special id, up to a maximum count, and then closes
 * the host activity with RESULT_OK. readArguments sets the mode, the limit, the title and an
 * optional DataSelector, and observeChapters fills the chapters list that the adapter shows. Each
 * tick or untick from the adapter goes through onAdd or onRemove. These update the local
 * selectedItems list, the ResourceManager singleton and the selector when there is one. Checkbox
 * state is read back from ResourceManager or the selector, while the select-all label depends on
 * selectedItems.
 */
package e.g.u.m0.select;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.library.data.DataSelector;
import com.elnoren.mobile.R;
import com.elnoren.mobile.downloadspecial.SelectSubChapterAdapter;
import com.elnoren.mobile.downloadspecial.bean.SubjectChapterItem;
import com.elnoren.mobile.resource.Resource;

import app.course.list.ResourceManager;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.network.Resource2;
import app.base.BaseFragment;
import special.chapter.SubChapterDividerDecoration;
import special.chapter.subject.SubjectChapterRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

/**
 * SelectSubChapterFragment
 * <p>
 * 章节资源选择界面
 */
public class SelectSubChapterFragment extends BaseFragment implements View.OnClickListener {

    public static final String KEY_FROM = "from";

    /**
     * Set through the "mode" argument. In this mode only layer-2 items make up a full selection,
     * and layer-1 items are taken out through topLayerCount.
     */
    public static final int MODE_SUBCHAPTERS = 0; // 显示全部话题
    /**
     * In this mode, ticking one item marks every chapter in selectedItems, and unticking one
     * clears them all.
     */
    public static final int MODE_ALL_ITEMS = 1; // 显示原课程章节

    public static final int FROM_DEFAULT = 0;
    public static final int FROM_SEARCH = 1;

    /**
     * The adapter holds this same list, so it is cleared and refilled in place rather than
     * replaced.
     */
    private ArrayList<SubjectChapterItem> chapters = new ArrayList<>();
    /**
     * Local selection used only for the select-all label and toggleSelectAll; the adapter's
     * checked state comes from isItemSelected instead.
     */
    private ArrayList<SubjectChapterItem> selectedItems = new ArrayList<>();
    private SelectSubChapterAdapter adapter;
    private TextView titleView;
    private RecyclerView listView;
    private View waitView;
    private SubChapterDividerDecoration decoration;
    private Activity activity;
    private Button cancelButton;
    private TextView selectAllView;
    private Button doneButton;
    int mode;
    private String specialId;
    private String itemId;
    /**
     * Number of layer-1 items in chapters, counted only in MODE_SUBCHAPTERS and otherwise 0. For
     * example, 10 chapters with 3 at layer 1 means 7 selected items count as all.
     */
    private int topLayerCount = 0;
    /**
     * Read with getInt, so it is 0 when the argument is absent; onAdd then refuses every addition,
     * because any count is >= 0.
     */
    private int maxCount;

    /**
     * Looked up from selectorId when that is non-empty. When set, it replaces ResourceManager as
     * the source for counts and checked state.
     */
    private DataSelector<Object> selector;
    private String selectorId;

    public static final String KEY_FROM_RESOURCE_SEARCH = "from_resource_search";
    private boolean fromResourceSearch;

    /**
     * Keeps the activity for finish, setResult and resource lookups, and reads the flag that
     * finishWithResult sends back.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        Bundle args = getArguments();
        if (args != null) {
            fromResourceSearch = args.getBoolean(KEY_FROM_RESOURCE_SEARCH);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnLeft) {
            activity.finish();
        } else if (id == R.id.btnLeft2) {
            toggleSelectAll();
        } else if (id == R.id.btnRight) {
            finishWithResult();
        }
    }

    /**
     * Views are looked up before readArguments because it configures them. With no arguments this
     * returns null, and no listeners or observer are attached.
     */
    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_subchapter, container, false);
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        initView(view);
        if (readArguments()) {
            setListeners();
            observeChapters();
            return view;
        } else {
            return null;
        }

    }

    /**
     * Returns false only when there are no arguments. It also creates the adapter, so it must run
     * after initView and before setListeners, which attaches a listener to that adapter.
     */
    private boolean readArguments() {
        Bundle arguments = getArguments();
        if (arguments == null)
            return false;

        mode = arguments.getInt("mode", MODE_SUBCHAPTERS);
        specialId = arguments.getString("specialId");
        itemId = arguments.getString("item");

        selectorId = arguments.getString("selector_id");
        if (!TextUtils.isEmpty(selectorId)) {
            selector = DataSelector.fromId(selectorId, Object.class);
        }

        maxCount = arguments.getInt("maxCount");

        doneButton.setVisibility(View.VISIBLE);
        doneButton.setText(getString(R.string.comment_done));
        doneButton.setTextColor(getResources().getColor(com.fanzhou.R.color.gray_color));

        String title = arguments.getString("title");
        title = TextUtils.isEmpty(title) ? getString(R.string.downloadres_chapterdownload_selectres_title) : title;
        titleView.setText(title);

        RecyclerView.LayoutManager layout = new LinearLayoutManager(activity);
        listView.setLayoutManager(layout);
        decoration = new SubChapterDividerDecoration();
        decoration.setColor(activity.getResources().getColor(com.fanzhou.R.color.gray_color));
        decoration.setHeight(1);
        listView.addItemDecoration(decoration);
        // The adapter holds the same chapters list that addChapters fills, so
        // notifyDataSetChanged is enough to show new data.
        adapter = new SelectSubChapterAdapter(activity, chapters);
        listView.setAdapter(adapter);
        // 设置模式 显示方式
        adapter.setMode(mode);

        // Recomputed here because selector has just been resolved, and the done count may now come
        // from it.
        updateButtonText();

        return true;
    }

    private void setListeners() {
        cancelButton.setOnClickListener(this);
        selectAllView.setOnClickListener(this);

        // The adapter reports taps here. Each branch refreshes the adapter, which redraws rows by
        // asking isChecked.
        adapter.setOnSelectListener(new SelectSubChapterAdapter.OnSelectListener() {
            @Override
            public void onAdd(SubjectChapterItem subjectChapterItem) {
                if (subjectChapterItem == null) return;
                // The limit is checked against the store's size, not selectedItems. If the limit
                // is reached, the list is refreshed so the tapped row redraws from isChecked and
                // shows no tick.
                int maxselect = maxCount;
                ResourceManager.getInstance().getSelectedResources();
                int count = countSelected();
                if (count >= maxselect) {
                    ToastUtils2.showText(getContext(), "最多只能选择" + maxselect + "个文件哦");
                    adapter.notifyDataSetChanged();
                    return;
                }

                selectedItems.add(subjectChapterItem);
                // Only the tapped item's resource goes into the stores below, even though every
                // chapter is marked locally.
                if (mode == MODE_ALL_ITEMS) {
                    for (SubjectChapterItem item : chapters) {
                        if (!selectedItems.contains(item)) {
                            selectedItems.add(item);
                        }
                    }
                }

                // 新选中 的选项
                final Resource resource = resourceOf(subjectChapterItem);
                ResourceManager.getInstance().add(resource);
                addResource(resource);
                updateButtonText();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onRemove(SubjectChapterItem subjectChapterItem) {
                if (subjectChapterItem == null) return;
                // Mirrors onAdd. In MODE_ALL_ITEMS every chapter leaves selectedItems, but only
                // the tapped item's resource leaves the stores.
                if (mode == MODE_ALL_ITEMS) {
                    for (SubjectChapterItem item : chapters) {
                        selectedItems.remove(item);
                    }
                }
                selectedItems.remove(subjectChapterItem);

                // 撤下选中的 选项
                final Resource resource = resourceOf(subjectChapterItem);
                ResourceManager.getInstance().remove(resource);
                removeResource(resource);
                updateButtonText();
                adapter.notifyDataSetChanged();
            }

            @Override
            public boolean isChecked(SubjectChapterItem chapter) {
                return isItemSelected(chapter);
            }
        });
    }

    /**
     * Observed with the fragment as lifecycle owner. Loading shows the wait view, and success
     * hides it and replaces the list through addChapters.
     */
    private void observeChapters() {
        SubjectChapterRepository.getInstance().loadChapters(specialId)
                .observe(this, new Observer<Resource2<List<SubjectChapterItem>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<List<SubjectChapterItem>> resource) {
                        if (resource.isLoading()) {
                            waitView.setVisibility(View.VISIBLE);
                        } else if (resource.isSuccess()) {
                            waitView.setVisibility(View.GONE);
                            addChapters(resource.data);
                        } else if (resource.isError()) {
                            waitView.setVisibility(View.GONE);

                        }
                    }
                });
    }

    private void initView(View view) {
        cancelButton = view.findViewById(R.id.btnLeft);
        titleView = view.findViewById(R.id.tvTitle);
        listView = view.findViewById(R.id.listView);
        waitView = view.findViewById(com.fanzhou.R.id.vsWait);
        selectAllView = view.findViewById(R.id.btnLeft2);
        selectAllView.setTextColor(getResources().getColor(R.color.normal_blue));
        selectAllView.setVisibility(View.GONE);
        doneButton = view.findViewById(R.id.btnRight);
        doneButton.setOnClickListener(this);

        // Runs before readArguments, so selector is still null and chapters is empty; the label
        // reads select-all and the count comes from ResourceManager.
        updateButtonText();

    }

    /**
     * The intent carries only the search flag. The chosen resources stay in ResourceManager and
     * the selector, where onAdd put them.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra(KEY_FROM_RESOURCE_SEARCH, fromResourceSearch);

        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();

    }

    /**
     * The cancel label shows when selectedItems has exactly chapters.size() minus topLayerCount
     * items and is non-empty. For example, 10 chapters with 3 at layer 1 need 7 selected items;
     * with an empty list, 0 == 0 still gives the select-all label.
     */
    private void updateButtonText() {
        if (selectedItems.size() == (chapters.size() - topLayerCount) && selectedItems.size() != 0) {
            selectAllView.setText(activity.getString(R.string.downloadres_cancle_selectAll));
        } else {
            selectAllView.setText(activity.getString(R.string.downloadres_selectAll));
        }

        List<Resource> selectedResources = ResourceManager.getInstance().getSelectedResources();
        // The number comes from the selector when present, but whether a number and the blue
        // colour appear depends only on ResourceManager being non-empty.
        final int selectedCount = (selector == null ? selectedResources.size() : selector.getItems().size());
        if (!selectedResources.isEmpty()) {
            doneButton.setText(getString(R.string.comment_done) + "(" + selectedCount + ")");
            doneButton.setTextColor(getResources().getColor(R.color.normal_blue));
        } else {
            doneButton.setText(getString(R.string.comment_done));
            doneButton.setTextColor(getResources().getColor(com.fanzhou.R.color.gray_color));
        }
    }

    /**
     * Clears selectedItems when it already holds a full set, otherwise rebuilds it for the mode.
     * Only selectedItems changes here, not ResourceManager or the selector.
     */
    private void toggleSelectAll() {
        if (selectedItems.size() == (chapters.size() - topLayerCount)) {
            selectedItems.clear();
        } else {
            selectedItems.clear();
            switch (mode) {
                case MODE_SUBCHAPTERS:
                    for (SubjectChapterItem item : chapters) {
                        if (item.getLayer() == 2)
                            selectedItems.add(item);
                    }
                    break;
                case MODE_ALL_ITEMS:
                    selectedItems.addAll(chapters);
                    break;
            }
        }
        updateButtonText();
        adapter.notifyDataSetChanged();
    }

    /**
     * A null list leaves the current chapters and topLayerCount unchanged.
     */
    private void addChapters(List<SubjectChapterItem> chapters) {
        if (chapters != null) {
            // Each success callback replaces the chapters and recounts topLayerCount, so repeated
            // deliveries of the same data do not add to them.
            topLayerCount = 0;
            if (mode == SelectSubChapterFragment.MODE_SUBCHAPTERS) { //只有是全部话题才需要计算一级节点
                for (SubjectChapterItem item : chapters) {
                    if (item.getLayer() == 1) {
                        topLayerCount += 1;
                    }
                }
            }
            this.chapters.clear();
            this.chapters.addAll(chapters);
            adapter.notifyDataSetChanged();
        }
    }

    public static SelectSubChapterFragment newInstance(Bundle args) {
        SelectSubChapterFragment fragment = new SelectSubChapterFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Uses the same source as the done-button count: the selector's items when present, otherwise
     * ResourceManager's list.
     */
    private int countSelected() {
        List<Resource> selectedResources = ResourceManager.getInstance().getSelectedResources();
        int selected = selector != null ? selector.getItems().size() : selectedResources.size();
        return selected;
    }

    // Selector

    private void addResource(Resource resource) {
        addResources(Collections.singletonList(resource));
    }

    /**
     * Does nothing without a selector, so in that case only ResourceManager holds the selection.
     */
    private void addResources(List<Resource> resources) {
        if (selector != null) {
            for (Resource resource : resources) {
                // Returns 0 only when both objects are Resources with equal keys (null keys count
                // as equal); every other pair compares as 1.
                selector.add(resource, new Comparator<Object>() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        if (o1 instanceof Resource && o2 instanceof Resource) {
                            if (!Objects.equals(((Resource) o1).getKey(), ((Resource) o2).getKey())) {
                                return 1;
                            }
                            return 0;
                        }

                        return 1;
                    }
                });
            }
        }
    }

    /**
     * Uses the same key-based comparator as addResources, so a resource is matched by key rather
     * than by identity.
     */
    private void removeResource(Resource resource) {
        if (selector != null) {
            selector.removeItem(resource, new Comparator<Object>() {
                @Override
                public int compare(Object o1, Object o2) {
                    if (o1 instanceof Resource && o2 instanceof Resource) {
                        if (!Objects.equals(((Resource) o1).getKey(), ((Resource) o2).getKey())) {
                            return 1;
                        }
                        return 0;
                    }

                    return 1;
                }
            });
        }
    }

    /**
     * Decides each row's checkbox. With a selector, any Resource item whose key equals the item's
     * resource key counts as checked.
     */
    private boolean isItemSelected(SubjectChapterItem item) {
        if (selector == null) {
            List<Resource> existedResource = ResourceManager.getInstance().getSelectedResources();

            for (Resource resource : existedResource) {
                // Without a selector, a stored resource counts only if its cataid equals this
                // fixed value and its key equals the item's resource key.
                if (Objects.equals(resource.getCataid(), "100000015") && Objects.equals(item.getResource().getKey(), resource.getKey())) {

                    return true;
                }
            }

            return false;
        }
        for (Object obj : selector.getItems()) {
            if (obj instanceof Resource) {
                if (StringUtils3.isEqual(((Resource) obj).getKey(), resourceOf(item).getKey())) {
                    return true;
                }
            }
        }
        return false;
    }

    private Resource resourceOf(SubjectChapterItem item) {
        return item.getResource();
    }

}
