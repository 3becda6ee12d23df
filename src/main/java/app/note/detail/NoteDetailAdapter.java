/*
 * RecyclerView adapter that shows exactly one item: the web view passed to the constructor, used
 * directly as that item's view. getItemCount always returns 1 and getItemViewType always returns
 * TYPE_NOTE, so onCreateViewHolder always takes the web-view branch.
 */
package app.note.detail;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.note.widget.NoteDetailWebView;

public class NoteDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public NoteDetailWebView webView;
    public static final int TYPE_NOTE = 1;

    public static class NoteDetailViewHolder extends RecyclerView.ViewHolder {
        public NoteDetailViewHolder(View itemView) {
            super(itemView);
        }
    }

    public NoteDetailAdapter(NoteDetailWebView webView) {
        this.webView = webView;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_NOTE) {
            // The same view instance is handed over each time, so it must have no parent when a
            // holder is created.
            return new NoteDetailViewHolder(webView);
        }
        return null;
    }

    /**
     * Binding does nothing; this adapter never changes the web view's content.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_NOTE;
    }
}
