/*
 * Lists the shelf books in a grid and reloads them from the ShelfDao on every resume. Books added
 * or removed on other screens therefore appear on return. Taps open the reader through
 * ActivityUtils, and long presses show a two-item dialog whose index picks reading or Wi-Fi
 * sending. The import and Wi-Fi send screens are started only by class name, through the
 * constants.
 */
package com.elnoren.bookshelf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.document.Book;
import com.elnoren.mobile.R;

import java.util.ArrayList;
import java.util.List;

import app.dao.ShelfDaoImpl;
import app.reader.net.ActivityUtils;
import app.shelf.ShelfDao;
import app.util2.ImageLoader2;
import app.widget.ToastUtils2;

/**
 * The user's bookshelf: the books downloaded or imported, newest first. A book opens in the reader;
 * a long press offers reading it or sending it to a nearby device over Wi-Fi, and Import adds local
 * book files. An intent handed in "activity_data" (such as a reader) is started over the shelf.
 */
public class BookShelf extends AppCompatActivity {

    /**
     * Used with setClassName, so these strings must match the activities' fully qualified names as
     * declared in the manifest.
     */
    public static final String IMPORT_ACTIVITY = "com.elnoren.bookshelf.imports.ImportLocalBooksActivity";
    public static final String WIFI_SEND_ACTIVITY = "app.wifi.WifiSendActivity";

    private ShelfDao shelfDao;
    private final List<Book> books = new ArrayList<>();
    private BookAdapter adapter;
    private TextView emptyView;

    public static void launch(Context context) {
        Intent intent = new Intent(context, BookShelf.class);
        // A context that is not an activity has no task to start into, so it needs
        // FLAG_ACTIVITY_NEW_TASK; from an activity the shelf joins the caller's task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bookshelf);
        shelfDao = new ShelfDaoImpl(this);
        // A missing or empty title falls back to the default shelf title string.
        String title = getIntent().getStringExtra("title");
        ((TextView) findViewById(R.id.tvShelfTitle)).setText(TextUtils.isEmpty(title) ? getString(R.string.bookshelf_title) : title);
        findViewById(R.id.btnShelfBack).setOnClickListener(v -> finish());
        findViewById(R.id.btnShelfImport).setOnClickListener(v -> startActivity(new Intent().setClassName(this, IMPORT_ACTIVITY)));
        emptyView = findViewById(R.id.tvShelfEmpty);
        GridView gridView = findViewById(R.id.gvShelfBooks);
        adapter = new BookAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener((parent, view, position, id) -> openBook(books.get(position)));
        gridView.setOnItemLongClickListener((parent, view, position, id) -> {
            showBookActions(books.get(position));
            return true;
        });
        // The forwarded intent starts right after the shelf is created, so the shelf sits under
        // that screen in the back stack and shows when it closes; disable_anim drops the
        // transition so the shelf is not seen passing by.
        Intent next = getIntent().getParcelableExtra("activity_data");
        if (next != null) {
            startActivity(next);
            if (getIntent().getBooleanExtra("disable_anim", false)) {
                overridePendingTransition(0, 0);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on each resume rather than once in onCreate, so the grid reflects changes made
        // while another screen was on top.
        loadBooks();
    }

    private void loadBooks() {
        // Cleared first so a reload replaces the list; a null from the DAO leaves the shelf empty
        // and shows the empty view.
        books.clear();
        List<Book> shelfBooks = shelfDao.getAllshelfbooks();
        if (shelfBooks != null) {
            books.addAll(shelfBooks);
        }
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(books.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void openBook(Book book) {
        Intent intent = ActivityUtils.createReaderIntent(false, this, book);
        // createReaderIntent can return null for a book it cannot open, and then a toast is shown
        // instead.
        if (intent == null) {
            ToastUtils2.showToast(this, R.string.bookshelf_cannot_open);
            return;
        }
        startActivity(intent);
    }

    private void showBookActions(Book book) {
        String[] actions = {getString(R.string.bookshelf_read), getString(R.string.bookshelf_send_wifi)};
        new AlertDialog.Builder(this)
                .setTitle(book.getTitleWithoutExt())
                .setItems(actions, (dialog, which) -> {
                    // which is the index into actions: 0 reads the book, 1 sends it over Wi-Fi
                    // with the book passed as the "book" extra.
                    if (which == 0) {
                        openBook(book);
                    } else {
                        Intent intent = new Intent().setClassName(this, WIFI_SEND_ACTIVITY);
                        intent.putExtra("book", book);
                        startActivity(intent);
                    }
                })
                .show();
    }

    private class BookAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return books.size();
        }

        @Override
        public Book getItem(int position) {
            return books.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled convertView keeps its inflated layout; the title and cover are set again
            // on every call so a reused cell shows no stale book.
            if (convertView == null) {
                convertView = LayoutInflater.from(BookShelf.this).inflate(R.layout.bookshelf_item, parent, false);
            }
            Book book = getItem(position);
            ((TextView) convertView.findViewById(R.id.tvShelfBookTitle)).setText(book.getTitleWithoutExt());
            ImageView cover = convertView.findViewById(R.id.ivShelfCover);
            // A book without a cover URL gets the placeholder directly; otherwise the same
            // placeholder is handed to the loader.
            if (!TextUtils.isEmpty(book.cover)) {
                ImageLoader2.loadImage(BookShelf.this, book.cover, cover, R.drawable.bookshelf_cover);
            } else {
                cover.setImageResource(R.drawable.bookshelf_cover);
            }
            return convertView;
        }
    }
}
