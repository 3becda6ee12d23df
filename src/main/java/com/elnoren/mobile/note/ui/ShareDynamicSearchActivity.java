/*
 * Runs the share-dynamic search screen: it sets search type 21 and the search flag before the base
 * class starts, and supplies a ShareDynamicListFragment as the result pane. It keeps that fragment
 * so the fragment's pending ids can form the search key.
 */
package com.elnoren.mobile.note.ui;

import android.os.Bundle;

import app.net.http2.StringUtils3;
import app.choice.BackHandler;
import app.editor.LocalScriptDebugger;
import app.note.detail2.ShareDynamicListFragment;
import app.search.ui.BaseSearchActivity;

import java.util.List;

public class ShareDynamicSearchActivity extends BaseSearchActivity {

    public ShareDynamicListFragment searchFragment;

    @Override
    public BackHandler createSearchFragment() {
        searchFragment = new ShareDynamicListFragment();
        return searchFragment;
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Both values are assigned before super.onCreate, so they are already in place when the
        // base activity's setup runs.
        searchType = 21;
        setSearchFlag(true);
        super.onCreate(bundle);
    }

    @Override
    public String getSearchKey() {
        // Each pending id is followed by a comma, so ["a", "b"] gives "a,b,"; with no fragment, a
        // null list or no ids, the base class key is used instead.
        StringBuilder keywordBuilder = new StringBuilder();
        if(searchFragment!=null){
            List<String> pendingIds = searchFragment.getPendingIds();
            if(pendingIds!=null){
                for (String pendingId:pendingIds){
                    keywordBuilder.append(pendingId).append(",");
                }
            }
        }

        String keyword = keywordBuilder.toString();
        if (StringUtils3.isEmpty(keyword)){
            return super.getSearchKey();
        }else {
            return keyword;
        }
    }

    @Override
    public void onSearch(String keyword) {
        super.onSearch(keyword);
        //测试编辑器
        if ("editorTest".equals(keyword)) {
            LocalScriptDebugger.getInstance().checkLocation(ShareDynamicSearchActivity.this);
        }
    }
}
