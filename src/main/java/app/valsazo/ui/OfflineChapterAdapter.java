/*
 * Binds offline chapters to list rows showing the chapter index, name, total size in megabytes and
 * teacher name. The teacher comes from a JSON string on the chapter and is read from its
 * teacherName field.
 */
package app.valsazo.ui;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.valsazo.RkChapterEntity;

import app.log.Logger;

import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OfflineChapterAdapter extends RecyclerView.Adapter<OfflineChapterAdapter.ChapterViewHolder> {

    public List<RkChapterEntity> chapters;

    /**
     * Keeps the given list directly; a null list shows no rows.
     */
    public OfflineChapterAdapter(List<RkChapterEntity> chapters) {
        this.chapters = chapters;
    }

    @NonNull
    @Override
    public ChapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rk_offline_download_chapter, null);
        return new ChapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ChapterViewHolder holder, int position) {
        RkChapterEntity chapter = this.chapters.get(position);
        holder.getIndexView().setText(String.valueOf(chapter.getChapterIndex()));
        holder.getTitleView().setText(chapter.getChapterName());
        holder.getSizeView().setText(formatSize(chapter) + "");
        String teacherInfo = chapter.getTeacher();
        // If the teacher JSON does not parse or lacks teacherName, the error is logged and the
        // teacher view keeps the text it had before this bind.
        try {
            JSONObject jsonObject = new JSONObject(teacherInfo);
            String teacher = jsonObject.getString("teacherName");
            holder.getTeacherView().setText(teacher);
        } catch (JSONException e) {
            Logger.error("", Log.getStackTraceString(e));
        }
    }

    @Override
    public int getItemCount() {
        return null == chapters ? 0 : chapters.size();
    }

    /**
     * Converts bytes to megabytes with one decimal, so 1,572,864 bytes gives 1.5. A new formatter
     * is created on each call.
     */
    private String formatSize(RkChapterEntity chapter) {
        double totalSize = chapter.getTotalSize();
        DecimalFormat decimalFormat = new DecimalFormat("#0.0");
        return decimalFormat.format(totalSize / 1024 / 1024);
    }

    /**
     * Caches the four text views of a row so binding does not search the layout again.
     */
    public static class ChapterViewHolder extends RecyclerView.ViewHolder {

        public TextView indexView;
        public TextView titleView;
        public TextView teacherView;
        public TextView sizeView;

        public ChapterViewHolder(View itemView) {
            super(itemView);
            this.indexView = itemView.findViewById(R.id.chapter_index);
            this.titleView = itemView.findViewById(R.id.chapter_title);
            this.teacherView = itemView.findViewById(R.id.teacher_name);
            this.sizeView = itemView.findViewById(R.id.size);
        }

        public TextView getIndexView() {
            return indexView;
        }

        public TextView getTitleView() {
            return titleView;
        }

        public TextView getSizeView() {
            return sizeView;
        }

        public TextView getTeacherView() {
            return teacherView;
        }
    }

}
