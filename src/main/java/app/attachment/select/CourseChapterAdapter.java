/*
 * An adapter that shows a two-level chapter tree in an expandable RecyclerView and lets the user
 * cache the video attachments of each child chapter on local storage. Root nodes become group rows
 * and their childList entries become child rows. Binding a child row reads the static
 * downloadTasks and downloadProgress maps and checks the temp and video directories to choose
 * between a download button, a progress ring and a remove button showing the cached size. A
 * download asks for the storage permission and shows a confirm dialog. It then looks up a URL for
 * each attachment and queues a DownloadTask2 on a single-thread executor. A DownloadCallback
 * reports progress back to the row, watches the network, and moves the finished temp file into the
 * video directory.
 */
package app.attachment.select;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.StatFs;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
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

import app.util2.CommonUtils2;
import app.log.Logger;
import app.widget.ToastUtils2;
import app.misavio.AppConstants;
import app.util2.SharedPrefs;
import app.misavio.settings.ApiUrls;
import app.net.http2.HttpHelper;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;

import app.net.http2.DisplayUtils;
import app.base.popup.PopupManager;
import app.download.dao.ProgressDao;
import app.download.task.DownloadEntry;
import app.storage.CacheDirs;
import app.download.cache.CacheMonitor;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.yanzhenjie.recyclerview.ExpandableAdapter;

import java.io.File;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class CourseChapterAdapter extends ExpandableAdapter<ExpandableAdapter.ViewHolder> {

    /**
     * Used to inflate rows, build dialogs and post UI work. The click handlers cast it to
     * FragmentActivity and the download callbacks cast it to Activity, so it must be a
     * FragmentActivity.
     */
    public Context context;
    /**
     * ProgressDao singleton; delete(objectId) clears the stored download progress of one
     * attachment, and the same instance is handed to each RangeDownloader.
     */
    public ProgressDao cacheManager;
    /**
     * Index into allKnowledge of the highlighted chapter, or -1 when none qualifies;
     * setCurrentKnowledge recomputes it.
     */
    public int selectedIndex = -1;
    /**
     * Id of the highlighted chapter, or "" when none; bindChildView compares it with each row's id
     * to show the current-item marker.
     */
    public String selectedId = "";
    public CheckClickListener checkClickListener;
    public ArrowClickListener arrowClickListener;
    /**
     * Must be set through setClazz before any row is bound, because both bind methods read
     * clazz.course.bulletformat and bindChildView also reads state and isfiled.
     */
    public Clazz clazz;
    /**
     * Group rows, one per entry; each entry's childList supplies that group's child rows.
     */
    public List<Knowledge> rootKnowledge;
    /**
     * Flat list searched by setCurrentKnowledge; its indexes are what selectedIndex refers to.
     */
    public List<Knowledge> allKnowledge;

    //缓存的下载任务列表
    public static Map<String, DownloadTask2> downloadTasks;

    //章节下载进度
    public static Map<String,Map<String,Map<String,Integer>>> downloadProgress;

    //是否允许使用移动数据下载
    public boolean allowMobileDownload=false;

    //创建线程池，用于执行下载任务
    public ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * The two static maps are created only when still null, so every later adapter shares the
     * tasks and progress of earlier ones. This is what lets a recreated list rebind rows to
     * downloads that are still running.
     */
    public CourseChapterAdapter(Context context,List<Knowledge> all,List<Knowledge> rootList) {
        this.allKnowledge=all;
        this.rootKnowledge=rootList;
        this.context = context;
        if(downloadTasks==null) downloadTasks=new ConcurrentHashMap<>();
        cacheManager=ProgressDao.getInstance(this.context);
        if(downloadProgress==null) downloadProgress=new ConcurrentHashMap<>();
    }

    /**
     * Valid only after setCurrentKnowledge has run, which happens on every child bind.
     */
    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Receives the chapter whose check view was tapped.
     */
    public interface CheckClickListener {
        void onCheckClick(Knowledge knowledge);
    }

    public void setCheckClickListener(CheckClickListener checkClickListener) {
        this.checkClickListener = checkClickListener;
    }

    /**
     * Supplies the bullet format and course state the bind methods read.
     */
    public void setClazz(Clazz clazz) {
        this.clazz = clazz;
    }

    /**
     * Gets the group position and node when its arrow is tapped; the adapter never toggles
     * expansion itself and only draws the arrow from knowledge.isExpanded().
     */
    public interface ArrowClickListener {
        void onArrowClick(int position, Knowledge knowledge);
    }

    public void setArrowClickListener(ArrowClickListener arrowClickListener) {
        this.arrowClickListener = arrowClickListener;
    }

    public static int TYPE_GROUP = 22112;
    public static int TYPE_CHILD = 22113;

    //分组数量
    @Override
    public int parentItemCount() {
        // One group row per root node.
        return rootKnowledge.size();
    }

    //分组下的子项数量
    @Override
    public int childItemCount(int groupPosition) {
        // Delegates to countChildren, which turns a missing node or child list into zero children.
        return countChildren(groupPosition);
    }

    //创建分组ViewHolder
    @Override
    public ExpandableAdapter.ViewHolder createParentHolder(@NonNull ViewGroup viewGroup, int groupViewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_course_knowledge_node, viewGroup, false);
        return new GroupViewHolder(view, CourseChapterAdapter.this);
    }

    //创建子项ViewHolder
    @Override
    public ExpandableAdapter.ViewHolder createChildHolder(@NonNull ViewGroup viewGroup, int childViewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_course_knowledge_sub, viewGroup, false);
        return new ChildViewHolder(view, CourseChapterAdapter.this);
    }

    //绑定分组
    @Override
    public void bindParentHolder(@NonNull ExpandableAdapter.ViewHolder holder, int groupPosition) {
        // The instanceof check skips any holder this adapter did not create for groups.
        if (holder instanceof GroupViewHolder) {
            final Knowledge knowledge = rootKnowledge.get(groupPosition);
            bindGroupView((GroupViewHolder) holder, knowledge, groupPosition);
        }
    }

    //绑定子项
    @Override
    public void bindChildHolder(@NonNull ExpandableAdapter.ViewHolder holder, int groupPosition, int childPosition) {
        if (holder instanceof ChildViewHolder) {
            // The child is read straight from the group's childList; the positions are bounded by
            // the counts countChildren reported.
            final Knowledge knowledge = rootKnowledge.get(groupPosition).childList.get(childPosition);
            bindChildView((ChildViewHolder) holder, knowledge, childPosition);
        }
    }

    /**
     * Bullet format empty or "Number" shows the node label and "Dot" clears it; any other value
     * leaves whatever text the recycled row held before.
     */
    private void bindGroupView(final GroupViewHolder holder, final Knowledge knowledge, final int position) {
        holder.nodeLayout.setVisibility(View.VISIBLE);
        holder.titleView.setText(knowledge.name);
        if (StringUtils3.isEmpty(clazz.course.bulletformat) || StringUtils3.isEqual("Number", clazz.course.bulletformat)) {
            holder.indexView.setText(knowledge.label);
        } else if (StringUtils3.isEqual("Dot", clazz.course.bulletformat)) {
            holder.indexView.setText("");
        }
        // A node without children hides the arrow, and no click listener is installed for it.
        if (knowledge.childList == null || knowledge.childList.isEmpty()) {
            holder.statusIcon.setVisibility(View.GONE);
        } else {
            holder.statusIcon.setVisibility(View.VISIBLE);
            if (knowledge.isExpanded()) {
                holder.statusIcon.setImageResource(R.drawable.group_expand_arrow_up);
            } else {
                holder.statusIcon.setImageResource(R.drawable.group_unexpand_arrow_down);
            }
            // The listener captures this binding's position and node, so it is reinstalled on
            // every bind.
            holder.statusIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (arrowClickListener != null) {
                        arrowClickListener.onArrowClick(position, knowledge);
                    }
                }
            });
        }
    }

    /**
     * Every visibility is set again on each call because rows are recycled and would otherwise
     * keep the state of the chapter they showed last.
     */
    private void bindChildView(final ChildViewHolder holder, final Knowledge knowledge, int position) {

        //设置标题
        holder.titleView.setPadding(0, 0,
                DisplayUtils.dp2px(context, 50), 0);
        holder.titleView.setText(knowledge.name);
        holder.iconView.setText("");
        holder.iconView.setVisibility(View.VISIBLE);
        holder.jobProgressLayout.setVisibility(View.GONE);

        //设置序号
        if (StringUtils3.isEmpty(clazz.course.bulletformat)
                || StringUtils3.isEqual("Number", clazz.course.bulletformat)) {
            holder.indexView.setVisibility(View.VISIBLE);
            holder.indexView.setText(knowledge.label);
        } else if (StringUtils3.isEqual("Dot", clazz.course.bulletformat)) {
            holder.indexView.setVisibility(View.GONE);
            holder.indexView.setText("");
        }
        // Selection is recomputed from the saved preference on every child bind, not from this
        // row. Only a CAN_NOT_LOOK row returns early and leaves it unchanged.
        setCurrentKnowledge(knowledge,false);
        // INVISIBLE rather than GONE keeps the marker's space, so titles stay aligned across rows.
        if (StringUtils3.isEqual(selectedId, knowledge.id)) {
            holder.currentItemView.setVisibility(View.VISIBLE);
            holder.checkView.setVisibility(View.GONE);
        } else {
            holder.currentItemView.setVisibility(View.INVISIBLE);
            holder.checkView.setVisibility(View.GONE);
        }
        holder.checkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkClickListener != null) {
                    checkClickListener.onCheckClick(knowledge);
                }
            }
        });

        //设置缓存状态和视频缓存条
        if (knowledge.attachmentList != null && knowledge.attachmentList.size() != 0) {
            // A chapter whose status is "close" starts without the download button, though the
            // checks below may still show progress or remove.
            if (!StringUtils3.isEqual("close", knowledge.status)) {
                holder.downloadView.setVisibility(View.VISIBLE);
            } else {
                holder.downloadView.setVisibility(View.GONE);
            }
            holder.removeView.setVisibility(View.GONE);
            holder.statusLayout.setVisibility(View.GONE);

            // The two counters track different files: countMp4PeopleExist counts finished videos
            // in the video directory and countMp4People counts partial files in the temp
            // directory.
            File targetFile=null;
            File tempFile=null;
            long fileSize = 0;
            int countMp4People = 0;
            int countMp4PeopleExist = 0;

            //统计已缓存和正在缓存的视频附件
            for (Attachment attach : knowledge.attachmentList){
                // A running task keeps the holder it was started with. Pointing its callback at
                // this holder makes progress and completion update the row now on screen after
                // recycling or a new adapter.
                if (downloadTasks.get(attach.objectid) != null) {
                    DownloadTask2 downloadTask = downloadTasks.get(attach.objectid);
                    DownloadCallback callback=(DownloadCallback)downloadTask.getListener();
                    callback.setHolder(holder);
                    callback.setContext(context);
                    callback.setView(holder.itemView);
                }
                // Same naming scheme as startDownloadTask and the delete methods: the finished
                // file is videoDir/<objectid>.mp4 and the partial one is
                // baseDir/temp/<objectid>.mp4.
                targetFile =new File(CacheDirs.videoDir + File.separator+attach.objectid+".mp4");
                tempFile=new File(AppConstants.baseDir.getAbsolutePath()+"/temp"
                        +File.separator+attach.objectid+".mp4");
                if(targetFile.exists()){
                    countMp4PeopleExist++;
                    fileSize+=targetFile.length();
                }
                if(tempFile.exists()){
                    countMp4People++;
                }
            }

            //获取缓存进度
            //这里显示的进度是指正在下载过程中的进度条显示
            Map<String,Map<String,Integer>> chapterProgress=downloadProgress.get(knowledge.id);
            // An entry exists from the moment startDownload runs until completion or deletion
            // removes it, so its presence means a download is under way for this chapter.
            if(chapterProgress!=null){
                holder.downloadView.setVisibility(View.GONE);
                holder.removeView.setVisibility(View.GONE);
                holder.statusLayout.setVisibility(View.VISIBLE);

                //计算所有附件下载进度总和
                int existTotal=0;
                int total=0;
                for(Map<String,Integer> temp:chapterProgress.values()){
                    // An attachment whose first progress has not arrived yet has an empty map;
                    // filling in zeros keeps the get calls below from unboxing null.
                    if(temp.size()==0){
                        temp.put("exist",0);
                        temp.put("total",0);
                    }
                    existTotal+=temp.get("exist");
                    total+=temp.get("total");
                }
                // Progress is pooled over bytes, not averaged per file. With 30 of 100 and 10 of
                // 50 the ratio is 40/150, so the ring shows 26. When every total is still 0, float
                // 0/0 is NaN and the int cast gives 0.
                float progress = (float) existTotal / total;
                holder.progressView.setProgress((int)(progress * 100));
            }

            // Any partial file in the temp directory also switches the row to the progress state,
            // even without a progress entry.
            if (countMp4People > 0) {
                holder.downloadView.setVisibility(View.GONE);
                holder.removeView.setVisibility(View.GONE);
                holder.statusLayout.setVisibility(View.VISIBLE);
            }

            // Checked last, so a chapter whose attachments are all cached shows the remove button
            // with the summed size, overriding the states set above.
            if (countMp4PeopleExist == knowledge.attachmentList.size()) {
                holder.removeView.setVisibility(View.VISIBLE);
                holder.downloadView.setVisibility(View.GONE);
                holder.statusLayout.setVisibility(View.GONE);

                String filesizeStr=formatSize(fileSize);
                holder.removeView.setText(filesizeStr);
            }

        } else {
            holder.downloadView.setVisibility(View.GONE);
            holder.removeView.setVisibility(View.GONE);
            holder.statusLayout.setVisibility(View.GONE);
        }

        // The show status picks the node icon and title color. Only CAN_NOT_LOOK also hides the
        // cache controls, overriding whatever the attachment checks chose.
        if (knowledge.getShowStatus() == KnowledgeShowStatus.LOCK) {
            holder.iconView.setBackgroundResource(R.drawable.locknode);
            holder.titleView.setTextColor(
                    context.getResources().getColor(com.fanzhou.R.color.normal_title_color));
        } else if (knowledge.getShowStatus() == KnowledgeShowStatus.OPEN) {
            holder.iconView.setBackgroundResource(R.drawable.whitenode);
            //已结课和归档的课程如果有未完成的任务显示未完成数
            if (clazz.state==1||clazz.isfiled==1) {
                if (knowledge.jobUnfinishedCount > 0) {
                    holder.iconView.setBackgroundResource(R.drawable.yellownode);
                    holder.iconView.setText(knowledge.jobUnfinishedCount+"");
                    }else {
                    holder.titleView.setTextColor(
                            context.getResources().getColor(com.fanzhou.R.color.normal_title_color));
                }
            }else {
                holder.titleView.setTextColor(
                        context.getResources().getColor(com.fanzhou.R.color.normal_title_color));
            }
        } else if (knowledge.getShowStatus() == KnowledgeShowStatus.ALREADY_READ) {
            holder.iconView.setBackgroundResource(R.drawable.greennode);
            holder.titleView.setTextColor(
                    context.getResources().getColor(com.fanzhou.R.color.normal_title_color));
        } else if (knowledge.getShowStatus() == KnowledgeShowStatus.JOB_NOT_OVER) {
            holder.iconView.setBackgroundResource(R.drawable.yellownode);
            holder.iconView.setText(knowledge.jobUnfinishedCount+"");
            holder.titleView.setTextColor(
                    context.getResources().getColor(com.fanzhou.R.color.normal_title_color));
        } else if (knowledge.getShowStatus() == KnowledgeShowStatus.CAN_NOT_LOOK) {
            holder.iconView.setBackgroundResource(R.drawable.graynode);
            holder.titleView.setTextColor(
                    context.getResources().getColor(com.fanzhou.R.color.divider_line));
            holder.downloadView.setVisibility(View.GONE);
            holder.removeView.setVisibility(View.GONE);
            holder.statusLayout.setVisibility(View.GONE);
        }

        //开始缓存视频
        holder.downloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RxPermissions requester = new RxPermissions((android.support.v4.app.FragmentActivity) CourseChapterAdapter.this.context);
                // requestEach emits one Permission for the single requested name. Both denial
                // branches show the same toast and open this app's system settings page.
                requester.requestEach("android.permission.WRITE_EXTERNAL_STORAGE").subscribe((io.reactivex.functions.Consumer<com.tbruyelle.rxpermissions2.Permission>) p -> {
                    if (p.granted) {
                        confirmDownload(knowledge, holder);
                    } else {
                        if (p.shouldShowRequestPermissionRationale) {
                            ToastUtils2.showToast(CourseChapterAdapter.this.context, com.fanzhou.R.string.public_permission_external_storage_failed);
                            //引导用户到设置页打开权限
                            Intent intent = new Intent();
                            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                            intent.setData(Uri.fromParts("package", CourseChapterAdapter.this.context.getPackageName(), null));
                            CourseChapterAdapter.this.context.startActivity(intent);
                        } else {
                            ToastUtils2.showToast(CourseChapterAdapter.this.context, com.fanzhou.R.string.public_permission_external_storage_failed);
                            //引导用户到设置页打开权限
                            Intent intent = new Intent();
                            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                            intent.setData(Uri.fromParts("package", CourseChapterAdapter.this.context.getPackageName(), null));
                            CourseChapterAdapter.this.context.startActivity(intent);
                        }
                    }
                });
            }
        });

        //停止缓存视频
        holder.statusLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RxPermissions requester=new RxPermissions((android.support.v4.app.FragmentActivity) context);
                requester.requestEach("android.permission.WRITE_EXTERNAL_STORAGE")
                        .subscribe((io.reactivex.functions.Consumer<com.tbruyelle.rxpermissions2.Permission>) p -> {
                            if(p.granted){
                                deleteCache(knowledge,holder);
                            }else{
                                if(p.shouldShowRequestPermissionRationale){
                                    ToastUtils2.showToast(context, com.fanzhou.R.string.public_permission_external_storage_failed);
                                }else{
                                    ToastUtils2.showToast(context, com.fanzhou.R.string.public_permission_external_storage_failed);
                                }
                            }
                        });
            }
        });

        //删除缓存视频
        holder.removeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RxPermissions requester=new RxPermissions((android.support.v4.app.FragmentActivity) context);
                requester.requestEach("android.permission.WRITE_EXTERNAL_STORAGE")
                        .subscribe((io.reactivex.functions.Consumer<com.tbruyelle.rxpermissions2.Permission>) p -> {
                            if(p.granted){
                                confirmDeleteCache(knowledge,holder);
                            }else{
                                if(p.shouldShowRequestPermissionRationale){
                                    ToastUtils2.showToast(context, com.fanzhou.R.string.public_permission_external_storage_failed);
                                }else{
                                    ToastUtils2.showToast(context, com.fanzhou.R.string.public_permission_external_storage_failed);
                                }
                            }
                        });
            }
        });
    }

    /**
     * Divides by 1024 until the value drops below 1024 or the unit reaches T. For example,
     * 5,242,880 bytes becomes 5120 then 5, giving "5.0M"; 1536 gives "1.5K"; 0 gives "0.0B". The
     * grouping pattern prints 1023 bytes as "1,023.0B".
     */
    private String formatSize(long fileSize) {
        DecimalFormat df = new DecimalFormat("#,##0.0");
        String[] sizeArr = { "B", "K", "M", "G", "T" };
        float expenseFloat = fileSize;
        int index = 0;
        for (; index < sizeArr.length - 1 && expenseFloat >= 1024.0F; index++) {
            expenseFloat = expenseFloat / 1024.0F;
        }
        return df.format(expenseFloat) + sizeArr[index];
    }

    /**
     * 删除缓存
     */
    private void deleteCache(Knowledge knowledge, ChildViewHolder holder) {
        for (Attachment attach : knowledge.attachmentList){
            String objectId=attach.objectid;
            DownloadTask2 downloadTask = downloadTasks.get(objectId);
            if(downloadTask != null){
                // pause() stops a transfer that has started. setPaused makes a task still waiting
                // in the executor return at once when run() begins.
                downloadTask.pause();//暂停下载
                downloadTask.setPaused(true);
            }
            //删除缓存任务和数据库下载进度记录、删除缓存文件
            downloadTasks.remove(objectId);
            cacheManager.delete(objectId);
            File file=new File(CacheDirs.videoDir+ File.separator+objectId+".mp4");
            File tempFile=new File(AppConstants.baseDir.getAbsolutePath()+"/temp"
                    +File.separator+objectId+".mp4");
            if(file.exists()){
                file.delete();
            }
            if(tempFile.exists()){
                tempFile.delete();
            }
        }
        downloadProgress.remove(knowledge.id);

        //更新UI
        holder.downloadView.setVisibility(View.VISIBLE);
        holder.removeView.setVisibility(View.GONE);
        holder.statusLayout.setVisibility(View.GONE);
    }

    /**
     * 确定删除缓存弹窗
     */
    private void confirmDeleteCache(final Knowledge knowledge, final ChildViewHolder holder) {
        CustomerDialog dialog=new CustomerDialog(context);
        dialog.setMessageText("确定删除该缓存视频吗？").setConfirmButton(com.fanzhou.R.string.dialog_confirm_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                for (Attachment attach : knowledge.attachmentList){
                    String objectId=attach.objectid;
                    //删除缓存任务和数据库下载进度记录、删除缓存文件
                    cacheManager.delete(objectId);
                    downloadTasks.remove(objectId);
                    File file=new File(CacheDirs.videoDir+ File.separator+objectId+".mp4");
                    if(file.exists()){
                        file.delete();
                    }
                }
                downloadProgress.remove(knowledge.id);
                //更新UI
                holder.downloadView.setVisibility(View.VISIBLE);
                holder.removeView.setVisibility(View.GONE);
                holder.statusLayout.setVisibility(View.GONE);
            }
        }).setCancelButton(com.fanzhou.R.string.dialog_cancel_button, null);
        dialog.show();
    }

    /**
     * 用户点击下载按钮后调用确定对话框
     */
    private void confirmDownload(final Knowledge knowledge, ChildViewHolder holder) {
        CustomerDialog dialog = new CustomerDialog(context);
        dialog.setMessageRes(R.string.student_course_chapter_down_load)
                .setConfirmButton(R.string.dialog_down_course_chapter, new DownloadConfirmListener(this, knowledge, holder))
                .setCancelButton(com.fanzhou.R.string.dialog_cancel_button, null);
        dialog.show();
    }

    /**
     * 确定下载章节或附件弹窗调用
     */
    void startDownload(Knowledge knowledge,ChildViewHolder holder) {
        HashMap<String,Map<String,Integer>> nodeProgress=new HashMap<>();
        downloadProgress.put(knowledge.id,nodeProgress);

        //分别为每一个附件开启一个下载线程
        for(Attachment attach:knowledge.attachmentList){
            final String objectId = attach.objectid;
            Map<String,Integer> attachProgress=new HashMap<>();
            nodeProgress.put(objectId,attachProgress);
            // Each attachment's status lookup runs on the shared AsyncTask thread pool, so lookups
            // for one chapter run in parallel. onPostExecute then runs on the main thread, where
            // the row may be touched.
            new AsyncTask<String, Void, String>() {
                @Override
                protected String doInBackground(String... objectId) {
                    try {
                        // The attachment's objectid is appended to the status URL, and the "http"
                        // field of the JSON response is taken as the video address.
                        String url = ApiUrls.ananasStatusUrl() + objectId[0];
                        String attStatus = HttpHelper.getString(url);
                        if (attStatus != null) {
                            JSONObject jsonObject = new JSONObject(attStatus);
                            return jsonObject.optString("http");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }
                @Override
                protected void onPostExecute(String http) {
                    // null comes back when HttpHelper returned nothing or the request or parsing
                    // threw; that attachment is then skipped with a toast while the others
                    // continue.
                    if (http != null) {
                        startDownloadTask(http,attach,holder,knowledge);
                    }else{
                        ToastUtils2.showToast(context,"获取视频下载地址失败！");
                    }
                    super.onPostExecute(http);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,objectId);
        }
    }

    /**
     * 开始下载附件
     */
    private void startDownloadTask(String http, Attachment attach, ChildViewHolder holder, Knowledge knowledge) {
        // Called on the main thread, from onPostExecute or from the mobile-data dialog. It
        // switches the row to progress, builds a callback bound to this row and both file paths,
        // and queues the task.
        if(downloadProgress==null) return;
        holder.downloadView.setVisibility(View.GONE);
        holder.removeView.setVisibility(View.GONE);
        holder.statusLayout.setVisibility(View.VISIBLE);
        File tempFile=new File(AppConstants.baseDir.getAbsolutePath()+"/temp"
                +File.separator+attach.objectid+".mp4");
        File targetFile =new File(CacheDirs.videoDir + File.separator+attach.objectid+".mp4");

        DownloadTask2 downloadTask;
        DownloadCallback callback=new DownloadCallback(context,holder,attach,knowledge,targetFile,tempFile);
        downloadTask=new DownloadTask2(callback);
        downloadTask.setUrl(http);
        downloadTask.setObjectId(attach.objectid);
        // The task writes to the temp path; only DownloadCallback.onComplete moves the file into
        // the video directory.
        downloadTask.setSavePath(AppConstants.baseDir.getAbsolutePath()+ "/temp" +File.separator+attach.objectid+".mp4");
        downloadTask.setThreadCount(0);
        // DownloadTask2 extends Thread but is passed to the executor as a Runnable. Its run()
        // executes on the executor's one thread, so attachments download one after another in the
        // order queued.
        executor.execute(downloadTask);
        // A task for the same objectid replaces the earlier map entry, so the map holds the newest
        // task for each attachment.
        downloadTasks.put(attach.objectid,downloadTask);
    }

    /**
     * Returns 0 when the root list, the node, or its child list is null.
     */
    private int countChildren(int groupPosition) {
        if (rootKnowledge == null) {
            return 0;
        }
        if (rootKnowledge.get(groupPosition) == null || rootKnowledge.get(groupPosition).childList == null) {
            return 0;
        }
        return rootKnowledge.get(groupPosition).childList.size();
    }

    /**
     * Looks up the group row's views once so binding does no findViewById calls.
     */
    public static class GroupViewHolder extends ExpandableAdapter.ViewHolder {
        public View itemView;

        public View lineView;
        public ViewGroup nodeLayout;
        public TextView indexView;
        public TextView titleView;
        public ImageView statusIcon;

        public GroupViewHolder(View itemView, ExpandableAdapter adapter) {
            super(itemView, adapter);
            this.itemView = itemView;
            lineView = itemView.findViewById(R.id.full_line);
            nodeLayout = itemView.findViewById(R.id.part_node);
            indexView = itemView.findViewById(R.id.tv_part_index);
            titleView = itemView.findViewById(R.id.tv_part_title);
            statusIcon = itemView.findViewById(R.id.iv_status);
        }
    }

    /**
     * Looks up the chapter row's views once, including the download, remove and progress controls
     * that the cache logic toggles.
     */
    public static class ChildViewHolder extends ExpandableAdapter.ViewHolder {
        public View itemView;

        public TextView iconView;
        public TextView indexView;
        public TextView titleView;
        public View currentItemView;
        public RelativeLayout jobProgressLayout;
        public ProgressBar jobProgressBar;
        public TextView jobProgressText;
        public TextView checkView;

        //章节下载成分附件相关view
        public TextView downloadView;
        public TextView removeView;
        public RelativeLayout statusLayout;
        public RoundProgressBar progressView;

        public ChildViewHolder(View itemView, ExpandableAdapter adapter) {
            super(itemView, adapter);
            this.itemView = itemView;
            iconView = itemView.findViewById(R.id.tv_icon);
            indexView = itemView.findViewById(R.id.tv_sub_index);
            titleView = itemView.findViewById(com.fanzhou.R.id.tv_title);
            currentItemView = itemView.findViewById(R.id.v_cur_item);
            jobProgressLayout = itemView.findViewById(R.id.job_progress);
            jobProgressBar = itemView.findViewById(R.id.pb_job);
            jobProgressText = itemView.findViewById(R.id.tv_job_progress);
            checkView = itemView.findViewById(R.id.tv_chapter_check);

            downloadView = itemView.findViewById(R.id.tv_chapter_download);
            removeView = itemView.findViewById(R.id.tv_chapter_remove);
            statusLayout = itemView.findViewById(R.id.chapter_status);
            progressView = itemView.findViewById(R.id.chapter_progress);
        }
    }


    /**
     * 设置当前知识点
     */
    public void setCurrentKnowledge(Knowledge knowledge,boolean isClick) {
        if (knowledge.getShowStatus() == KnowledgeShowStatus.CAN_NOT_LOOK) {
            return;
        }
        Account act = AccountManager.getInstance().getAccount();

        String lastId=loadSavedKnowledgeId(knowledge.id,act);

        if(isClick) {
            //查看知识点时记录，今后打开默认观看这个知识点（所有课程）
            SharedPrefs.putString(context, act.getPuid() + "_knowledge_id", knowledge.id);
        }

        // Cleared first so that, when nothing qualifies, the result is -1 and "".
        selectedIndex = -1;
        selectedId = "";
        if (!StringUtils3.isEmpty(lastId)) {
            // A saved id counts only for a node of layer above 1 that is not locked. For example,
            // id "k7" at index 4, layer 2 and OPEN gives selectedIndex 4. A match that fails this
            // test breaks out to the fallback instead of searching on.
            for (int i = 0; i < allKnowledge.size(); i++) {
                Knowledge one = allKnowledge.get(i);
                if (lastId.equals(one.id)) {
                    if (one.layer > 1 && one.getShowStatus() != KnowledgeShowStatus.LOCK) {
                        selectedId = lastId;
                        selectedIndex = i;
                        return;
                    }
                    break;
                }
            }
        }

        //找打第一个章节
        for (int i = 0; i < allKnowledge.size(); i++) {
            Knowledge one = allKnowledge.get(i);
            if (one.layer > 1 && one.getShowStatus() != KnowledgeShowStatus.LOCK) {
                // This fallback sets selectedId and selectedIndex to the entry it found.
                selectedId = one.id;
                selectedIndex = i;
                return;
            }
        }
    }

    /**
     * Returns null when the account has never saved a chapter; the key depends only on the
     * account's puid.
     */
    private String loadSavedKnowledgeId(String knowledgeId, Account act) {
        if (SharedPrefs.contains(context, act.getPuid() + "_knowledge_id")) {
            return SharedPrefs.getString(context, act.getPuid() + "_knowledge_id", null);
        }
        return null;
    }

    /**
     * An inner class, so it reads the adapter's cacheManager. The paused flag is checked only when
     * run() starts, while pause() reaches the downloader only once run() has created it.
     */
    public class DownloadTask2 extends Thread {
        public String objectId;
        public String url;
        public int threadCount;
        public RangeDownloader downloader=null;
        public DownloadEntry listener;
        public boolean paused=false;
        public int fileSize;
        public String savePath;

        public void setPaused(boolean paused) {
            this.paused = paused;
        }

        public void setSavePath(String savePath) {
            this.savePath = savePath;
        }

        public void setObjectId(String objectId) {
            this.objectId = objectId;
        }
        /**
         * Free bytes on external storage are block size times available blocks, for example 4096 ×
         * 1,000,000 = 4,096,000,000. When storage is not mounted it returns 0, so run() reports
         * storage full for any positive file size.
         */
        public long getAvailableSpace(){
            File sdcard = null;
            StatFs statFs = null;
            long size = 0L;
            long availableSize = 0L;
            long availableCount = 0L;
            if (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())) {
                sdcard = android.os.Environment.getExternalStorageDirectory();
                statFs = new StatFs(sdcard.getPath());
                size = statFs.getBlockSize();
                availableCount = statFs.getAvailableBlocks();
                Logger.info("downloadVideo","SDCard block size==============="+size);
                Logger.info("downloadVideo","SDCard available block count==============="+availableCount);
                availableSize = size * availableCount;
                return availableSize;
            }else
                return 0L;
        }

        public DownloadTask2(DownloadEntry listener){
            this.listener = listener;
        }

        public String getObjectId() {
            return objectId;
        }

        public boolean isPaused(){
            return paused;
        }

        public void pause(){
            if(downloader!=null){
                downloader.pause();
            }
        }

        /**
         * Order matters: the listener is set before the size query; a size of 0 or less reports an
         * error. onSizeKnown fires before the space check so the callback holds the expected size,
         * and onComplete is sent only when the downloader reports finished after download()
         * returns.
         */
        @Override
        public void run() {
            if(paused){
                return;
            }
            downloader = new RangeDownloader(
                    cacheManager, objectId, url, savePath,1, threadCount);
            try { // 调用下载器开始下载
                downloader.setListener(listener);
                fileSize =downloader.getFileSize();
                if(fileSize <= 0){
                    listener.onError(objectId,null);
                    return;
                }
                // 已知文件大小
                //发送文件大小(Send file size)
                listener.onSizeKnown(objectId, fileSize);
                if(getAvailableSpace()<fileSize){
                    listener.onStorageFull(objectId);
                    return;
                }
                Logger.info("downloadVideo","File Service fileSize " + fileSize);
                downloader.download();

                if(downloader.isFinished()){
                    if(listener!=null) listener.onComplete(objectId);
                    Logger.info("downloadVideo", objectId + " download finished11111111111111111");

                }
            }catch(Exception e) {
                e.printStackTrace();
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

        public void setThreadCount(int threadCount) {
            this.threadCount = threadCount;
        }

        public DownloadEntry getListener() {
            return listener;
        }

        public void setListener(DownloadEntry listener) {
            this.listener = listener;
        }


    }

    /**
     * One callback per attachment. Its calls arrive on the download thread, so every view change
     * is posted through runOnUiThread. The holder, context and view can be replaced by
     * bindChildView to follow recycled rows.
     */
    public class DownloadCallback implements DownloadEntry {
        public Context context;
        public Knowledge knowledge;
        public Attachment attachment;
        public ChildViewHolder holder;
        public File targetFile;
        public File tempFile;
        public int totalSize;
        public View view;
        public DownloadCallback(Context context, ChildViewHolder holder,Attachment attachment,Knowledge knowledge,File targetFile,File tempFile) {
            this.context = context;
            this.holder = holder;
            this.attachment = attachment;
            this.knowledge=knowledge;
            this.targetFile=targetFile;
            this.tempFile=tempFile;
            this.view=view;
        }
        @Override
        public void onStart(String s) {
        }
        @Override
        public void onProgress(String objectId, int downloadedSize, int fileSize) {
            Map<String,Map<String,Map<String,Integer>>> chapterProgress=CourseChapterAdapter.downloadProgress;
            if(chapterProgress!=null){
                Map<String,Map<String,Integer>> nodeProgress=chapterProgress.get(knowledge.id);
                if(nodeProgress!=null){
                    // The per-attachment map is the one startDownload created, so the update is
                    // also visible to later binds.
                    Map<String,Integer> attachProgress=nodeProgress.get(objectId);
                    attachProgress.put("exist",downloadedSize);
                    attachProgress.put("total",fileSize);
                    nodeProgress.put(objectId,attachProgress);

                    //计算所有附件下载进度总和
                    int existTotal=0;
                    int total=0;
                    for(Map<String,Integer> temp:nodeProgress.values()){
                        if(temp.size()==0){
                            temp.put("exist",0);
                            temp.put("total",0);
                        }
                        existTotal+=temp.get("exist");
                        total+=temp.get("total");
                    }
                    float progress = (float) existTotal / total;
                    int progressInit=(int)(progress * 100);
                    ((Activity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            holder.progressView.setProgress(progressInit);
                        }
                    });
                }
            }
            // On mobile data without permission every task in every chapter is paused and a dialog
            // asks whether to go on. With no network at all every download is stopped and
            // discarded.
            if(CommonUtils2.isNetworkConnected(context)){
                // isAllowMobileDownload belongs to the adapter that created this callback, because
                // DownloadCallback is an inner class.
                if(!CommonUtils2.isWifi(context) && !(isAllowMobileDownload())){
                    for(DownloadTask2 downloadTask:downloadTasks.values()){
                        downloadTask.pause();
                    }
                    try{
                        ((Activity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(((Activity) context).isFinishing()){
                                    return;
                                }
                                CustomerDialog dialog=new CustomerDialog(context);
                                dialog.setMessageText("当前为3G/4G网络，要继续吗？").setConfirmButton(com.fanzhou.R.string.dialog_confirm_button, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which) {
                                        // Confirming allows mobile data for this adapter, deletes
                                        // the records and files of every attachment in
                                        // downloadProgress, and restarts every task in
                                        // downloadTasks from the start with its stored URL.
                                        setAllowMobileDownload(true);
                                        for(Map<String,Map<String,Integer>> nodeTemp:downloadProgress.values()){
                                            for(String objectIdTemp:nodeTemp.keySet()){
                                                cacheManager.delete(objectIdTemp);
                                                File file=new File(CacheDirs.videoDir+ File.separator+objectIdTemp+".mp4");
                                                File tempFile=new File(AppConstants.baseDir.getAbsolutePath()+"/temp"
                                                        +File.separator+objectIdTemp+".mp4");
                                                if(file.exists()){
                                                    file.delete();
                                                }
                                                if(tempFile.exists()){
                                                    tempFile.delete();
                                                }
                                            }
                                        }
                                        // Iterating a ConcurrentHashMap while startDownloadTask
                                        // puts into it throws no ConcurrentModificationException.
                                        // The restarted tasks queue behind whatever the executor
                                        // is running.
                                        for(String key:downloadTasks.keySet()){
                                            DownloadTask2 downloadTask = downloadTasks.get(key);
                                            DownloadCallback callback=(DownloadCallback)downloadTask.getListener();
                                            Knowledge knowledge=callback.getKnowledge();
                                            View view=callback.getView();
                                            String url=downloadTask.getUrl();
                                            Attachment attachment=callback.getAttachment();
                                            startDownloadTask(url,attachment,callback.getHolder(),knowledge);
                                        }
                                    }
                                }).setCancelButton(com.fanzhou.R.string.dialog_cancel_button, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which) {
                                        // Cancelling discards the same records and files, clears
                                        // all progress entries, and refreshes the list so rows
                                        // return to their on-disk state.
                                        for(Map<String,Map<String,Integer>> nodeTemp:downloadProgress.values()){
                                            for(String objectIdTemp:nodeTemp.keySet()){
                                                cacheManager.delete(objectIdTemp);
                                                File file=new File(CacheDirs.videoDir+ File.separator+objectIdTemp+".mp4");
                                                File tempFile=new File(AppConstants.baseDir.getAbsolutePath()+"/temp"
                                                        +File.separator+objectIdTemp+".mp4");
                                                if(file.exists()){
                                                    file.delete();
                                                }
                                                if(tempFile.exists()){
                                                    tempFile.delete();
                                                }
                                            }
                                        }
                                        downloadProgress.clear();
                                        ((Activity)context).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                notifyDataSetChanged();
                                            }
                                        });
                                    }
                                });
                                dialog.show();
                            }
                        });
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }else{
                // Without a connection every task is paused and every partial or finished file
                // tracked in downloadProgress is deleted before the list is refreshed with a
                // toast.
                for(DownloadTask2 downloadTask:downloadTasks.values()){
                    downloadTask.pause();
                }
                for(Map<String,Map<String,Integer>> nodeTemp:downloadProgress.values()){
                    for(String objectIdTemp:nodeTemp.keySet()){
                        cacheManager.delete(objectIdTemp);
                        File file=new File(CacheDirs.videoDir+ File.separator+objectIdTemp+".mp4");
                        File tempFile=new File(AppConstants.baseDir.getAbsolutePath()+"/temp"
                                +File.separator+objectIdTemp+".mp4");
                        if(file.exists()){
                            file.delete();
                        }
                        if(tempFile.exists()){
                            tempFile.delete();
                        }
                    }
                }
                downloadProgress.clear();
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils2.showToast(CourseChapterAdapter.this.context,"失去网络连接...");
                        notifyDataSetChanged();
                    }
                });
            }
        }
        @Override
        public void onStop(String objectId) {

        }

        /**
         * The temp file is accepted only when its length equals the size from onSizeKnown. For
         * example, expected 10,485,760 and found 10,485,760 leads to the rename; found 9,000,000
         * purges the whole chapter.
         */
        @Override
        public void onComplete(final String objectId) {

            try {
                Logger.info("downloadVideo","下载完成！！！");
                long fileSize = tempFile.length();//获取文件大小
                if (fileSize == totalSize) {
                    // The video directory is created on demand so the rename has a target.
                    File parentFile = targetFile.getParentFile();
                    if(!parentFile.exists()){
                        parentFile.mkdirs();
                    }
                    tempFile.renameTo(targetFile);//改名
                    if(targetFile.exists()){
                        try{
                            // The finished path is registered with CacheMonitor on a separate
                            // thread, and only if it is not already listed.
                            new Thread(){
                                @Override
                                public void run() {
                                    if(CacheMonitor.getInstance().contains(targetFile.getAbsolutePath()))
                                        return;
                                    CacheMonitor.getInstance().add(targetFile.getAbsolutePath());
                                }
                            }.start();

                        }catch(Exception e){
                            Logger.error("NewKnowledgeAdapter", Log.getStackTraceString(e));
                        }
                    }
                    // The chapter counts as cached only when every attachment's final file exists.
                    // Until then the row keeps showing progress while the other downloads go on.
                    int countMp4PeopleExist=0;
                    long fileSizeCount=0;
                    for(Attachment attach:knowledge.attachmentList){
                        File targetFile =new File(CacheDirs.videoDir + File.separator+attach.objectid+".mp4");

                        if(targetFile.exists()){
                            countMp4PeopleExist++;
                            fileSizeCount+=targetFile.length();
                        }
                    }
                    if(countMp4PeopleExist==knowledge.attachmentList.size()){
                        String filesizeStr=formatSize(fileSizeCount);
                        // Once the chapter is complete its tasks and progress entry are dropped,
                        // so later binds take the remove-button path from the files alone.
                        for(Attachment attach:knowledge.attachmentList){
                            downloadTasks.remove(attach.objectid);
                        }
                        downloadProgress.remove(knowledge.id);
                        ((Activity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                holder.downloadView.setVisibility(View.GONE);
                                holder.removeView.setVisibility(View.VISIBLE);
                                holder.statusLayout.setVisibility(View.GONE);
                                holder.removeView.setText(filesizeStr);
                                ToastUtils2.showTip(CourseChapterAdapter.this.context,"缓存后的视频，学习仍需网络，但不再消耗视频流量。");
                            }
                        });
                    }
                } else {

                    //删除当前任务的所有缓存
                    for(Attachment attach:knowledge.attachmentList){
                        String objectIdTemp=attach.objectid;
                        DownloadTask2 downloadTask = downloadTasks.get(objectIdTemp);
                        if(downloadTask != null){
                            downloadTask.pause();//暂停下载
                        }
                        //删除缓存任务和数据库下载进度记录、删除缓存文件
                        downloadTasks.remove(objectIdTemp);
                        cacheManager.delete(objectIdTemp);
                        File file=new File(CacheDirs.videoDir+ File.separator+objectIdTemp+".mp4");
                        File temp=new File(AppConstants.baseDir.getAbsolutePath()+"/temp"
                                +File.separator+objectIdTemp+".mp4");
                        if(file.exists()){
                            file.delete();
                        }
                        if(temp.exists()){
                            temp.delete();
                        }
                    }
                    downloadProgress.remove(knowledge.id);
                    //更新UI
                    ((Activity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils2.showToast(CourseChapterAdapter.this.context,"下载文件失败！");
                            holder.downloadView.setVisibility(View.VISIBLE);
                            holder.removeView.setVisibility(View.GONE);
                            holder.statusLayout.setVisibility(View.GONE);
                        }
                    });
                    return;
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public void onError(String objectId, Exception error) {
            try {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(ImageLoader2.isFinishing(CourseChapterAdapter.this.context)){
                            return;
                        }
                        AlertDialog dialog=new AlertDialog.Builder(CourseChapterAdapter.this.context)
                                .setMessage("下载文件出错!").setPositiveButton(R.string.i_know,null).create();
                        dialog.show();
                        PopupManager.getInstance().add(dialog);
                        //删除当前任务
                        downloadTasks.remove(attachment.objectid);
                        if(tempFile.exists()) tempFile.delete();
                        //更新UI
                        holder.downloadView.setVisibility(View.VISIBLE);
                        holder.removeView.setVisibility(View.GONE);
                        holder.statusLayout.setVisibility(View.GONE);

                    }
                });
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public void onSizeKnown(String objectid, int fileSize) {
            Logger.info("downloadVideo","文件大小为。。。"+fileSize);
            this.totalSize = fileSize;
        }

        @Override
        public void onStorageFull(String objectId) {
            try{
                if(ImageLoader2.isFinishing(context)){
                    return;
                }
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(ImageLoader2.isFinishing(getContext())){
                            return;
                        }
                        AlertDialog dialog=new AlertDialog.Builder(CourseChapterAdapter.this.context)
                                .setMessage("内存空间不足!").setPositiveButton(R.string.i_know,null).create();
                        dialog.show();
                        PopupManager.getInstance().add(dialog);
                        //删除当前任务
                        downloadTasks.remove(attachment.objectid);
                        if(tempFile.exists()) tempFile.delete();

                        holder.downloadView.setVisibility(View.VISIBLE);
                        holder.removeView.setVisibility(View.GONE);
                        holder.statusLayout.setVisibility(View.GONE);
                    }
                });
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        public View getView() {
            return view;
        }

        /**
         * bindChildView calls this to point the callback at the row now on screen.
         */
        public void setView(View view) {
            this.view = view;
        }

        public Context getContext() {
            return context;
        }

        /**
         * bindChildView refreshes this so dialogs and runOnUiThread use the current context.
         */
        public void setContext(Context context) {
            this.context = context;
        }

        public ChildViewHolder getHolder() {
            return holder;
        }

        /**
         * Replaced on each bind so completion and progress update the row showing this chapter
         * now.
         */
        public void setHolder(ChildViewHolder holder) {
            this.holder = holder;
        }

        public Knowledge getKnowledge() {
            return knowledge;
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
    }

    /**
     * False for each new adapter, so a new list asks again before using mobile data.
     */
    public boolean isAllowMobileDownload() {
        return allowMobileDownload;
    }

    /**
     * Returns the value it was given.
     */
    public boolean setAllowMobileDownload(boolean allowMobileDownload) {
        this.allowMobileDownload = allowMobileDownload;
        return allowMobileDownload;
    }
}
