/*
 * Binds downloadable chapters to list rows showing the category, course and chapter names,
 * downloaded versus total size in megabytes, and a progress bar. Touching a row's download button
 * toggles the chapter's start-download flag and swaps its icon. It then either starts
 * RkDownloadService with that chapter or posts a StartDownloadEvent carrying the chapter tag. The
 * adapter-wide pressed flag is true from touch down until release or cancel, and callers read it
 * through isPressed.
 */
package app.valsazo.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.valsazo.RkChapterEntity;
import com.elnoren.mobile.valsazo.RkDownloadService;
import com.elnoren.study.account.AccountManager;

import app.log.Logger;
import app.widget.ToastUtils2;
import app.valsazo.ui.event.StartDownloadEvent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageStore extends RecyclerView.Adapter<MessageStore.DownloadViewHolder> {

    /**
     * Formats with one decimal place and at least one integer digit, shared by all rows; for
     * example 1.5 MB shows as 1.5 and 0.04 MB as 0.0.
     */
    public final DecimalFormat sizeFormat = new DecimalFormat("#0.0");

    public Context context;

    public List<RkChapterEntity> chapters;

    /**
     * Set on ACTION_DOWN and cleared on ACTION_UP or ACTION_CANCEL of any row's button; one flag
     * covers every row.
     */
    public boolean pressed;


    public MessageStore(Context context, List<RkChapterEntity> chapters) {
        this.context = context;
        this.chapters = chapters;
    }

    @NonNull
    @Override
    public DownloadViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rk_download_manager, null);
        return new DownloadViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final DownloadViewHolder holder, int position) {
        final RkChapterEntity chapter = this.chapters.get(position);
        String className = "";
        try {
            // classify holds a JSON object whose cname field is the category label. If parsing
            // fails, the error is logged and the type view keeps whatever text it already had.
            JSONObject json = new JSONObject(chapter.getClassify());
            className = json.getString("cname");
            holder.getTypeView().setText(className);
        } catch (JSONException e) {
            Logger.error("", Log.getStackTraceString(e));
        }
        holder.getNameView().setText(chapter.getCourseName());
        holder.getChapterView().setText(chapter.getChapterName());
        // Sizes are stored in bytes, and dividing twice by 1024 gives megabytes, so 3,145,728
        // bytes shows as 3.0.
        double currentSize = chapter.getCurrentSize() / 1024.0 / 1024.0;
        String currentSpace = sizeFormat.format(currentSize) + "";
        double totalSize = chapter.getTotalSize() / 1024.0 / 1024.0;
        String totalSpace = sizeFormat.format(totalSize) + "";
        SpannableStringBuilder spannableText =new SpannableStringBuilder(currentSpace + "/" + totalSpace);
        // Colours only the downloaded part before the slash, for example the "3.0" in "3.0/12.5".
        spannableText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_cc_publisher)), 0, currentSpace.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        holder.getSpaceView().setText(spannableText);
        // The bar works in bytes cast to int, so progress and max share one unit; this holds for
        // sizes up to Integer.MAX_VALUE bytes.
        holder.getProgressBar().setMax((int) chapter.getTotalSize());
        holder.getProgressBar().setProgress((int) chapter.getCurrentSize());

        // A start-download value of 1 means the download is running; any other value shows the
        // idle icon.
        if (chapter.isStartDownload() == 1) {
            setStatusIcon(holder, R.drawable.rk_downloading);
        } else {
            setStatusIcon(holder, R.drawable.rk_download);
        }

        holder.getDownloadButton().setEnabled(chapter.isEnable());

        // Returning true consumes every touch event, so the button's own click handling never
        // runs. The action fires on ACTION_UP, even when the finger lifts outside the button. The
        // touch listener is only called while the button is enabled, so a disabled chapter cannot
        // be toggled.
        holder.getDownloadButton().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            pressed = true;
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            pressed = false;
                            break;
                        case MotionEvent.ACTION_UP: {
                            // Flips the flag first so the checks below see the new state: 0
                            // becomes 1 and starts the download, and 1 becomes 0 and posts the
                            // event with the chapter tag.
                            chapter.setStartDownload(chapter.isStartDownload() == 1 ? 0 : 1);
                            if (chapter.isStartDownload() == 1) {
                                setStatusIcon(holder, R.drawable.rk_downloading);
                            } else {
                                setStatusIcon(holder, R.drawable.rk_download);
                            }
                            if (chapter.isStartDownload() == 1) {
                                startDownload(chapter);
                            } else {
                                EventBus.getDefault().post(new StartDownloadEvent(chapter.getTag()));
                            }
                            pressed = false;
                            break;
                        } default: break;
                    }
                    return true;
                }
            }
        );
    }

    @Override
    public int getItemCount() {
        return null == this.chapters ? 0 : this.chapters.size();
    }

    /**
     * setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are first
     * set from the drawable's minimum size. The icon goes on the left.
     */
    private void setStatusIcon(DownloadViewHolder holder, int resId) {
        Drawable drawable = context.getResources().getDrawable(resId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        holder.getDownloadButton().setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * Builds the intent that RkDownloadService reads. It holds the chapter time stamp, the course
     * row, a one-chapter list, and two maps keyed by the chapter tag that hold the download URL
     * and the sub-room id. When there is no download URL, it only shows a toast.
     */
    private void startDownload(RkChapterEntity chapter) {
        if (TextUtils.isEmpty(chapter.getDownloadUrl())) {
            ToastUtils2.showToast(context, R.string.cc_no_download_url);
            return;
        }

        Intent intent = new Intent(context, RkDownloadService.class);
        intent.putExtra("time_stamp", chapter.getTimeStamp());
        String sql = "puid=" + AccountManager.getInstance().getCurrentAccount().getPuid() + " and id=" + chapter.getCourseId();
        // Takes the first course row for the current account and course id; an empty result throws
        // IndexOutOfBoundsException.
        Parcelable courseInfoEntity = (Parcelable) RichTextListener.getInstance(context).query(sql).get(0);
        intent.putExtra("course_info", courseInfoEntity);

        List<RkChapterEntity> chapterInfo = new ArrayList<>(1);
        chapterInfo.add(chapter);
        // These casts hold because the list and the maps are created as ArrayList and HashMap, the
        // concrete types the intent extra methods accept.
        intent.putParcelableArrayListExtra("chapter_info", (ArrayList<? extends Parcelable>) chapterInfo);

        Map<String, String> infoMap = new HashMap<>(1);
        infoMap.put(chapter.getTag(), chapter.getDownloadUrl());
        intent.putExtra("download_info", (HashMap<String, String>) infoMap);
        intent.putExtra("share_info", chapter.getShare());

        Map<String, String> passwdMap = new HashMap<>(1);
        passwdMap.put(chapter.getTag(), chapter.getSubRoomId());
        intent.putExtra("password_info", (HashMap<String, String>) passwdMap);
        context.startService(intent);
    }

    public boolean isPressed() {
        return pressed;
    }

    public static class DownloadViewHolder extends RecyclerView.ViewHolder {

        public TextView typeView;
        public TextView nameView;
        public TextView chapterView;
        public TextView spaceView;
        public SeekBar progressBar;
        public TextView downloadButton;

        public DownloadViewHolder(View itemView) {
            super(itemView);
            typeView = itemView.findViewById(R.id.course_type);
            nameView = itemView.findViewById(R.id.course_name);
            chapterView = itemView.findViewById(R.id.chapter_name);
            spaceView = itemView.findViewById(R.id.has_download_space);
            progressBar = itemView.findViewById(R.id.download_progress);
            downloadButton = itemView.findViewById(R.id.download_btn);
        }

        public TextView getTypeView() {
            return typeView;
        }

        public TextView getNameView() {
            return nameView;
        }

        public TextView getChapterView() {
            return chapterView;
        }

        public TextView getSpaceView() {
            return spaceView;
        }

        public SeekBar getProgressBar() {
            return progressBar;
        }

        public TextView getDownloadButton() {
            return downloadButton;
        }
    }

}
