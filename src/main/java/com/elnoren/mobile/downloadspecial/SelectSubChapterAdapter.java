/*
 * Shows the given chapter list as rows of bare check boxes and keeps no selection of its own. The
 * OnSelectListener answers whether a chapter is checked, both when a row is bound and when it is
 * tapped, and also receives the add or remove. The list is held as passed, not copied, so the
 * caller must notify the adapter after changing it.
 */
package com.elnoren.mobile.downloadspecial;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.elnoren.mobile.downloadspecial.bean.SubjectChapterItem;

import java.util.List;

import app.course.list.ResourceAdapter2;

/**
 * The chapters of a special to pick from: one check box per chapter, indented by its depth. A
 * tap adds or removes the chapter through the select listener, which also says what is checked.
 * Mode 0 shows the topics as a tree (indented by depth), mode 1 the original chapters as a flat list.
 */
public class SelectSubChapterAdapter extends RecyclerView.Adapter<SelectSubChapterAdapter.ChapterHolder> {

    public interface OnSelectListener {
        void onAdd(SubjectChapterItem chapter);

        void onRemove(SubjectChapterItem chapter);

        boolean isChecked(SubjectChapterItem chapter);
    }

    private final Context context;
    private final List<SubjectChapterItem> chapters;
    private OnSelectListener listener;
    /**
     * The default 0, like any value other than 1, indents rows by each chapter's layer; 1 gives
     * every row the one-level indent.
     */
    private int mode;

    public SelectSubChapterAdapter(Context context, List<SubjectChapterItem> chapters) {
        this.context = context;
        this.chapters = chapters;
    }

    public void setMode(int mode) {
        this.mode = mode;
        // Every row is rebound, so the new indent applies at once.
        notifyDataSetChanged();
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ChapterHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        CheckBox box = new CheckBox(context);
        box.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ChapterHolder(box);
    }

    @Override
    public void onBindViewHolder(@NonNull ChapterHolder holder, int position) {
        final SubjectChapterItem chapter = chapters.get(position);
        float density = context.getResources().getDisplayMetrics().density;
        // Layers below 1 are raised to 1. With density 2, a layer-3 chapter gets 16 × 2 × 3 = 96
        // px of left padding and 20 px above and below; in mode 1 every row gets 32 px.
        int depth = mode == 1 ? 1 : Math.max(1, chapter.getLayer());
        holder.box.setPadding((int) (16 * density * depth), (int) (10 * density), 0, (int) (10 * density));
        holder.box.setText(ResourceAdapter2.nameOf(chapter.getResource()));
        // Clears any checked-change listener before setChecked, so setting a recycled box's state
        // raises no callback.
        holder.box.setOnCheckedChangeListener(null);
        // With no listener set, every box is bound unchecked.
        holder.box.setChecked(listener != null && listener.isChecked(chapter));
        holder.box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                // The listener's answer, not the box's new state, decides between add and remove.
                if (listener.isChecked(chapter)) {
                    listener.onRemove(chapter);
                } else {
                    listener.onAdd(chapter);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return chapters.size();
    }

    static class ChapterHolder extends RecyclerView.ViewHolder {
        final CheckBox box;

        ChapterHolder(CheckBox box) {
            super(box);
            this.box = box;
        }
    }
}
