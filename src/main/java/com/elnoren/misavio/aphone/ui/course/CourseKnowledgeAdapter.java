/*
 * Binds a two-level course outline to a RecyclerView and manages video caching for each row. Items
 * with layer 1 become header rows; every other item becomes a sub-row that can show download,
 * progress or remove controls. A download tap asks for storage permission and, if needed, for
 * consent to use mobile data. It then fetches each attachment's video URL on a background thread
 * and queues a DownloadTask on a single-thread executor, whose DownloadCallback writes progress
 * into the static downloadProgress map and updates the row. Bytes go to a temp file, which is
 * renamed into the video cache on completion, and the cache files found on disk decide what each
 * row shows.
 */
package com.elnoren.misavio.aphone.ui.course;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.bookshelf.view.RoundProgressBar;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.misavio.common.model.Attachment;
import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Knowledge;
import com.elnoren.misavio.common.model.KnowledgeShowStatus;
import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import app.misavio.settings.ApiUrls;
import app.log.Logger;
import app.util2.CommonUtils2;
import app.widget.ToastUtils2;
import app.misavio.AppConstants;
import app.storage.CacheDirs;
import app.download.cache.CacheMonitor;
import app.download.dao.ProgressDao;
import common.core.download.task.DownloadEntry;
import app.util2.SharedPrefs;
import app.net.http2.DisplayUtils;
import app.base.popup.PopupManager;
import app.net.http2.HttpHelper;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Adapter for the outline. setClazz must be called before the first bind, because both bind
 * methods read clazz.course.bulletformat and sub-rows also read clazz.state and clazz.isfiled.
 */
public class CourseKnowledgeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static int downloadRequestCode = 22112;
    public static int downloadPermissionCode = 22113;
    /**
     * Maps an attachment objectid to its queued or running task. It is static, so every adapter
     * instance shares it and later instances can see tasks started by earlier ones. It is a
     * ConcurrentHashMap because download threads and the UI thread both change it.
     */
    public static Map<String, DownloadTask> downloadTasks;//任务列表
    /**
     * Maps a knowledge id to an inner map of attachment objectid to byte counts stored under
     * "exist" and "total". Example: {k1: {a: {exist: 40, total: 100}}}. While a knowledge id has
     * an entry, bindSubView shows that row as downloading. Entries are removed on completion,
     * clearing, deletion or lack of space, and the whole map is cleared when the network is lost.
     */
    public static Map<String, Map<String, Map<String, Integer>>> downloadProgress;//进度保存
    public List<Knowledge> knowledges;
    public Clazz clazz;
    /**
     * Recomputed by updateSelection on every sub-row bind; -1 and "" mean that no sub-item is
     * selected.
     */
    public int selectedPosition = -1;
    public String selectedKnowledgeId = "";
    public KnowledgeStatusListener selectListener;
    public ChapterActionListener actionListener;
    public boolean editMode;
    public Context context;
    /**
     * Set to true once the user agrees to download over mobile data, and never reset by this
     * class. After that neither confirmDownload nor onProgress asks again for this adapter
     * instance.
     */
    public boolean mobileDownloadAllowed = false;
    public final SparseBooleanArray expandedStates = new SparseBooleanArray();
    public ProgressDao downloadManager;
    /**
     * DownloadTask extends Thread but is only ever passed to this executor, never started itself.
     * Its run() therefore executes here, and attachments download one at a time in the order they
     * were queued.
     */
    public ExecutorService downloadExecutor = Executors.newSingleThreadExecutor();

    /**
     * Creates the static maps only if they are still null, so a new adapter reuses the maps of an
     * earlier one and sees downloads that are still in progress.
     */
    public CourseKnowledgeAdapter(Context context, List<Knowledge> knowledges) {
        this.knowledges = knowledges;
        this.context = context;
        if (downloadTasks == null) {
            downloadTasks = new ConcurrentHashMap<>();
        }
        // This progress store is passed to each RangeDownloader. Deleting a record by objectid is
        // how the cancel and remove paths discard saved progress.
        this.downloadManager = ProgressDao.getInstance(context);
        if (downloadProgress == null) {
            downloadProgress = new ConcurrentHashMap<>();
        }
    }

    @Override
    public int getItemCount() {
        return knowledges.size();
    }

    /**
     * Only layer 1 maps to a header row; layer 0, 2 or any other value is treated as a sub-row.
     */
    @Override
    public int getItemViewType(int position) {
        Knowledge knowledge = (Knowledge) getItem(position);
        if (knowledge.layer == 1) {
            return ItemType.KNOWLEDGE_NODE.ordinal();// 大节
        } else {
            return ItemType.KNOWLEDGE_SUB.ordinal(); // 小节
        }
    }

    /**
     * The dispatch goes by the holder's class, which onCreateViewHolder chose from the same
     * ordinal returned by getItemViewType.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Knowledge knowledge = (Knowledge) getItem(position);
        if (holder instanceof NodeViewHolder) {
            // 大节
            bindNodeView((NodeViewHolder) holder, knowledge, position);
        } else {
            // 小节
            bindSubView((ChapterViewHolder) holder, knowledge, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ItemType.KNOWLEDGE_NODE.ordinal()) {
            View nodeView = LayoutInflater.from(context).inflate(R.layout.item_course_knowledge_node, parent,
                    false);
            return new NodeViewHolder(nodeView);
        } else {
            View subView = LayoutInflater.from(context).inflate(R.layout.item_course_knowledge_sub, parent,
                    false);
            return new ChapterViewHolder(subView);
        }
    }

    /**
     * Asks for consent only when Wi-Fi is off and no consent has been given yet. Example: on
     * mobile data the first tap shows the dialog and a confirm starts the downloads; a later tap
     * starts them straight away. Cancel dismisses the dialog and starts nothing.
     */
    private void confirmDownload(Knowledge knowledge, ChapterViewHolder holder) {
        if (!CommonUtils2.isWifiConnected(context) && !mobileDownloadAllowed) {
            CustomerDialog customerDialog = new CustomerDialog(context);
            customerDialog.withMessage(context.getResources().getString(R.string.comment_no_wifi_message_without_size)).withPositiveButton(R.string.dialog_down_course_chapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mobileDownloadAllowed = true;
                    startDownloads(knowledge, holder);
                }
            }).withNegativeButton(com.fanzhou.R.string.dialog_cancel_button, null);
            customerDialog.show();
        } else {
            startDownloads(knowledge, holder);
        }
    }

    /**
     * Runs when the progress indicator is tapped, and stops and discards every attachment of the
     * chapter. cancel() stops a downloader that is already running; setPaused(true) makes a task
     * still waiting in the executor skip its work when run() begins. After that the task entry,
     * the stored progress, the cache and temp files and the chapter's progress entry are removed,
     * and the row goes back to the download button.
     */
    private void clearDownloads(Knowledge knowledge, ChapterViewHolder holder) {
        for (Attachment attachment : getAttachments(knowledge)) {
            DownloadTask downloadTask = downloadTasks.get(attachment.objectid);
            if (downloadTask != null) {
                downloadTask.cancel();
                downloadTask.setPaused(true);
            }
            downloadTasks.remove(attachment.objectid);
            downloadManager.delete(attachment.objectid);
            File cacheFile = new File(CacheDirs.videoCachePath + File.separator + attachment.objectid + ".mp4");
            File tempFile = new File(AppConstants.baseDir.getAbsolutePath() + "/temp" + File.separator + attachment.objectid + ".mp4");
            if (cacheFile.exists()) cacheFile.delete();
            if (tempFile.exists()) tempFile.delete();
        }
        downloadProgress.remove(knowledge.id);
        holder.tvChapterDownload.setVisibility(View.VISIBLE);
        holder.tvChapterRemove.setVisibility(View.GONE);
        holder.chapterStatus.setVisibility(View.GONE);
    }

    /**
     * Replaces any existing progress entry for the chapter with a fresh map that holds one empty
     * inner map per attachment; readers fill empty inner maps with zeros. URL lookups run in
     * parallel on the AsyncTask pool, but the downloads they start are serialized by
     * downloadExecutor.
     */
    private void startDownloads(final Knowledge knowledge, final ChapterViewHolder holder) {
        Map<String, Map<String, Integer>> progressMap = new ConcurrentHashMap<>();
        downloadProgress.put(knowledge.id, progressMap);
        for (final Attachment attachment : getAttachments(knowledge)) {
            progressMap.put(attachment.objectid, new ConcurrentHashMap<String, Integer>());
            // 开始下载视频
            new AsyncTask<String, Void, String>() {
                // The single argument is the attachment objectid passed to executeOnExecutor,
                // which is appended to the status URL. Any exception, or a null response, gives
                // null.
                @Override
                protected String doInBackground(String... videoId) {
                    try {
                        String statusUlr = ApiUrls.ananasStatusUrl() + videoId[0];
                        String urlInfo = HttpHelper.fetchTextSafeWithRedirects(statusUlr);
                        if (urlInfo != null) {
                            // optString returns an empty string, not null, when the key is
                            // missing, so an empty URL is treated as a failure below.
                            return new JSONObject(urlInfo).optString("http");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(String s) {
                    // If the context has been destroyed by the time the lookup finishes, the
                    // result is dropped and no UI is touched.
                    if (ImageLoader2.isDestroyed(context)) {
                        return;
                    }
                    // A null or empty URL only shows a toast; no task is created for that
                    // attachment.
                    if (!StringUtils3.isEmpty(s)) {
                        startDownloadTask(s, attachment, holder, knowledge);
                    } else {
                        ToastUtils2.showMessage(context, "获取视频下载地址失败！");
                    }
                    super.onPostExecute(s);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, attachment.objectid);
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setActionListener(ChapterActionListener listener) {
        this.actionListener = listener;
    }

    public void setSelectListener(KnowledgeStatusListener listener) {
        this.selectListener = listener;
    }

    public void setClazz(Clazz clazz) {
        this.clazz = clazz;
    }

    public void setEditMode(boolean enable) {
        this.editMode = enable;
    }

    /**
     * Header rows show a divider in edit mode. The index shows the label when bulletformat is
     * empty or "Number" and is blank for "Dot"; any other value leaves the index text as it
     * already was.
     */
    private void bindNodeView(final NodeViewHolder holder, final Knowledge knowledge, final int position) {
        if (editMode) {
            holder.divider.setVisibility(View.VISIBLE);
        } else {
            holder.divider.setVisibility(View.GONE);
        }
        holder.partNode.setVisibility(View.VISIBLE);
        holder.tvPartTitle.setText(knowledge.name);
        if (StringUtils3.isEmpty(this.clazz.course.bulletformat) || StringUtils3.isEqual("Number", this.clazz.course.bulletformat)) {
            holder.tvPartIndex.setText(knowledge.label);
        } else if (StringUtils3.isEqual("Dot", this.clazz.course.bulletformat)) {
            holder.tvPartIndex.setText("");
        }
        // 章节点击事件
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks on the row and on the arrow do the same thing: call onNodeClick, then
                // redraw the arrow from whatever isExpanded() returns after the listener has run.
                // Nothing happens when no action listener is set.
                if (null != actionListener) {
                    actionListener.onNodeClick(position, knowledge);

                    // 设置展开/收拢箭头
                    if (knowledge.childList != null && (!knowledge.childList.isEmpty())) {
                        holder.ivStatus.setVisibility(View.VISIBLE);
                        if (knowledge.isExpanded()) {
                            holder.ivStatus.setImageResource(R.drawable.group_expand_arrow_up);
                        } else {
                            holder.ivStatus.setImageResource(R.drawable.group_unexpand_arrow_down);
                        }
                    } else {
                        holder.ivStatus.setVisibility(View.GONE);
                    }
                }
            }
        });
        holder.ivStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != actionListener) {
                    actionListener.onNodeClick(position, knowledge);

                    // 设置展开/收拢箭头
                    if (knowledge.childList != null && (!knowledge.childList.isEmpty())) {
                        holder.ivStatus.setVisibility(View.VISIBLE);
                        if (knowledge.isExpanded()) {
                            holder.ivStatus.setImageResource(R.drawable.group_expand_arrow_up);
                        } else {
                            holder.ivStatus.setImageResource(R.drawable.group_unexpand_arrow_down);
                        }
                    } else {
                        holder.ivStatus.setVisibility(View.GONE);
                    }
                }
            }
        });
        // 设置展开/收拢箭头
        if (knowledge.childList != null && (!knowledge.childList.isEmpty())) {
            // At bind time the arrow follows the current expansion state. It is shown only when
            // the header has at least one child and hidden when childList is null or empty.
            holder.ivStatus.setVisibility(View.VISIBLE);
            if (knowledge.isExpanded()) {
                holder.ivStatus.setImageResource(R.drawable.group_expand_arrow_up);
            } else {
                holder.ivStatus.setImageResource(R.drawable.group_unexpand_arrow_down);
            }
        } else {
            holder.ivStatus.setVisibility(View.GONE);
        }
    }

    /**
     * Holders are recycled, so every widget this method touches is set on each bind rather than
     * left from an earlier row.
     */
    private void bindSubView(final ChapterViewHolder holder, final Knowledge knowledge, final int position) {
        if (editMode) {
            holder.divider.setVisibility(View.VISIBLE);
        } else {
            holder.divider.setVisibility(View.GONE);
        }
        // A click saves this item as the selection for the current account before the action
        // listener is told, so the next bind can mark it.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != actionListener) {
                    updateSelection(knowledge, true);
                    actionListener.onChapterClick(position, knowledge);
                }
            }
        });
        // Reserves 50dp of right padding on the title, converted to pixels for the current
        // display.
        holder.tvTitle.setPadding(0, 0, DisplayUtils.dp2px(context, 50), 0);
        holder.tvTitle.setText(knowledge.name);
        holder.tvIcon.setText("");
        holder.tvIcon.setVisibility(View.VISIBLE);
        holder.jobProgress.setVisibility(View.GONE);

        // The same bulletformat rule as for header rows, except that "Dot" also hides the index
        // view.
        if (StringUtils3.isEmpty(this.clazz.course.bulletformat) || StringUtils3.isEqual("Number", this.clazz.course.bulletformat)) {
            holder.tvSubIndex.setVisibility(View.VISIBLE);
            holder.tvSubIndex.setText(knowledge.label);
        } else if (StringUtils3.isEqual("Dot", this.clazz.course.bulletformat)) {
            holder.tvSubIndex.setVisibility(View.GONE);
            holder.tvSubIndex.setText("");
        }
        // Recomputes the selection from the saved id on every bind. The current-item marker
        // becomes INVISIBLE rather than GONE so the row layout keeps its space, and the check view
        // is hidden in both branches.
        updateSelection(knowledge, false);
        if (StringUtils3.isEqual(selectedKnowledgeId, knowledge.id)) {
            // 当前选择的
            holder.vCurItem.setVisibility(View.VISIBLE);
            holder.tvChapterCheck.setVisibility(View.GONE);
        } else {
            holder.vCurItem.setVisibility(View.INVISIBLE);
            holder.tvChapterCheck.setVisibility(View.GONE);
        }

        holder.tvChapterCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != selectListener) {
                    selectListener.onCheckClick(knowledge);
                }
            }
        });
        // A sub-row with no attachments shows no download controls at all.
        if (getAttachments(knowledge).size() == 0) {
            holder.tvChapterDownload.setVisibility(View.GONE);
            holder.tvChapterRemove.setVisibility(View.GONE);
            holder.chapterStatus.setVisibility(View.GONE);
        } else {
            // The download button is hidden when the item's status is "close"; the other checks
            // below can still show the progress or remove controls.
            if (!StringUtils3.isEqual("close", knowledge.status)) {
                holder.tvChapterDownload.setVisibility(View.VISIBLE);
            } else {
                holder.tvChapterDownload.setVisibility(View.GONE);
            }
            holder.tvChapterRemove.setVisibility(View.GONE);
            holder.chapterStatus.setVisibility(View.GONE);
            // The checks below are applied in order and later ones override earlier ones: an
            // active progress entry, then any temp file, shows progress; all attachments cached
            // shows the remove button with the total size. Example: two attachments whose cache
            // files exist give cached == 2, so the remove button is shown.
            int cached = 0;
            int tempCount = 0;
            long size = 0;
            for (Attachment attachment : getAttachments(knowledge)) {
                // Points the callback of a running task at this holder and context, so progress
                // and completion updates reach the row that now shows this chapter after
                // recycling.
                DownloadTask downloadTask = downloadTasks.get(attachment.objectid);
                if (downloadTask != null) {
                    DownloadCallback downloadEntry = (DownloadCallback) downloadTask.getCallback();
                    downloadEntry.setHolder(holder);
                    downloadEntry.setContext(context);
                    downloadEntry.setItemView(holder.rootView);
                }
                File cacheFile = new File(CacheDirs.videoCachePath + File.separator + attachment.objectid + ".mp4");
                File tempFile = new File(AppConstants.baseDir.getAbsolutePath() + "/temp" + File.separator + attachment.objectid + ".mp4");
                if (cacheFile.exists()) {
                    cached++;
                    size += cacheFile.length();
                }
                if (tempFile.exists()) {
                    tempCount++;
                }
            }
            // The percent is summed bytes over summed totals for all of the chapter's attachments.
            // Example: 30 of 100 and 0 of 0 give 30/100, so 30. When every total is 0, the float
            // division yields NaN, and casting NaN to int gives 0.
            Map<String, Map<String, Integer>> task = downloadProgress.get(knowledge.id);
            if (task != null) {
                holder.tvChapterDownload.setVisibility(View.GONE);
                holder.tvChapterRemove.setVisibility(View.GONE);
                holder.chapterStatus.setVisibility(View.VISIBLE);
                int exist = 0;
                int total = 0;
                for (Map<String, Integer> entry : task.values()) {
                    if (entry.size() == 0) {
                        entry.put("exist", 0);
                        entry.put("total", 0);
                    }
                    exist += entry.get("exist");
                    total += entry.get("total");
                }
                float rate = (float) exist / (float) total;
                holder.chapterProgress.setProgress((int) (rate * 100));
            }
            // A leftover temp file also counts as downloading, even when there is no progress
            // entry.
            if (tempCount > 0) {
                holder.tvChapterDownload.setVisibility(View.GONE);
                holder.tvChapterRemove.setVisibility(View.GONE);
                holder.chapterStatus.setVisibility(View.VISIBLE);
            }
            // A count equal to the number of attachments means every video is cached; formatSize
            // turns the summed byte length into the text of the remove button.
            if (cached == getAttachments(knowledge).size()) {
                holder.tvChapterRemove.setVisibility(View.VISIBLE);
                holder.tvChapterDownload.setVisibility(View.GONE);
                holder.chapterStatus.setVisibility(View.GONE);
                String sizeString = formatSize(size);
                holder.tvChapterRemove.setText(sizeString);
            }
        }
        // Sets the status icon and title colour from the show status. CAN_NOT_LOOK also hides
        // every download control, overriding the choices made above.
        if (knowledge.getShowStatus() == KnowledgeShowStatus.LOCK) {
            holder.tvIcon.setBackgroundResource(R.drawable.locknode);
            holder.tvTitle.setTextColor(context.getResources().getColor(com.fanzhou.R.color.normal_title_color));
        } else if (knowledge.getShowStatus() == KnowledgeShowStatus.OPEN) {
            holder.tvIcon.setBackgroundResource(R.drawable.whitenode);
            // For OPEN items, a positive unfinished-job count is shown on a yellow icon only when
            // clazz.state or clazz.isfiled equals 1; otherwise the title just takes the normal
            // colour.
            if (clazz.state == 1 || clazz.isfiled == 1) {
                if (knowledge.jobUnfinishedCount > 0) {
                    holder.tvIcon.setBackgroundResource(R.drawable.yellownode);
                    holder.tvIcon.setText("" + knowledge.jobUnfinishedCount);
                } else {
                    holder.tvTitle.setTextColor(context.getResources().getColor(com.fanzhou.R.color.normal_title_color));
                }
            } else {
                holder.tvTitle.setTextColor(context.getResources().getColor(com.fanzhou.R.color.normal_title_color));
            }
        } else if (knowledge.getShowStatus() == KnowledgeShowStatus.ALREADY_READ) {
            holder.tvIcon.setBackgroundResource(R.drawable.greennode);
            holder.tvTitle.setTextColor(context.getResources().getColor(com.fanzhou.R.color.normal_title_color));
        } else if (knowledge.getShowStatus() == KnowledgeShowStatus.JOB_NOT_OVER) {
            holder.tvIcon.setBackgroundResource(R.drawable.yellownode);
            holder.tvIcon.setText("" + knowledge.jobUnfinishedCount);
            holder.tvTitle.setTextColor(context.getResources().getColor(com.fanzhou.R.color.normal_title_color));
        } else if (knowledge.getShowStatus() == KnowledgeShowStatus.CAN_NOT_LOOK) {
            holder.tvIcon.setBackgroundResource(R.drawable.graynode);
            holder.tvTitle.setTextColor(context.getResources().getColor(com.fanzhou.R.color.divider_line));
            holder.tvChapterDownload.setVisibility(View.GONE);
            holder.tvChapterRemove.setVisibility(View.GONE);
            holder.chapterStatus.setVisibility(View.GONE);
        }
        // The download tap first needs WRITE_EXTERNAL_STORAGE; only a granted result leads on to
        // confirmDownload.
        holder.tvChapterDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The context must be a FragmentActivity, otherwise this cast throws. When
                // storage permission is denied, the app settings screen opens so the user can
                // grant it.
                new RxPermissions((android.support.v4.app.FragmentActivity) context).requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe((result) -> {
                    if (result.granted) {
                        confirmDownload(knowledge, holder);
                    } else if (result.shouldShowRequestPermissionRationale) {
                        ToastUtils2.showToast(context, com.fanzhou.R.string.public_permission_external_storage_failed);
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                        intent.setData(uri);
                        context.startActivity(intent);
                    } else {
                        ToastUtils2.showToast(context, com.fanzhou.R.string.public_permission_external_storage_failed);
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                        intent.setData(uri);
                        context.startActivity(intent);
                    }
                });
            }
        });
        // Tapping the progress indicator, after storage permission is granted, cancels and
        // discards the chapter's downloads through clearDownloads. A denial only shows a toast.
        holder.chapterStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new RxPermissions((android.support.v4.app.FragmentActivity) context).requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe((result) -> {
                    if (result.granted) {
                        clearDownloads(knowledge, holder);
                    } else if (result.shouldShowRequestPermissionRationale) {
                        ToastUtils2.showToast(context, com.fanzhou.R.string.public_permission_external_storage_failed);
                    } else {
                        ToastUtils2.showToast(context, com.fanzhou.R.string.public_permission_external_storage_failed);
                    }
                });
            }
        });
        // Tapping the size label, after storage permission is granted, opens the delete
        // confirmation; a denial only shows a toast.
        holder.tvChapterRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new RxPermissions((android.support.v4.app.FragmentActivity) context).requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe((result) -> {
                    if (result.granted) {
                        showDeleteDialog(knowledge, holder);

                    } else if (result.shouldShowRequestPermissionRationale) {
                        ToastUtils2.showToast(context, com.fanzhou.R.string.public_permission_external_storage_failed);
                    } else {
                        ToastUtils2.showToast(context, com.fanzhou.R.string.public_permission_external_storage_failed);
                    }
                });
            }
        });
    }

    /**
     * On confirm, removes for each attachment its progress record, its task entry and its cache
     * file, then drops the chapter's progress entry and shows the download button again. This path
     * neither cancels tasks nor deletes temp files. Cancel only dismisses the dialog.
     */
    private void showDeleteDialog(Knowledge knowledge, ChapterViewHolder holder) {
        CustomerDialog dialog = new CustomerDialog(context);
        dialog.withMessage("确定删除该缓存视频吗？")
                .withPositiveButton(R.string.common_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        for (Attachment attachment : getAttachments(knowledge)) {
                            downloadManager.delete(attachment.objectid);
                            downloadTasks.remove(attachment.objectid);
                            File cacheFile = new File(CacheDirs.videoCachePath + File.separator + attachment.objectid + ".mp4");
                            if (cacheFile.exists()) {
                                cacheFile.delete();
                            }
                        }
                        downloadProgress.remove(knowledge.id);
                        holder.tvChapterDownload.setVisibility(View.VISIBLE);
                        holder.tvChapterRemove.setVisibility(View.GONE);
                        holder.chapterStatus.setVisibility(View.GONE);
                    }
                })
                .withNegativeButton(com.fanzhou.R.string.dialog_cancel_button, null);
        dialog.show();
    }

    /**
     * Switches the row to progress and builds a callback bound to this holder, together with a
     * task that downloads from offset 0 into the temp path. The task is queued on the
     * single-thread executor and then registered under the attachment objectid, replacing any
     * earlier task for that id.
     */
    private void startDownloadTask(final String videoUrl, Attachment attachment, ChapterViewHolder holder, Knowledge knowledge) {
        if (downloadProgress != null) {
            holder.tvChapterDownload.setVisibility(View.GONE);
            holder.tvChapterRemove.setVisibility(View.GONE);
            holder.chapterStatus.setVisibility(View.VISIBLE);
            File tempFile = new File(AppConstants.baseDir.getAbsolutePath() + "/temp" + File.separator + attachment.objectid + ".mp4");
            File cacheFile = new File(CacheDirs.videoCachePath + File.separator + attachment.objectid + ".mp4");
            DownloadCallback entry = new DownloadCallback(context, holder, attachment, knowledge, cacheFile, tempFile);
            DownloadTask downloadTask = new DownloadTask(entry);
            downloadTask.setUrl(videoUrl);
            downloadTask.setObjectId(attachment.objectid);
            downloadTask.setTempPath(AppConstants.baseDir.getAbsolutePath() + "/temp" + File.separator + attachment.objectid + ".mp4");
            downloadTask.setStartOffset(0);
            downloadExecutor.execute(downloadTask);
            downloadTasks.put(attachment.objectid,downloadTask);
        }
    }

    /**
     * Never returns null: a null attachment list gives a new empty list, and otherwise the item's
     * own list is returned.
     */
    public List<Attachment> getAttachments(Knowledge knowledge) {
        ArrayList<Attachment> founds = knowledge.attachmentList;
        return founds == null ? new ArrayList<Attachment>() : founds;
    }

    public Object getItem(int position) {
        return knowledges.get(position);
    }

    /**
     * 更新选中位置，fromClick为true时保存当前节点id；
     * 记录的节点不可选时选中第一个可用的小节
     */
    private void updateSelection(Knowledge child, boolean fromClick) {
        // An item that cannot be viewed leaves the previous selection unchanged. The saved id is
        // read before a click stores the new one, so the result of this call is based on the id
        // that was saved earlier.
        if (child.getShowStatus() == KnowledgeShowStatus.CAN_NOT_LOOK) {
            return;
        }
        Account acc = AccountManager.getInstance().getCurrentAccount();
        String selectId = getSavedKnowledgeId(child.id, acc);
        if (fromClick) {
            SharedPrefs.putString(context, acc.getPuid() + "_knowledge_id", child.id);
        }
        selectedPosition = -1;
        selectedKnowledgeId = "";
        // The saved id wins only if it belongs to a sub-item (layer > 1) that is not LOCK. If it
        // matches an unusable item, the search stops and the fallback below runs. Example: the
        // saved id is at index 3 but locked, so the first usable sub-item, say index 1, is chosen.
        // With no usable sub-item the selection stays -1 and "".
        if (!StringUtils3.isEmpty(selectId)) {
            for (int i = 0; i < knowledges.size(); i++) {
                Knowledge item = (Knowledge) getItem(i);
                if (selectId.equals(item.id)) {
                    if (item.layer > 1 && item.getShowStatus() != KnowledgeShowStatus.LOCK) {
                        selectedPosition = i;
                        selectedKnowledgeId = selectId;
                        return;
                    }
                    break;
                }
            }
        }
        for (int i = 0; i < knowledges.size(); i++) {
            Knowledge item = (Knowledge) getItem(i);
            if (item.layer > 1 && item.getShowStatus() != KnowledgeShowStatus.LOCK) {
                selectedPosition = i;
                // The fallback records the position and id of the first usable sub-item, so
                // that row is marked current.
                selectedKnowledgeId = item.id;
                return;
            }
        }
    }

    /**
     * onNodeClick is fired by header rows and onChapterClick by sub-rows; both receive the adapter
     * position that was bound.
     */
    public interface ChapterActionListener {
        void onNodeClick(int position, Knowledge knowledge);

        void onChapterClick(int position, Knowledge knowledge);
    }

    /**
     * 点击回调
     */
    public interface KnowledgeStatusListener {
        void onCheckClick(Knowledge knowledge);
    }

    /**
     * Reads the id stored under the account puid followed by "_knowledge_id", the same key
     * updateSelection writes, and returns null when that key is absent.
     */
    private String getSavedKnowledgeId(String knowledgeId, Account account) {
        String kid = null;
        if (SharedPrefs.contains(context, account.getPuid() + "_knowledge_id")) {
            kid = SharedPrefs.getString(context, account.getPuid() + "_knowledge_id", null);
        }
        return kid;
    }

    /**
     * Divides by 1024 until the value is below 1024 or the unit reaches T, then formats it with
     * one decimal. Examples: 5,242,880 gives 5120K, then 5.0M, so "5.0M"; 1536 gives "1.5K"; 0
     * gives "0.0B".
     */
    private String formatSize(long sizeUnKnown) {
        DecimalFormat df = new DecimalFormat("#,##0.0");
        float size = sizeUnKnown;
        String[] units = new String[]{"B", "K", "M", "G", "T"};
        int i = 0;
        while (i < units.length - 1 && size >= 1024) {
            size = size / 1024;
            i++;
        }
        return df.format(size) + units[i];
    }


    /**
     * 大节对应的ViewHolder
     */
    public static class NodeViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public View divider;
        public View fullLine;
        public ViewGroup partNode;
        public TextView tvPartIndex;
        public TextView tvPartTitle;
        public ImageView ivStatus;

        /**
         * Looks up the header row views once per holder; divider comes from the library's resource
         * ids and the other views from the app's.
         */
        public NodeViewHolder(View view) {
            super(view);
            this.rootView = view;
            this.divider = view.findViewById(com.fanzhou.R.id.divider);
            this.fullLine = view.findViewById(R.id.full_line);
            this.partNode = view.findViewById(R.id.part_node);
            this.tvPartIndex = view.findViewById(R.id.tv_part_index);
            this.tvPartTitle = view.findViewById(R.id.tv_part_title);
            this.ivStatus = view.findViewById(R.id.iv_status);
        }

    }

    /**
     * 小节对应的ViewHolder
     */
    public static class ChapterViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public TextView tvIcon;
        public TextView tvSubIndex;
        public TextView tvTitle;
        public View vCurItem;
        public RelativeLayout jobProgress;
        public ProgressBar pbJob;
        public TextView tvJobProgress;
        public TextView tvChapterCheck;
        public TextView tvChapterDownload;
        public TextView tvChapterRemove;
        public RelativeLayout chapterStatus;
        public RoundProgressBar chapterProgress;
        public View divider;

        /**
         * Looks up the sub-row views once per holder, including the download, remove and progress
         * controls that bindSubView and the download callbacks switch between.
         */
        public ChapterViewHolder(View view) {
            super(view);
            this.rootView = view;
            this.tvIcon = view.findViewById(R.id.tv_icon);
            this.tvSubIndex = view.findViewById(R.id.tv_sub_index);
            this.tvTitle = view.findViewById(com.fanzhou.R.id.tv_title);
            this.vCurItem = view.findViewById(R.id.v_cur_item);
            this.jobProgress = view.findViewById(R.id.job_progress);
            this.pbJob = view.findViewById(R.id.pb_job);
            this.tvJobProgress = view.findViewById(R.id.tv_job_progress);
            this.tvChapterCheck = view.findViewById(R.id.tv_chapter_check);
            this.tvChapterDownload = view.findViewById(R.id.tv_chapter_download);
            this.tvChapterRemove = view.findViewById(R.id.tv_chapter_remove);
            this.chapterStatus = view.findViewById(R.id.chapter_status);
            this.chapterProgress = view.findViewById(R.id.chapter_progress);
            this.divider = view.findViewById(com.fanzhou.R.id.divider);
        }
    }

    /**
     * UI项
     */
    public enum ItemType {
        /**
         * These ordinals are the view-type ints passed between getItemViewType and
         * onCreateViewHolder, and both read them the same way.
         */
        KNOWLEDGE_NODE, // 大节
        KNOWLEDGE_SUB // 小节
    }

    /**
     * One callback per attachment download, called from the download thread. As an inner class it
     * shares the adapter's static maps, executor and mobile-data flag. UI work is posted with
     * runOnUiThread, which needs the context to be an Activity. bindSubView reassigns its holder
     * and context when rows are rebound.
     */
    public class DownloadCallback implements DownloadEntry {
        public Attachment attachment;
        public Knowledge knowledge;
        public File cacheFile;
        public File tempFile;
        public View itemView;
        public ChapterViewHolder holder;
        public Context context;
        /**
         * Size reported by onSizeKnown; onComplete compares the temp file's length against it.
         */
        public int fileSize;

        public DownloadCallback(Context context, ChapterViewHolder holder, Attachment attachment, Knowledge knowledge, File cacheFile, File tempFile) {
            this.context = context;
            this.holder = holder;
            this.attachment = attachment;
            this.knowledge = knowledge;
            this.cacheFile = cacheFile;
            this.tempFile = tempFile;
            this.itemView = itemView;
        }

        public View getItemView() {
            return itemView;
        }

        public ChapterViewHolder getHolder() {
            return holder;
        }

        public Knowledge getKnowledge() {
            return knowledge;
        }

        @Override
        public void onStart(String key) {

        }

        /**
         * Called from DownloadTask.run before the free-space check, so fileSize is already set by
         * the time download() starts.
         */
        @Override
        public void onSizeKnown(String key, int fSize) {
            Logger.info("downloadVideo", "文件大小为。。。" + fSize);
            this.fileSize = fSize;
        }

        /**
         * Stores this attachment's byte counts, which needs the inner map that startDownloads
         * created for the key, then recomputes the chapter's percent and posts it to the row.
         * Example: 40 of 100 and 10 of 300 give 50/400, which is 12 percent.
         */
        @Override
        public void onProgress(String key, final int position, final int size) {
            if (downloadProgress != null) {
                Map<String, Map<String, Integer>> task = downloadProgress.get(knowledge.id);
                if (task != null) {
                    Map<String, Integer> entry = task.get(key);
                    entry.put("exist", position);
                    entry.put("total", size);
                    task.put(key, entry);
                    int exist = 0;
                    int total = 0;
                    for (Map<String, Integer> info : task.values()) {
                        if (info.size() == 0) {
                            info.put("exist", 0);
                            info.put("total", 0);
                        }
                        exist += info.get("exist");
                        total += info.get("total");
                    }
                    float rate = (float) exist / (float) total;
                    final int percent = (int) (rate * 100);
                    ((Activity) context).runOnUiThread(new Runnable() {
                        public void run() {
                            holder.chapterProgress.setProgress(percent);
                        }
                    });
                }
            }
            // Network state is checked on every progress call. With no network, every task in
            // every chapter is cancelled, the records and files of every tracked attachment are
            // deleted, all progress entries are cleared and all rows are rebound.
            if (!CommonUtils2.isNetworkAvailable(context)) {
                for (String objectid : downloadTasks.keySet()) {
                    DownloadTask downloadTask = downloadTasks.get(objectid);
                    downloadTask.cancel();
                }
                for (Map<String, Map<String, Integer>> task : downloadProgress.values()) {
                    for (String objectid : task.keySet()) {
                        downloadManager.delete(objectid);
                        File cacheFile = new File(CacheDirs.videoCachePath + File.separator + objectid + ".mp4");
                        File tempFile = new File(AppConstants.baseDir.getAbsolutePath() + "/temp" + File.separator + objectid + ".mp4");
                        if (cacheFile.exists()) cacheFile.delete();
                        if (tempFile.exists()) tempFile.delete();
                    }
                }
                downloadProgress.clear();
                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        ToastUtils2.showMessage(CourseKnowledgeAdapter.this.context, "失去网络连接...");
                        notifyDataSetChanged();
                    }
                });
            } else if (!CommonUtils2.isWifiConnected(context)) {
                // On mobile data without consent, every task is cancelled before the question is
                // asked, so nothing keeps downloading while the dialog is open.
                if (!mobileDownloadAllowed) {
                    for (String objectid : downloadTasks.keySet()) {
                        DownloadTask downloadTask = downloadTasks.get(objectid);
                        downloadTask.cancel();
                    }
                    try {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            public void run() {
                                if (((Activity) context).isFinishing()) {
                                    return;
                                }
                                // The dialog is built on the parent activity; when there is none,
                                // no question is shown and the cancelled tasks stay stopped.
                                if (((Activity) context).getParent() == null) {
                                    return;
                                }
                                CustomerDialog customerDialog = new CustomerDialog(((Activity) context).getParent());
                                customerDialog.withMessage("当前为3G/4G网络，要继续吗？").withPositiveButton(com.fanzhou.R.string.dialog_confirm_button, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // On confirm, the partial files and stored progress of
                                        // every tracked attachment are discarded, so each restart
                                        // begins again at byte zero.
                                        mobileDownloadAllowed = true;
                                        for (Map<String, Map<String, Integer>> task : downloadProgress.values()) {
                                            for (String objectid : task.keySet()) {
                                                downloadManager.delete(objectid);
                                                File cacheFile = new File(CacheDirs.videoCachePath + File.separator + objectid + ".mp4");
                                                File tempFile = new File(AppConstants.baseDir.getAbsolutePath() + "/temp" + File.separator + objectid + ".mp4");
                                                if (cacheFile.exists())
                                                    cacheFile.delete();
                                                if (tempFile.exists())
                                                    tempFile.delete();
                                            }
                                        }
                                        // Restarts each registered task with its saved URL and
                                        // attachment. startDownloadTask puts a new task under the
                                        // same key while this loop runs, which the
                                        // ConcurrentHashMap iterator allows without throwing.
                                        for (String objectId : downloadTasks.keySet()) {
                                            DownloadTask task = downloadTasks.get(objectId);
                                            DownloadCallback entry = (DownloadCallback) task.getCallback();
                                            Knowledge knowledge = entry.getKnowledge();
                                            View itemView = entry.getItemView();
                                            String videoUrl = task.getUrl();
                                            Attachment attachment = entry.getAttachment();
                                            // Each restart uses the holder of the task's
                                            // own row.
                                            startDownloadTask(videoUrl, attachment, entry.getHolder(), knowledge);
                                        }
                                    }
                                }).withNegativeButton(com.fanzhou.R.string.dialog_cancel_button, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which) {
                                        // On cancel, the files and records are discarded and the
                                        // progress entries cleared, but the entries in
                                        // downloadTasks are kept. Rows are then rebound to show
                                        // their download buttons again.
                                        for (Map<String, Map<String, Integer>> task : downloadProgress.values()) {
                                            for (String objectid : task.keySet()) {
                                                downloadManager.delete(objectid);
                                                File cacheFile = new File(CacheDirs.videoCachePath + File.separator + objectid + ".mp4");
                                                File tempFile = new File(AppConstants.baseDir.getAbsolutePath() + "/temp" + File.separator + objectid + ".mp4");
                                                if (cacheFile.exists())
                                                    cacheFile.delete();
                                                if (tempFile.exists())
                                                    tempFile.delete();
                                            }
                                        }
                                        downloadProgress.clear();
                                        ((Activity) context).runOnUiThread(new Runnable() {
                                            public void run() {
                                                notifyDataSetChanged();
                                            }
                                        });
                                    }
                                });
                                customerDialog.show();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void onCancel(String key) {

        }

        @Override
        public void onComplete(String key) {
            try {
                Logger.info("downloadVideo", "下载完成！！！");
                // A temp file whose length differs from the reported size is treated as failed.
                // Every attachment of the chapter is then cancelled and deleted, and the row goes
                // back to the download button.
                if (tempFile.length() != fileSize) {
                    for (Attachment attachment : getAttachments(knowledge)) {
                        DownloadTask downloadTask = downloadTasks.get(attachment.objectid);
                        if (downloadTask != null) {
                            downloadTask.cancel();
                        }
                        downloadTasks.remove(attachment.objectid);
                        downloadManager.delete(attachment.objectid);
                        File c = new File(CacheDirs.videoCachePath + File.separator + attachment.objectid + ".mp4");
                        File t = new File(AppConstants.baseDir.getAbsolutePath() + "/temp" + File.separator + attachment.objectid + ".mp4");
                        if (c.exists()) c.delete();
                        if (t.exists()) t.delete();
                    }
                    downloadProgress.remove(knowledge.id);
                    ((Activity) context).runOnUiThread(new Runnable() {
                        public void run() {
                            ToastUtils2.showMessage(CourseKnowledgeAdapter.this.context, "下载文件失败！");
                            holder.tvChapterDownload.setVisibility(View.VISIBLE);
                            holder.tvChapterRemove.setVisibility(View.GONE);
                            holder.chapterStatus.setVisibility(View.GONE);
                        }
                    });
                    return;
                } else {
                    // Creates the cache directory if it is missing, then renames the temp file
                    // into it. Only when the cache file exists afterwards is its path added to
                    // CacheMonitor, once, on a separate thread.
                    File file = cacheFile.getParentFile();
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    tempFile.renameTo(cacheFile);
                    if (cacheFile.exists()) {
                        try {
                            new Thread() {
                                public void run() {
                                    CacheMonitor cacheManager = CacheMonitor.getInstance();
                                    if (!cacheManager.contains(cacheFile.getAbsolutePath())) {
                                        cacheManager.add(cacheFile.getAbsolutePath());
                                    }
                                }
                            }.start();
                        } catch (Exception e) {
                            Logger.error("NewKnowledgeAdapter", Log.getStackTraceString(e));
                        }
                    }
                }
                // The chapter counts as finished only when every attachment has a cache file.
                // Example: with three attachments and only the first done, cached is 1, which is
                // not 3, so the row keeps showing progress.
                int cached = 0;
                long size = 0;
                for (Attachment attachment : getAttachments(knowledge)) {
                    File c = new File(CacheDirs.videoCachePath + File.separator + attachment.objectid + ".mp4");
                    if (c.exists()) {
                        cached++;
                        size += c.length();
                    }
                }
                if (cached == getAttachments(knowledge).size()) {
                    final String sizeString = formatSize(size);
                    downloadProgress.remove(knowledge.id);
                    ((Activity) context).runOnUiThread(new Runnable() {
                        public void run() {
                            holder.tvChapterDownload.setVisibility(View.GONE);
                            holder.tvChapterRemove.setVisibility(View.VISIBLE);
                            holder.chapterStatus.setVisibility(View.GONE);
                            holder.tvChapterRemove.setText(sizeString);
                            ToastUtils2.showLongMessage(CourseKnowledgeAdapter.this.context, "缓存后的视频，学习仍需网络，但不再消耗视频流量。");
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(String key, Exception error) {
            try {
                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        // All of this handler's work, including removing the task and the temp
                        // file and resetting the row, happens only when the activity is alive and
                        // has a parent; otherwise the call does nothing. The error can be null
                        // when DownloadTask.run found no usable size.
                        if (ImageLoader2.isDestroyed(CourseKnowledgeAdapter.this.context)) {
                            return;
                        }
                        if (((Activity) context).getParent() == null) {
                            return;
                        }

                        // 弹框提示,
                        AlertDialog dlg = new AlertDialog.Builder(((Activity) context).getParent()).setMessage("下载文件出错!")
                                .setPositiveButton(R.string.i_know, null).create();
                        dlg.show();
                        PopupManager.getInstance().register(dlg);
                        downloadTasks.remove(attachment.objectid); // 下载取消/出错，任务要从列表里里去除
                        if (tempFile.exists()) {
                            tempFile.delete();
                        }
                        holder.tvChapterDownload.setVisibility(View.VISIBLE);
                        holder.tvChapterRemove.setVisibility(View.GONE);
                        holder.chapterStatus.setVisibility(View.GONE);

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onNoSpace(String key) {
            try {
                // Unlike onError, this handler also drops the chapter's progress entry and builds
                // its dialog on the adapter's own context.
                if (ImageLoader2.isDestroyed(context)) {
                    return;
                }
                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        if (ImageLoader2.isDestroyed(context)) {
                            return;
                        }
                        // 弹框提示,
                        AlertDialog dlg = new AlertDialog.Builder(CourseKnowledgeAdapter.this.context).setMessage("内存空间不足!")
                                .setPositiveButton(R.string.i_know, null).create();
                        dlg.show();
                        PopupManager.getInstance().register(dlg);
                        downloadTasks.remove(attachment.objectid); // 下载取消/出错，任务要从列表里里去除
                        downloadProgress.remove(knowledge.id);
                        if (tempFile.exists()) {
                            tempFile.delete();
                        }
                        holder.tvChapterDownload.setVisibility(View.VISIBLE);
                        holder.tvChapterRemove.setVisibility(View.GONE);
                        holder.chapterStatus.setVisibility(View.GONE);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void setItemView(View itemView) {
            this.itemView = itemView;
        }

        public void setContext(Context context) {
            this.context = context;
        }

        /**
         * bindSubView uses this setter to move UI updates to whichever holder now shows the
         * chapter.
         */
        public void setHolder(ChapterViewHolder holder) {
            this.holder = holder;
        }

        public void setKnowledge(Knowledge knowledge) {
            this.knowledge = knowledge;
        }

        public Attachment getAttachment() {
            return attachment;
        }

        public void setAttachment(Attachment attachment) {
            this.attachment = attachment;
        }

        public Context getContext() {
            return context;
        }
    }

    /**
     * Download job for one attachment, holding the URL, temp path and start offset set by
     * startDownloadTask. It runs on downloadExecutor, and its callback receives every outcome.
     */
    public class DownloadTask extends Thread {
        public DownloadEntry callback;
        public app.attachment.select.RangeDownloader downloader = null;
        public String url;
        public String tempPath;
        public String objectId;
        public int startOffset;
        public int fileSize;
        public boolean paused = false;

        public void setPaused(boolean paused) {
            this.paused = paused;
        }

        public void setTempPath(String tempPath) {
            this.tempPath = tempPath;
        }

        public void setObjectId(String objectId) {
            this.objectId = objectId;
        }


        public long getAvailableSpace() {

            String status = Environment.getExternalStorageState();

            long spaceSize = 0;

            // Returns 0 when external storage is not mounted, so run() reports a lack of space for
            // any positive file size. Example: a block size of 4096 and 250,000 free blocks give
            // 1,024,000,000 bytes.
            if (status.equals(Environment.MEDIA_MOUNTED)) {

                File sdcardDir = Environment.getExternalStorageDirectory();

                // getBlockSize():each block contain number of bytes
                StatFs sf = new StatFs(sdcardDir.getPath());
                // 得到block的大小
                long blockSize = sf.getBlockSize();

                // 可用的block数量
                long availCount = sf.getAvailableBlocks();

                Logger.info("downloadVideo", "SDCard block size===============" + blockSize);
                Logger.info("downloadVideo", "SDCard available block count===============" + availCount);
                // size in bytes
                spaceSize = blockSize * availCount;
            }
            return spaceSize;
        }

        public DownloadTask(DownloadEntry callback) {
            this.callback = callback;
        }

        public String getObjectId() {
            return objectId;
        }

        public boolean isPaused() {
            return paused;
        }

        /**
         * Has an effect only after run() has created the downloader; before that point the paused
         * flag is what stops a queued task.
         */
        public void cancel() {
            if (downloader != null) {
                downloader.stop();
            }
        }

        /**
         * Order matters here: the size is fetched first so a size of zero or less is reported as
         * an error before any bytes are written, the size is passed to the callback before the
         * space check so onComplete can later compare against it, and free space is checked before
         * download() starts. Exceptions are reported to the callback through onError.
         */
        @Override
        public void run() {
            // The paused flag is checked only once, at the start; a task paused while it is
            // already downloading is stopped only through cancel().
            if (!paused) {
                downloader = new app.attachment.select.RangeDownloader(downloadManager, objectId, url, tempPath, 1, startOffset);
                try {
                    downloader.setListener(callback);
                    fileSize = downloader.getFileSize();
                    if (fileSize <= 0) {
                        callback.onError(objectId, null);
                        return;
                    }
                    callback.onSizeKnown(objectId, fileSize);
                    if (getAvailableSpace() < fileSize) {// 判断空间是否可以
                        callback.onNoSpace(objectId);
                        return;
                    }
                    Logger.info("downloadVideo", "File Service fileSize " + fileSize);
                    downloader.download();
                    // onComplete is called only when the downloader reports that it has finished;
                    // a download that was stopped returns without calling any callback.
                    if (downloader.isFinished()) {
                        if (callback != null) {
                            callback.onComplete(objectId);
                        }
                        Logger.info("downloadVideo", objectId + " download finished11111111111111111");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError(objectId, e);
                }
            }
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public int getFileSize() {
            return fileSize;
        }

        public String getUrl() {
            return url;
        }

        /**
         * startDownloadTask always passes 0, so every download starts at the beginning of the
         * file.
         */
        public void setStartOffset(int startOffset) {
            this.startOffset = startOffset;
        }

        /**
         * bindSubView and the restart path cast this to DownloadCallback, so every task stored in
         * downloadTasks must carry one.
         */
        public DownloadEntry getCallback() {
            return callback;
        }

        public void setCallback(DownloadEntry callback) {
            this.callback = callback;
        }
    }
}
