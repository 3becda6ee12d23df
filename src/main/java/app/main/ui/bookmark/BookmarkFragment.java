/*
 * Lists the bookmark strings from BookmarkHelper in a plain list view, reloading on every onResume
 * and after each removal. A tap passes the tapped string to WebViewerLauncher with an empty first
 * argument; a long press removes that bookmark and reloads the list.
 */
package app.main.ui.bookmark;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import app.bookmark.BookmarkHelper;
import e.g.u.f2.location.WebViewerLauncher;

/**
 * The user's bookmarked resource pages (BookmarkHelper): a tap opens the page, a long press
 * removes the bookmark.
 */
public class BookmarkFragment extends Fragment {

    private ArrayAdapter<String> adapter;
    private BookmarkHelper bookmarks;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        bookmarks = new BookmarkHelper(inflater.getContext());
        ListView listView = new ListView(inflater.getContext());
        // A mutable ArrayList, which the adapter's clear and addAll change in place.
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                WebViewerLauncher.openFromFragment(BookmarkFragment.this, "", adapter.getItem(position));
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                bookmarks.removeBookmark(adapter.getItem(position));
                load();
                // Returning true consumes the long press, so no tap is also delivered.
                return true;
            }
        });
        return listView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here picks up bookmarks changed while another screen was in front.
        load();
    }

    /**
     * Rebuilds every row from the helper's current list rather than patching single rows.
     */
    private void load() {
        adapter.clear();
        adapter.addAll(bookmarks.getBookmarks());
        adapter.notifyDataSetChanged();
    }
}
