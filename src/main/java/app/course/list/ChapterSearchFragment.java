/*
 * Lets the user search a subject's chapters by title and open a tapped chapter in a web editor.
 * onActivityCreated reads a chapter list handed over through TempDataCache under
 * "subjectChapters", removes that entry, keeps only layer-2 chapters and finishes the activity if
 * nothing was cached. searchChapters filters those chapters on an io thread and refills, on the
 * main thread, the list the adapter shares. A tap builds the editor's config and params JSON,
 * URL-encodes both into a page URL and opens it through WebLauncher for a result. onCreateView
 * must run before onActivityCreated, because recyclerView is only looked up in initView.
 */
package app.course.list;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.Card;
import com.elnoren.mobile.resource.CardData;
import com.elnoren.mobile.resource.Chapter;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.json.JSONArray;
import org.json.JSONObject;

import app.course.data.WebLauncher;
import app.misavio.ServerUrls;
import app.iclass.sync.TempDataCache;
import app.lifecycle.WeakHandlerFragment;
import app.util2.CommonUtils2;

public class ChapterSearchFragment extends WeakHandlerFragment {
    /**
     * Passed to openForResult so the host activity can tell the editor's result apart.
     */
    public static final int REQUEST_CODE_EDIT = 0x6601;
    private RecyclerView recyclerView;
    private TextView emptyTip;
    private ChapterSearchAdapter adapter;
    /**
     * Filled once in onActivityCreated and only read afterwards by searches.
     */
    private List<Chapter> allChapters = new ArrayList<>();
    /**
     * The same list instance is given to the adapter, so searches change it in place rather than
     * replacing it.
     */
    private List<Chapter> matchedChapters = new ArrayList<>();
    private String subjectId;
    private View loadingView;


    private void initView(View root) {
        recyclerView = root.findViewById(R.id.rv_chapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        emptyTip = root.findViewById(R.id.tv_empty_list_tip);
        loadingView = root.findViewById(com.fanzhou.R.id.loading);
    }

    /**
     * Produces JSON such as {"nojob":true,"tools":["image",...,"chapter"]}, and returns an empty
     * string if building it throws.
     */
    private String buildToolsJson(boolean nojob) {
        String toolModle = "";
        try {
            JSONObject data = new JSONObject();
            JSONArray toolsArray = new JSONArray();
            toolsArray.put("image");
            toolsArray.put("camera");
            toolsArray.put("audio");
            toolsArray.put("video");
            toolsArray.put("cloud");
            toolsArray.put("file");
            toolsArray.put("work");
            toolsArray.put("qa");
            toolsArray.put("note");
            toolsArray.put("chapter");

            // The "nojob" key is written only when the flag is true; with false it is simply
            // absent.
            if (nojob) {
                data.put("nojob", nojob);
            }
            data.put("tools", toolsArray);
            toolModle = data.toString();
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return toolModle;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        subjectId = bundle.getString("subjectId");
        Object object = TempDataCache.getInstance().get("subjectChapters");
        // The entry is removed right after it is read, so a later screen does not pick up this
        // list again.
        TempDataCache.getInstance().remove("subjectChapters");
        if(object==null){
            getActivity().finish();
            return;
        }
        // Unchecked cast: the cache entry is assumed to hold Chapter objects.
        List<Chapter> chapters = filterLayer2((List<Chapter>)object);
        allChapters.addAll(chapters);

        // matchedChapters starts empty, so the list shows nothing until the first search.
        adapter = new ChapterSearchAdapter(getContext(), matchedChapters);
        adapter.setListener(new ChapterSearchAdapter.OnChapterClickListener(){

            @Override
            public void onChapterClick(Chapter item) {
                openEditor(item);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.layout_subject_chapter_search, null);
        initView(root);
        return root;
    }

    /**
     * 返回章节第一张卡片的id，没有卡片时返回0
     */
    private int getCardId(Chapter chapter) {
        CardData cardData = chapter.getCard();
        // A null card holder, null data or an empty card list all yield 0; otherwise the first
        // card's id is used.
        if(cardData==null||cardData.getData()==null||cardData.getData().isEmpty()) return 0;
        Card card = cardData.getData().get(0);
        return card.getId();
    }

    private List<Chapter> filterLayer2(List<Chapter> allChapter) {
        List<Chapter> layer2List = new ArrayList<>();
        for (Chapter chapter : allChapter) {
            // Only an exact layer of 2 is kept, and the input order is preserved.
            if (chapter.getLayer() == 2){
                layer2List.add(chapter);
            }
        }
        return layer2List;
    }

    public void searchChapters(final String keyword) {
        // Filtering is subscribed on the io scheduler and observed on the main thread, so the
        // adapter is only touched from the UI thread.
        io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<List<Chapter>>() {
            @Override
            public void subscribe(io.reactivex.ObservableEmitter<List<Chapter>> emitter) throws Exception {
                List<Chapter> chapters = new ArrayList<>();
                for (Chapter chapter : allChapters) {
                    String title = chapter.getName();
                    // Chapters with an empty name are skipped and can never match.
                    if(CommonUtils2.isEmpty(title)) continue;
                    // Plain case-sensitive substring match: keyword "2" matches both "Unit 2" and
                    // "Chapter 12", and an empty keyword matches every named chapter.
                    if (title.contains(keyword)) {
                        chapters.add(chapter);
                    }
                }
                emitter.onNext(chapters);
                emitter.onComplete();
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.Consumer<List<Chapter>>() {
            @Override
            public void accept(List<Chapter> chapters) throws Exception {
                // Clearing before adding leaves only the latest search's results in the shared
                // list.
                matchedChapters.clear();
                if (matchedChapters != null) {
                    matchedChapters.addAll(chapters);
                }
                // The keyword is handed to the adapter together with the refresh.
                adapter.setKeyword(keyword);
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void openEditor(Chapter chapter) {
        try {
            // A chapter without cards is sent with cardid 0.
            int cardId = getCardId(chapter);
            String toolModel = buildToolsJson(true);
            JSONObject params = new JSONObject();
            params.put("courseid", subjectId);
            params.put("knowledgeid", chapter.getId());
            params.put("cardid", cardId);
            String paramsStr = params.toString();

            // Both JSON strings are URL-encoded as UTF-8 so their braces and quotes survive as
            // query values; t is the current time in milliseconds, so each call builds a different
            // URL.
            String param1 = URLEncoder.encode(toolModel, "UTF-8");
            String param2 = URLEncoder.encode(paramsStr, "UTF-8");
            String url = String.format(ServerUrls.ANANAS_URL + "ananas/editor-inner.html?conf=%s&params=%s&t=%s",
                    param1, param2, System.currentTimeMillis() + "");
            // The raw params and config strings are passed alongside the URL.
            WebLauncher.getInstance().openForResult(getActivity(), url, getString(R.string.course_chapter_edit_title), REQUEST_CODE_EDIT, paramsStr, toolModel);
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }
}
