/*
 * Queues note video attachments, compresses them one at a time, uploads a cover image and then the
 * video file, and writes the result back into the note. The enqueue methods add entries to the
 * static pendingUploads list and call compressVideo. While the compressing flag is set,
 * compressVideo parks new work in compressQueue. uploadAttachmentVideo then picks a cover,
 * uploadThumbnails uploads it, and uploadVideoToServer sends the file. On success the AttVideo is
 * filled in and either applied directly or handed to NoteVideoUpdater. All state is static and
 * shared, and registered listeners are called at each stage.
 */
package app.video.upload;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.UploadAttachment;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.Result;
import com.fanzhou.to.TDataList;
import com.fanzhou.to.TList;

import app.core.task.BackgroundTask;
import app.core.task.TaskCallback;
import e.g.i.e.e.c.TaskExecutor;
import app.compress.VideoCompressor;
import app.compress.config.CompressConfig;
import app.note.event.NoteStatusEvent;
import app.storage.CacheDirs;

import app.misavio.AppConstants;
import app.base2.Codes;
import app.base2.ThreadPools;
import app.async.DataListTask;
import app.cloud.upload.FileUploadTask;
import app.attachment.UploadCallback;
import app.media.ImageUploadUtil;
import app.media.ImageUtils;
import app.media.VideoAttachmentHelper;
import app.log.Logger;
import app.net.http2.StringUtils3;
import app.note.detail2.NoteEditorFragment2;
import json.gson.GsonProvider;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Executor;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoUploader {

	/**
	 * Stores the context in the static field that every static method reads. uploadVideoToServer
	 * and uploadThumbnails therefore need an instance to have been built first.
	 */
	public VideoUploader(Context context){
		this.context = context;
	}

	public static Context context;
	public static VideoUploader instance;
	/**
	 * Every video upload currently tracked. Entries are matched by file path, source and note id
	 * rather than by equals. They leave on a successful apply, on failure outside a FROM_NOTE
	 * note, on re-enqueue, or on cancelUploads.
	 */
	public static ArrayList<UploadAttachment> pendingUploads = new ArrayList<>();
	/**
	 * Attachments waiting while another compression runs. The head is started when the running one
	 * ends, and it stays in the list until its own callback removes it.
	 */
	public static ArrayList<UploadAttachment> compressQueue = new ArrayList<>();
	/**
	 * A HashSet, so registering the same callback twice has no extra effect.
	 */
	public static Set<UploadCallback> listeners = new HashSet<>();
	public static FileUploadTask uploadTask;
	/**
	 * uploadExecutor runs FileUploadTask, ThumbnailLoader and NoteVideoUpdater. thumbnailExecutor
	 * runs the cover image uploads.
	 */
	public static Executor uploadExecutor = ThreadPools.newExecutor(99);
	public static Executor thumbnailExecutor = ThreadPools.newExecutor(99);
	public static Handler mainHandler = new Handler(Looper.getMainLooper());
	public static boolean enabled;
	/** Whether a video is being compressed right now. */
	public static boolean compressing = false;
	public static float defaultRatio = 0.2f;
	/**
	 * Written into AttVideo by NoteVideoUpdater.
	 */
	public static String videoType = "";

	/**
	 * Creates the single instance on the first call. Later calls ignore their context argument.
	 */
	public static VideoUploader getInstance(Context context) {
		if (instance == null) {
			// Using the application context keeps the static field from holding a shorter-lived
			// context.
			instance = new VideoUploader(context.getApplicationContext());
		}
		return instance;
	}

	public void addListener(UploadCallback uploadCallBack) {
		listeners.add(uploadCallBack);
	}

	public void removeListener(UploadCallback uploadCallBack) {
		listeners.remove(uploadCallBack);
	}

	/**
	 * Only the most recently started upload task is held in uploadTask, so this reaches that one
	 * task. compressQueue is left as it is.
	 */
	public void cancelUploads() {
		try {
			this.pendingUploads.clear();
			if (uploadTask != null) {
				uploadTask.shutdownConnections();
				uploadTask.cancel(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 多视频压缩
	 */
	@RequiresApi(api = Build.VERSION_CODES.KITKAT)
	public void enqueueVideos(ArrayList<UploadAttachment> attachments) {
		if (attachments.isEmpty()) {
			return;
		}

		// 将未文件上传的attachment加入待上传队列
		for (int i = 0; i < attachments.size(); i++) {
			UploadAttachment uploadAttachment = attachments.get(i);
			if (TextUtils.isEmpty(uploadAttachment.getAttachment().getAtt_video().getObjectId2())) {
				if(!TextUtils.isEmpty(uploadAttachment.getAttachment().getAtt_video().getFile_path())){
					for (UploadAttachment item: pendingUploads) {
						if (item.getAttachmentType() != uploadAttachment.getAttachmentType()) {
							continue;
						}
						if (TextUtils.equals(uploadAttachment.getAttachment().getAtt_video().getFile_path(), item.getAttachment().getAtt_video().getFile_path())
								&& uploadAttachment.getFrom() == item.getFrom() && TextUtils.equals(item.getId(), uploadAttachment.getId())) {
							attachments.remove(i);
							i--;
							break;
						}
					}

				} else {
					attachments.remove(i);
					i--;
				}
			} else {
				attachments.remove(i);
				i--;
			}
		}

		// 待上传附件加入队列
		if (!attachments.isEmpty()) {
			// The survivors are tracked as pending before compression starts.
			pendingUploads.addAll(attachments);
			compressPendingVideos(attachments);
		}
	}


	@RequiresApi(api = Build.VERSION_CODES.KITKAT)
	public void enqueueVideo(UploadAttachment uploadAttachment) {
		// Anything that already has objectId2, or has no local file path, is silently ignored.
		if (TextUtils.isEmpty(uploadAttachment.getAttachment().getAtt_video().getObjectId2())) {
			if(!TextUtils.isEmpty(uploadAttachment.getAttachment().getAtt_video().getFile_path())){

				for (UploadAttachment item: pendingUploads) {
					if (item.getAttachmentType() != uploadAttachment.getAttachmentType()) {
						continue;
					}
					if (TextUtils.equals(uploadAttachment.getAttachment().getAtt_video().getFile_path(), item.getAttachment().getAtt_video().getFile_path())
							&& uploadAttachment.getFrom() == item.getFrom() && TextUtils.equals(item.getId(), uploadAttachment.getId())) {
						// The existing comment marks 0 as still uploading. Any other value
						// replaces the old entry with the new one. Breaking right after remove
						// stops the for-each before it touches the changed list, which would
						// otherwise throw ConcurrentModificationException.
						if(item.getIsUploaded()==0){
							return;//正在上传中
						}else{
							pendingUploads.remove(item);
							break;
						}
					}
				}

				pendingUploads.add(uploadAttachment);
				ArrayList<UploadAttachment> attachments = new ArrayList<>();
				attachments.add(uploadAttachment);
				compressPendingVideos(attachments);
			}
		}
	}


	@RequiresApi(api = Build.VERSION_CODES.KITKAT)
	public void enqueueVideoAttachment(Attachment attachment, String noteId, int from) {
		if (attachment != null && attachment.getAttachmentType() == 29) {

		} else {
			return;
		}
		if (!TextUtils.isEmpty(noteId)) {

		} else {
			return;
		}

		if (TextUtils.isEmpty(attachment.getAtt_video().getObjectId2())) {

		} else {
			return;
		}

		if (!TextUtils.isEmpty(attachment.getAtt_video().getFile_path())) {

		} else {
			return;
		}

		for (int i = 0; i < pendingUploads.size(); i++) {
			UploadAttachment item = pendingUploads.get(i);
			// Unlike enqueueVideo, this match does not compare attachment types.
			if (!TextUtils.isEmpty(attachment.getAtt_video().getFile_path())
					&& TextUtils.equals(attachment.getAtt_video().getFile_path(), item.getAttachment().getAtt_video().getFile_path())
					&& from == item.getFrom()
					&& TextUtils.equals(noteId, item.getId())) {
				// The old entry is removed and reset to 0 before re-enqueueing. enqueueVideo's
				// duplicate scan then finds nothing and re-adds this same object, not a new
				// wrapper.
				pendingUploads.remove(i);
				item.setIsUploaded(0);

				// 添加到待上传队列
				enqueueVideo(item);
				return;
			}
		}

		// Otherwise a fresh wrapper is built with type 29 and status 0.
		UploadAttachment uploadAttachment = new UploadAttachment();
		uploadAttachment.setAttachment(attachment);
		uploadAttachment.setId(noteId);
		uploadAttachment.setFrom(from);
		uploadAttachment.setAttachmentType(29);
		uploadAttachment.setIsUploaded(0);

		// 添加到待上传队列
		enqueueVideo(uploadAttachment);
	}

	/**
	 * Returns the isUploaded value of the first matching pending entry, or -1 when the attachment
	 * is not a type-29 video or is not pending. Status is 0 while queued and becomes 1 after any
	 * server response, successful or not.
	 */
	public int getUploadStatus(Attachment attachment, int from, String noteId) {

		if (attachment != null && attachment.getAttachmentType() == 29) {

		} else {
			return -1;
		}
		for (int i = 0; i < pendingUploads.size(); i++) {
			UploadAttachment item = pendingUploads.get(i);
			if (!TextUtils.isEmpty(attachment.getAtt_video().getFile_path())
					&& TextUtils.equals(attachment.getAtt_video().getFile_path(), item.getAttachment().getAtt_video().getFile_path())
					&& item.getFrom() == from
					&& TextUtils.equals(noteId, item.getId())) {
				return item.getIsUploaded();
			}
		}
		return -1;
	}

	/**
	 * 是否待压缩列表
	 */
	public static boolean isQueuedForCompression(UploadAttachment attachment) {
		return containsInCompressQueue(attachment);
	}

	/**
	 * 创建待压缩任务
	 */
	@RequiresApi(api = Build.VERSION_CODES.KITKAT)
	public static void compressPendingVideos(ArrayList<UploadAttachment> attachmentlist) {
		// Null or non-video entries are skipped, and so are videos without att_video, with
		// objectId2 already set, or without a local path.
		if (attachmentlist == null || attachmentlist.isEmpty()) {
			return;
		}
		for (int i = 0; i < attachmentlist.size(); i++) {
			UploadAttachment uploadAttachment = attachmentlist.get(i);
			if (uploadAttachment != null && uploadAttachment.getAttachmentType() == 29) {

			} else {
				continue;
			}
			Attachment attac = uploadAttachment.getAttachment();
			if (attac.getAtt_video() != null && TextUtils.isEmpty(attac.getAtt_video().getObjectId2())) {

			} else {
				continue;
			}
			if (TextUtils.isEmpty(attac.getAtt_video().getFile_path())) {
				continue;
			}

			compressVideo(uploadAttachment);
		}
	}

	/**
	 * Returns a frame from the video, or null when the source can't be read. A null frame also
	 * ends in null, because bitmap.toString() then throws inside the try.
	 */
	public static Bitmap extractFrame(String videoPath) {
		writeLog("----------getVideoBitmap-----------------path==" + videoPath);
		MediaMetadataRetriever media = new MediaMetadataRetriever();
		try {
			media.setDataSource(videoPath);
			Bitmap bitmap = media.getFrameAtTime();
			writeLog("----------getVideoBitmap-----------------Bitmap==" + bitmap.toString());
			return bitmap;
		} catch (Exception ex) {
			return null;
		} finally {
			// Release runs in finally, so the retriever is freed on both the return and the
			// exception path.
			try { media.release(); } catch (java.io.IOException ignored) { }
		}
	}

	/**
	 * Appends to a per-day file named from the date, an underscore and the account puid, under the
	 * app's log/temp directory. AccountManager must therefore return account info. Each entry is a
	 * timestamp line, then the literal text msg directly followed by the message, then a newline.
	 */
	public static void writeLog(String msg) {
		String dataf = "yyyyMMdd";
		String timef = "yyyy-MM-dd HH:mm:ss";
		String date = new SimpleDateFormat(dataf).format(new Date());
		String time = new SimpleDateFormat(timef).format(new Date());
		File dir = new File(AppConstants.baseDir + File.separator + "log/temp");
		File file = new File(dir, date + "_" + AccountManager.getInstance().getAccountInfo().getPuid() + ".log");
		StringWriter sw = new StringWriter();
		sw.append(time).append('\n');
		try {
			sw.append("msg");
		} catch (Exception e) {
			e.printStackTrace();
		}
		sw.append(msg).append("\n");
		Logger.write(file, sw.toString());
	}

	public static void compressVideo(final UploadAttachment uploadAttachment) {
		// A missing attachment or video returns silently, without upload or listener calls.
		if (uploadAttachment == null || uploadAttachment.getAttachment() == null || uploadAttachment.getAttachment().getAtt_video() == null) {
			return;
		}
		String videoPath = uploadAttachment.getAttachment().getAtt_video().getFile_path();
		// An empty or non-file path, or a platform below JELLY_BEAN_MR2, skips compression and
		// uploads the original path directly.
		if (TextUtils.isEmpty(videoPath)) {
			uploadAttachmentVideo(uploadAttachment);
			return;
		}
		File videoFile = new File(videoPath);
		if (!videoFile.isFile()) {
			uploadAttachmentVideo(uploadAttachment);
			return;
		}

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			uploadAttachmentVideo(uploadAttachment);
			return;
		}

		// Only one compression runs at a time. Later requests are queued once, with duplicates
		// found by note id and file path.
		if (compressing) {
			if (!containsInCompressQueue(uploadAttachment))
				compressQueue.add(uploadAttachment);
			return;
		}

		final File outputFile = new File(CacheDirs.videoDir, "VIDEO_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".mp4");
		File outputParentFile = outputFile.getParentFile();
		if (!outputParentFile.exists()) {
			outputParentFile.mkdirs();
		}
		try {
			// The flag is set before compress starts, so any call arriving meanwhile goes to the
			// queue.
			compressing = true;
			VideoCompressor.getInstance().compress(videoFile.getPath(), outputFile.getAbsolutePath(), new CompressConfig(), new VideoCompressor.CompressListener() {
				@Override
				public void onSuccess() {
					// When the output exists, its path and size are recorded so
					// uploadAttachmentVideo sends the compressed file. Otherwise the original file
					// is sent.
					if (outputFile != null && outputFile.isFile()) {
						uploadAttachment.getAttachment().getAtt_video().setCompressPath(outputFile.getPath());
						uploadAttachment.getAttachment().getAtt_video().setFileLength(outputFile.length());
						uploadAttachmentVideo(uploadAttachment);
					} else {
						uploadAttachmentVideo(uploadAttachment);
					}
					if (isQueuedForCompression(uploadAttachment)) {
						getCompressQueue().remove(uploadAttachment);
					}
					// The flag is cleared before the head is started, so compressVideo runs that
					// head instead of queueing it again.
					setCompressing(false);
					if (getCompressQueue() != null && !getCompressQueue().isEmpty()) {
						startCompressing((UploadAttachment) getCompressQueue().get(0));
					}
				}

				@Override
				public void onCancel() {
					if (isQueuedForCompression(uploadAttachment)) {
						getCompressQueue().remove(uploadAttachment);
					}
					setCompressing(false);
					if (getCompressQueue() != null && !getCompressQueue().isEmpty()) {
						startCompressing((UploadAttachment) getCompressQueue().get(0));
					}
				}

				@Override
				public void onFailure(Exception e) {
					// No compress path is set on failure, so the upload falls back to the original
					// file.
					uploadAttachmentVideo(uploadAttachment);
					if (isQueuedForCompression(uploadAttachment)) {
						getCompressQueue().remove(uploadAttachment);
					}
					setCompressing(false);
					if (getCompressQueue() != null && !getCompressQueue().isEmpty()) {
						startCompressing((UploadAttachment) getCompressQueue().get(0));
					}
				}

				@Override
				public void onProgress(double value) {

				}
			});
		} catch (IOException e) {
			// Same recovery as onFailure, done inline because the compress call itself threw.
			e.printStackTrace();
			uploadAttachmentVideo(uploadAttachment);
			if (containsInCompressQueue(uploadAttachment)) {
				compressQueue.remove(uploadAttachment);
			}
			compressing = false;
			if (compressQueue != null && !compressQueue.isEmpty()) {
				compressVideo(compressQueue.get(0));
			}
		}
	}

	public static void startCompressing(UploadAttachment uploadAttachment) {
		compressVideo(uploadAttachment);
	}

	/**
	 * Matches on note id and file path when both videos are non-null. Source and attachment type
	 * are not compared.
	 */
	public static boolean containsInCompressQueue(UploadAttachment uploadAttachment) {
		if (compressQueue.isEmpty()) {
			return false;
		}

		boolean isContains = false;
		for (UploadAttachment item : compressQueue) {
			AttVideo tt = uploadAttachment.getAttachment().getAtt_video();
			AttVideo ttt = item.getAttachment().getAtt_video();
			if (TextUtils.equals(item.getId(), uploadAttachment.getId()) && tt != null && ttt != null && TextUtils.equals(tt.getFile_path(), ttt.getFile_path())) {
				isContains = true;
				break;
			}
		}
		return isContains;
	}

	public static void uploadAttachmentVideo(UploadAttachment uploadAttachment) {
		// Every listener receives onUploadCancel before the upload path is chosen.
		for (UploadCallback callback : listeners) {
			if (callback != null) {
				callback.onUploadCancel(uploadAttachment);
			}
		}
		// The compressed file is preferred, and the original path is used when no compress path
		// exists.
		String filePath = uploadAttachment.getAttachment().getAtt_video().getCompressPath();
		if (TextUtils.isEmpty(filePath)) {
			filePath = uploadAttachment.getAttachment().getAtt_video().getFile_path();
		}
		File file = new File(filePath);
		AttVideo AttVideo = uploadAttachment.getAttachment().getAtt_video();
		// When the file exists, the cover comes from one of three places. An empty cover URL means
		// a frame is extracted. A cover URL naming a real file is decoded off-thread by
		// ThumbnailLoader. Any other cover URL also falls back to frame extraction.
		if (file.exists() && AttVideo != null) {
			String coverUrl = AttVideo.getCoverUrl();
			if (TextUtils.isEmpty(coverUrl)) {
				Bitmap bitmap = extractFrame(file.getPath());
				uploadThumbnails(file, bitmap, uploadAttachment, AttVideo.getVideoLength(), AttVideo.getFileTitle(), AttVideo.getType());

			} else {
				File coverFile = new File(coverUrl);
				if (coverFile.isFile()) {
					uploadExecutor.execute(new ThumbnailLoader(coverFile, file, uploadAttachment, AttVideo));
				} else {
					Bitmap bitmap = extractFrame(file.getPath());
					uploadThumbnails(file, bitmap, uploadAttachment, AttVideo.getVideoLength(), AttVideo.getFileTitle(), AttVideo.getType());
				}
			}
		} else {
			//过滤掉失败的视频
			for (UploadCallback callback : listeners) {
				if (callback != null) {
					callback.onUploadFailed(uploadAttachment);
				}
			}

			// A FROM_NOTE video with a note id stays pending and is marked with status 2 through
			// NoteVideoUpdater. Any other failed entry is dropped from the pending list.
			if (!TextUtils.isEmpty(uploadAttachment.getId()) && AttVideo != null && uploadAttachment.getFrom() == Codes.FROM_NOTE) {
				updateNoteVideo(AttVideo, uploadAttachment, true);
			} else {
				pendingUploads.remove(uploadAttachment);
			}
		}
	}

	public static void uploadVideoCover(File videoFile, Bitmap coverBitmap,
										UploadAttachment attachment, long videoLength, String fileTitle, String type) {
		uploadThumbnails(videoFile, coverBitmap, attachment, videoLength, fileTitle, type);
	}

	/**
	 * 修改笔记中视频节点（HTML）
	 */
	public static void updateNoteVideo(AttVideo AttVideo, UploadAttachment uploadAttachment, boolean isDraft) {
		if (AttVideo == null || uploadAttachment == null) {
			return;
		}
		uploadExecutor.execute(new NoteVideoUpdater(uploadAttachment, isDraft, AttVideo));
	}

	/**
	 * 将上传好的视频添加到Att实体中
	 *
	 * @param AttVideo video相关信息
	 */
	public static void applyUploadedVideo(AttVideo AttVideo, UploadAttachment uploadAttachment) {
		setUploadedVideo(AttVideo, uploadAttachment);
	}

	public static void uploadVideo(final File videoFile, final UploadAttachment uploadAttachment,
									final long videoLength, final String fileTitle, final String type, final String coverUrl) {
		uploadVideoFile(videoFile, uploadAttachment, videoLength, fileTitle, type, coverUrl);
	}

	public static void uploadVideoFile(final File videoFile, final UploadAttachment uploadAttachment,
									   final long videoLength, final String fileTitle, final String type, final String coverUrl) {
		uploadVideoToServer(videoFile, uploadAttachment, videoLength, fileTitle, type, coverUrl, 0f);
	}

	public static void uploadVideoToServer(final File videoFile, final UploadAttachment uploadAttachment,
										   final long videoLength, final String fileTitle, final String type,
										   final String coverUrl, final float ratio) {
		// Each call replaces the static uploadTask, which is the one cancelUploads can stop.
		uploadTask = new FileUploadTask(videoFile, context, 1);
		// The create time is taken when the task is built, not when the server answers.
		final long createTime = System.currentTimeMillis();
		uploadTask.setListener(new FileUploadTask.UploadListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onResult(Result r) {
				// Success needs a non-empty body, a parsable JSON object with result true, and
				// data carrying a non-empty objectId. Every other outcome runs the same branch.
				// For a non-empty note id it sets that id's unread count to 2, clears the current
				// chat id and posts NoteStatusEvent with 2. It then calls onUploadStart on each
				// listener.
				String data = r.getRawData();
				if (!TextUtils.isEmpty(data)) {
					try {
						JSONObject response = new JSONObject(data);
						boolean result = response.optBoolean("result");
						if (result) {
							DalneTiaFile1 dalneTia = GsonProvider.fromJson(response.optString("data"), DalneTiaFile1.class);
							String resId = "";
							String objectId = "";
							String puid = "";
							if (dalneTia != null && !TextUtils.isEmpty(dalneTia.getObjectId())) {
								objectId = dalneTia.getObjectId();
								resId = dalneTia.getResid();
								puid = dalneTia.getPuid();
							}

							if (StringUtils3.isEmpty(objectId)) {
								String TGTAG = uploadAttachment.getId();
								if (!TextUtils.isEmpty(TGTAG)) {
									UnreadCounter.getInstance().setUnreadCount(TGTAG, 2);
									UnreadCounter.getInstance().setCurrentChatId("");
									EventBus.getDefault().post(new NoteStatusEvent(TGTAG, 2));
								}
								for (UploadCallback callback : (Set<UploadCallback>) getListeners()) {
									if (callback != null) {
										callback.onUploadStart(uploadAttachment);
									}
								}
							} else {
								//更新 AttVideo资源，
								Attachment att = uploadAttachment.getAttachment();
								if (att != null && uploadAttachment.getAttachmentType() == 29) {
									AttVideo AttVideo = att.getAtt_video();
									// fileLength is read from the file that was actually sent, so
									// a compressed upload records the compressed size. coverUrl is
									// the value uploadThumbnails received from the cover upload,
									// or empty.
									if (AttVideo != null) {
										AttVideo.setResid(resId);
										AttVideo.setCreateTime(createTime);
										AttVideo.setFileLength(videoFile.length());
										AttVideo.setVideoLength(videoLength);


										AttVideo.setUrl(null);
										AttVideo.setObjectId(null);
										AttVideo.setObjectId2(objectId);
										AttVideo.setFileTitle(fileTitle);
										AttVideo.setType(type);
										AttVideo.setCoverUrl(coverUrl);
										// A note other than the one open in NoteEditorFragment2 is
										// updated in storage through NoteVideoUpdater. The open
										// note, or a wrapper without a note id, has the video
										// applied straight to the attachment and listeners.
										if (!TextUtils.isEmpty(uploadAttachment.getId())) {
											if (!TextUtils.equals(uploadAttachment.getId(), NoteEditorFragment2.currentNoteId)) {
												scheduleNoteVideoUpdate(AttVideo, uploadAttachment, false);
											} else {
												applyUploadedVideo(AttVideo, uploadAttachment);
											}
										} else {
											applyUploadedVideo(AttVideo, uploadAttachment);
										}
									} else {
										// AttVideo is null here, so setUploadedVideo returns at
										// its null check.
										applyUploadedVideo(AttVideo, uploadAttachment);
									}
								}
							}
						} else {
							String TGTAG = uploadAttachment.getId();
							if (!TextUtils.isEmpty(TGTAG)) {
								UnreadCounter.getInstance().setUnreadCount(TGTAG, 2);
								UnreadCounter.getInstance().setCurrentChatId("");
								EventBus.getDefault().post(new NoteStatusEvent(TGTAG, 2));
							}
							for (UploadCallback callback : (Set<UploadCallback>) getListeners()) {
								if (callback != null) {
									callback.onUploadStart(uploadAttachment);
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						String TGTAG = uploadAttachment.getId();
						if (!TextUtils.isEmpty(TGTAG)) {
							UnreadCounter.getInstance().setUnreadCount(TGTAG, 2);
							UnreadCounter.getInstance().setCurrentChatId("");
							EventBus.getDefault().post(new NoteStatusEvent(TGTAG, 2));
						}
						for (UploadCallback callback : (Set<UploadCallback>) getListeners()) {
							if (callback != null) {
								callback.onUploadStart(uploadAttachment);
							}
						}
					}
				} else {
					String TGTAG = uploadAttachment.getId();
					if (!TextUtils.isEmpty(TGTAG)) {
						UnreadCounter.getInstance().setUnreadCount(TGTAG, 2);
						UnreadCounter.getInstance().setCurrentChatId("");
						EventBus.getDefault().post(new NoteStatusEvent(TGTAG, 2));
					}
					for (UploadCallback callback : (Set<UploadCallback>) getListeners()) {
						if (callback != null) {
							callback.onUploadStart(uploadAttachment);
						}
					}
				}
				// Set after every response, success or failure, which also removes the entry from
				// getUnuploadedCount.
				uploadAttachment.setIsUploaded(1);
			}

			@Override
			public void onProgress(int progressSize, int total) {
				for (UploadCallback callback : (Set<UploadCallback>) getListeners()) {
					if (callback != null) {
						// Reported progress is progressSize × (1 − ratio) + total × ratio. With
						// ratio 0.2, 50 of 100 reports 40 + 20 = 60. uploadVideoFile passes 0,
						// which reports the raw byte count.
						callback.onUploadProgress(uploadAttachment, (int) ((progressSize) * (1 - ratio) + total * ratio), total);
					}
				}
			}
		});
		uploadTask.executeOnExecutor(uploadExecutor);
	}

	public static void uploadCoverBitmap(final Context context, final Bitmap bitmap, final String cid, final ImageUploadUtil.ListUploadCallback callback) {
		// A null bitmap fails at once on the caller's thread, with an empty message.
		if (bitmap == null) {
			writeLog("----------uploadImages-----------bitmap == null--");
			if (callback != null) {
				callback.onFailure("");
			}
			return;
		}
		TaskExecutor.getInstance().execute(new BackgroundTask<TDataList<String>>() {
			@Override
			public TDataList<String> doInBackground() {
				try {
					File imagePathFile = null;
					// The bitmap is saved to a file named using the cid, and that file is then
					// uploaded as an image.
					String imagePath = ImageUtils.saveBitmapToFile(bitmap, cid);
					if (!TextUtils.isEmpty(imagePath)) {
						imagePathFile = new File(imagePath);
					}
					if (imagePathFile == null) {
						writeLog("----------uploadImages-----------" + context.getString(R.string.exception_data_json_error));
						return DataListTask.buildErrorResult(context, null, context.getString(R.string.exception_data_json_error));
					}
					if (!imagePathFile.exists()) {
						return DataListTask.buildErrorResult(context, null, context.getString(R.string.exception_data_is_empty));
					}

					String fileId = ImageUploadUtil.uploadImageFile(imagePathFile);

					if (!TextUtils.isEmpty(fileId)) {
						TDataList<String> datalist = new TDataList<>();
						datalist.setResult(1);
						TList<String> dataList = new TList<>();
						List<String> fileidList = new ArrayList<>();
						fileidList.add(fileId);
						dataList.setList(fileidList);
						datalist.setData(dataList);
						return datalist;
					}
					// An empty file id still yields result 1, with an empty list instead of an
					// error.
					TDataList<String> datalist = new TDataList<>();
					datalist.setResult(1);
					TList<String> dataList = new TList<>();
					List<String> fileidList = new ArrayList<>();
					dataList.setList(fileidList);
					datalist.setData(dataList);
					return datalist;
				} catch (Exception e) {
					e.printStackTrace();
					return DataListTask.buildErrorResult(context, e, null);
				}
			}
		}, thumbnailExecutor).setCallback(new TaskCallback<TDataList<String>>() {
			@Override
			public void onComplete(TDataList<String> data) {
				// Result 1 goes to onSuccess with the id list. Anything else goes to onFailure
				// with the task's error message.
				if (data.getResult() == 1) {
					if (callback != null) {
						callback.onSuccess(data.getData().getList());
					}
				} else {
					if (callback != null) {
						callback.onFailure(data.getErrorMsg());
					}
				}
			}

			@Override
			public void onError(Throwable error) {
				if (callback != null) {
					callback.onFailure("");
				}
			}
		});

	}

	public static void uploadThumbnails(final File videoFile, final Bitmap bitmap, final UploadAttachment uploadAttachment,
										 final long videoLength, final String fileTitle, final String type) {
		writeLog("----------uploadThumbnails-----------------");
		// Without an attachment nothing is uploaded and no listener is told.
		if (uploadAttachment.getAttachment() == null) {
			return;
		}

		uploadCoverBitmap(context, bitmap, uploadAttachment.getAttachment().getCid(), new ImageUploadUtil.ListUploadCallback() {
			@Override
			public void onSuccess(List<String> data) {
				// On success with an empty list, the video is uploaded without a cover, as on
				// failure.
				if (data != null && !data.isEmpty()) {
					// uploadCoverBitmap returns at most one id, so at most one video upload starts
					// here, and the id becomes the video's coverUrl.
					for (String str : data) {
						writeLog("----------uploadThumbnails------onUploadSuccess-------url===" + str);
						uploadVideo(videoFile, uploadAttachment, videoLength, fileTitle, type, str);
					}
				} else {
					uploadVideo(videoFile, uploadAttachment, videoLength, fileTitle, type, "");
				}
			}

			@Override
			public void onFailure(String errorMsg) {
				writeLog("----------uploadThumbnails-----onUploadFail--------errorMsg==" + errorMsg);
				uploadVideo(videoFile, uploadAttachment, videoLength, fileTitle, type, "");
			}
		});
	}

	public static void scheduleNoteVideoUpdate(AttVideo AttVideo, UploadAttachment uploadAttachment,
												boolean isDraft) {
		updateNoteVideo(AttVideo, uploadAttachment, isDraft);
	}

	public static void setUploadedVideo(AttVideo AttVideo, UploadAttachment uploadAttachment) {
		if (AttVideo == null || uploadAttachment == null) {
			return;
		}
		Attachment att = uploadAttachment.getAttachment();
		if (att == null) {
			return;
		}
		// Listeners run before file_path is cleared, so they still see the local path.
		att.setAtt_video(AttVideo);
		for (UploadCallback listener : listeners) {
			if (listener != null) {
				listener.onUploadSuccess(uploadAttachment);
			}
		}
		att.getAtt_video().setFile_path(null);
		// ArrayList.remove(Object) drops the first entry equal to this wrapper.
		pendingUploads.remove(uploadAttachment);
	}

	public int getUnuploadedCount() {
		int count = 0;
		if (pendingUploads.isEmpty()) {
			return 0;
		}
		// Null entries are skipped. Because 1 is set after any server response, failed uploads
		// stop counting here too.
		for (UploadAttachment attachment : pendingUploads) {
			if (attachment != null) {
				if (attachment.getIsUploaded() != 1) {
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * Returns the value that was passed in.
	 */
	public static boolean setCompressing(boolean compressing) {
		VideoUploader.compressing = compressing;
		return compressing;
	}

	public static Handler getMainHandler() {
		return mainHandler;
	}

	/**
	 * Returns the raw listener set, which callers cast to Set<UploadCallback>.
	 */
	public static Set getListeners() {
		return listeners;
	}

	public static Context getContext() {
		return context;
	}

	/**
	 * Returns the raw queue, so onSuccess casts get(0) back to UploadAttachment.
	 */
	public static ArrayList getCompressQueue() {
		return compressQueue;
	}

	public static String getVideoType() {
		return videoType;
	}

	public static UploadAttachment createUploadAttachment(Context context, Uri uri, String noteId, int from) {
		return VideoAttachmentHelper.createUploadAttachment(context, uri, noteId, from);
	}

}
