/*
 * Drives the sender side of a book transfer over a pair of data streams that subclasses open in
 * connect() and release in closeConnection(). run() sends a transfer request and the file,
 * reconnects to send the cover, and then posts a completion notification and unregisters the
 * control receiver; an exception leads to a failure notification instead. Progress, completion and
 * failure are broadcast with a ProgressInfo under an op code. A receiver registered in the
 * constructor lets a matching broadcast send a reconnect request on a new thread.
 */
package app.wifi;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.elnoren.booktransfer.ProgressInfo;
import com.elnoren.document.Book;
import com.elnoren.mobile.common.NotificationChannelInfo;

import app.base.ResourceUtils;
import app.log.Logger;
import app.reader.net.ActivityUtils;
import permission.BroadcastPermission;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public abstract class BookSender implements Runnable {

	public static final String TAG = "FileSend";

	public Context context;
	public BroadcastReceiver controlReceiver;
	public Book book;

	/**
	 * Set by the subclass connect(); run() does nothing while either of these is null.
	 */
	public DataOutputStream outputStream;
	public DataInputStream inputStream;
	public ProgressInfo progressInfo;
	public NotificationManager notificationManager;

	/**
	 * Set in sendFile only after the receiver accepts; sendCover looks for the cover beside this
	 * file, so it depends on a successful sendFile.
	 */
	public File bookFile;
	
	/**
	 * Leaves every field null and registers no receiver, so the sending methods need the other
	 * constructor.
	 */
	public BookSender() {};

	public BookSender(Book book, Context context) {
		this.context = context;
		this.book = book;
		// A null or blank path is replaced on the caller's Book itself with the default book file,
		// so sendFile always has a path to open.
		if(null == book.bookPath || "".equals(book.bookPath.trim())) {
			book.bookPath = ActivityUtils.getDefaultBookFile(book).getAbsolutePath();
		}
		progressInfo = new ProgressInfo();
		progressInfo.setSsid(this.book.ssid);
		progressInfo.setBookTitle(book.title);
		progressInfo.setTransfer_direction(0);
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.elnoren.sendcontrol");
		controlReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				Logger.debug(TAG, "action:" + action);
				if ("com.elnoren.sendcontrol".equals(action)) {
					Bundle exProgress = intent.getExtras();
					// Only op 11 from a broadcast whose ssid matches this book's ssid acts; -1,
					// used when the op is missing, is ignored like every other value.
					int op = exProgress.getInt("op", -1);
					String ssid = exProgress.getString("ssid");
					if (BookSender.this.book.ssid.equals(ssid)) {
						switch (op) {
						case 11:
							onControlReconnect(BookSender.this);
							break;
						default:
							break;
						}
					}
				}
			}
		};
		// Registered with the app's broadcast permission, so only broadcasters holding it reach
		// this receiver; it stays registered until endSend.
		context.registerReceiver(controlReceiver, filter, BroadcastPermission.getBroadcastPermission(context), null);
	}

	/**
	 * Drops the current connection, waits 500 ms, opens a new one and writes request 5 with the
	 * book's ssid. The finally block closes the connection again whether or not the request was
	 * written, and failures are only printed.
	 */
	private void reconnect() {
		closeConnection();
		try {
			Thread.sleep(500);
			connect();
			outputStream.writeInt(5);// 申请继续传输请求
			outputStream.writeUTF(book.ssid);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			closeConnection();
		}

	}

	private void showProgressNotification() {
		Intent intent = new Intent();
		intent.setAction("com.elnoren.booktransfer.TransferProgressActivity");
		// book.hashCode() is both the PendingIntent request code and the notification id, so the
		// later finished or failed notification for the same book replaces this one.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, book.hashCode(), intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(context, NotificationChannelInfo.CHANNEL_DEFAULT.getChannelId())
				.setSmallIcon(ResourceUtils.getResourceId(context,"drawable","bookicon"))
				.setTicker(context.getString(ResourceUtils.getResourceId(context,"string","click_show_send_progress"), book.title))
				.setContentTitle(context.getString(ResourceUtils.getResourceId(context,"string","book_send")))
				.setContentText(context.getString(ResourceUtils.getResourceId(context,"string","click_show_send_progress"), book.title))
				.setContentIntent(pendingIntent)
				.setOngoing(false)
				.setDefaults(Notification.DEFAULT_ALL)
				.setAutoCancel(true);

		Notification mNotification;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			mNotification = mNotifyBuilder.getNotification();
		}else{
			mNotification = mNotifyBuilder.build();
		}

		notificationManager.notify(book.hashCode(), mNotification);
	}

	/**
	 * Reached from run on rejection or error and from finishSend. Unregistering a receiver that is
	 * no longer registered throws, so that exception is only printed.
	 */
	private void endSend() {
		Logger.debug(TAG, "sendEnd......");
		if (null != controlReceiver) {
			try {
				context.unregisterReceiver(controlReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		closeConnection();
	}

	public void notifySendFailed() {
		Intent intent = new Intent();
		PendingIntent pendingIntent = PendingIntent.getActivity(context, book.hashCode(), intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(context, NotificationChannelInfo.CHANNEL_DEFAULT.getChannelId())
				.setSmallIcon(ResourceUtils.getResourceId(context,"drawable","bookicon"))
				.setTicker(context.getString(ResourceUtils.getResourceId(context,"string","file_send_fail"), book.title))
				.setContentTitle(context.getString(ResourceUtils.getResourceId(context,"string","send_fail")))
				.setContentText(context.getString(ResourceUtils.getResourceId(context,"string","file_send_fail"), book.title))
				.setContentIntent(pendingIntent)
				.setOngoing(false)
				.setDefaults(Notification.DEFAULT_ALL)
				.setAutoCancel(true);
		Notification mNotification;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			mNotification = mNotifyBuilder.getNotification();
		}
		else{
			mNotification = mNotifyBuilder.build();
		}
		notificationManager.notify(book.hashCode(), mNotification);
		Intent progressIntent = new Intent();
		progressIntent.setAction("com.elnoren.showtransferprogress");
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("pInfo", progressInfo);
		// op 14 is broadcast on failure, beside 12 from notifySendOver and 13 for progress updates
		// in sendFile.
		mBundle.putInt("op", 14);
		progressIntent.putExtras(mBundle);
		context.sendBroadcast(progressIntent);
	}

	public void notifySendOver() {
		Intent intent = new Intent();
		PendingIntent pendingIntent = PendingIntent.getActivity(context, book.hashCode(), intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(context, NotificationChannelInfo.CHANNEL_DEFAULT.getChannelId())
				.setSmallIcon(ResourceUtils.getResourceId(context,"drawable","bookicon"))
				.setTicker(context.getString(ResourceUtils.getResourceId(context,"string","file_send_over"), book.title))
				.setContentTitle(context.getString(ResourceUtils.getResourceId(context,"string","send_over")))
				.setContentText(context.getString(ResourceUtils.getResourceId(context,"string","file_send_over"), book.title))
				.setContentIntent(pendingIntent)
				.setOngoing(false)
				.setDefaults(Notification.DEFAULT_ALL)
				.setAutoCancel(true);

		Notification mNotification;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			mNotification = mNotifyBuilder.getNotification();
		}else{
			mNotification = mNotifyBuilder.build();
		}
		notificationManager.notify(book.hashCode(), mNotification);
		Intent progressIntent = new Intent();
		progressIntent.setAction("com.elnoren.showtransferprogress");
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("pInfo", progressInfo);
		mBundle.putInt("op", 12);
		progressIntent.putExtras(mBundle);
		context.sendBroadcast(progressIntent);
	}

	/**
	 * Writes request 2 and the book token, then reads a reply. Reply 1 leads to the size as a
	 * long, the raw bytes and a final int that must be 12, and reply 2 means rejection. The method
	 * returns false only on rejection; any other reply sends nothing and still returns true. The
	 * connection is closed on every normal return, so the caller must connect again before writing
	 * more.
	 */
	public boolean sendFile() throws Exception {
		boolean success = true;
		outputStream.writeInt(2);// 申请传输请求
		String fileName = BookTokenUtil.getToken(book);
		outputStream.writeUTF(fileName);

		int accept = inputStream.readInt();
		if (1 == accept) {// 接收请求
			bookFile = new File(book.bookPath);
			long bookSize = bookFile.length();
			outputStream.writeLong(bookSize);
			progressInfo.setBookSize((int) bookSize);
			byte[] buff = new byte[1000];
			int len = 0;
			long curPoint = 0;
			FileInputStream fileInputStream = new FileInputStream(bookFile);
			try {
			showProgressNotification();
			Intent progressIntent = new Intent();
			progressIntent.setAction("com.elnoren.showtransferprogress");
			Bundle mBundle = new Bundle();
			mBundle.putInt("op", 13);// 进度更新
			mBundle.putSerializable("pInfo", progressInfo);
			// Broadcasts after chunks 0, 12, 24 and so on. A 30000-byte file read in full
			// 1000-byte chunks gives 30 chunks and progress values 1000, 13000 and 25000; the
			// final position is not broadcast here.
			int count = 0;
			while ((len = fileInputStream.read(buff)) != -1) {
				outputStream.write(buff, 0, len);
				curPoint += len;

				// broadcast progress every 12 chunks
				if (count % 12 == 0) {
					progressInfo.setCurProgress((int) curPoint);
					// The same intent and bundle are reused, with progressInfo changed in place
					// before each send.
					progressIntent.putExtras(mBundle);
					context.sendBroadcast(progressIntent);
				}
				count++;
			}
			} finally {
				fileInputStream.close();
			}
			// Read only after every byte has been written; any value but 12 throws, and run()
			// turns that into a failure notification.
			int confirm = inputStream.readInt();
			if (confirm == 12) {
				Logger.debug(TAG, "sendFileOver...");

			} else {
				throw new Exception("accept fail!");
			}
		} else if (2 == accept) {// 拒绝请求
			notifySendFailed();
			success = false;
			closeConnection();
			return success;
		}
		closeConnection();
		return success;
	}

	/**
	 * Needs bookFile from sendFile and freshly opened streams. It writes 3, the ssid and the raw
	 * cover bytes when Cover.jpg sits beside the book, otherwise 4 and the ssid, then finishes the
	 * send.
	 */
	public void sendCover() throws IOException {
		// send cover
		File cover = new File(bookFile.getParentFile(), "Cover.jpg");
		if (cover.isFile()) {// 如果封面存在
			outputStream.writeInt(3);// 发送封面存在请求
			outputStream.writeUTF(book.ssid);
			FileInputStream inputStream = new FileInputStream(cover);
			try {
				Logger.debug(TAG, "coverSize:" + cover.length());
				byte buff[] = new byte[1000];
				int len;
				while ((len = inputStream.read(buff)) != -1) {
					outputStream.write(buff, 0, len);
				}
			} finally {
				inputStream.close();
			}
		} else {// 封面不存在
			outputStream.writeInt(4);
			outputStream.writeUTF(book.ssid);
		}
		// Completion is reported as soon as the cover step has been written; no reply is read from
		// the receiver.
		finishSend();
	}

	public void finishSend() {
		notifySendOver();
		endSend();
	}

	@Override
	public void run() {
		Logger.debug(TAG, "run......");
		// Does nothing unless a connect already set both streams.
		if (inputStream != null && outputStream != null) {
			try {
				boolean success = sendFile();
				if (!success) {
					endSend();
					return;
				}
				// sendFile closed the connection, so after a one-second pause a new one is opened
				// for the cover.
				Thread.sleep(1000);
                connect();
				sendCover();
			} catch (Exception e) {
                e.printStackTrace();
				notifySendFailed();
                endSend();
			}
		}
	}

	/**
	 * Closes the streams but leaves the fields set to the closed objects.
	 */
	public void closeStreams() {
		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (outputStream != null) {
			try {
				outputStream.close();

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public abstract void closeConnection();

	public abstract void connect() throws Exception;

	/**
	 * Runs reconnect on a new thread, so the broadcast receiver's onReceive returns at once while
	 * the sleep and network calls run.
	 */
	public static void onControlReconnect(final BookSender sender) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				sender.reconnect();
			}
		}).start();
	}

}
