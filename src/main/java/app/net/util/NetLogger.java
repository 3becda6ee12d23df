/*
 * Writes debug-only logs into the app cache directory, both only while DebugFlags.enabled is set.
 * logNet writes network entries as JSON HttpLog records under log/net, and logTrace writes plain
 * text under log/trace. Each kind lazily opens one appending writer per process in a folder named
 * by the day of first use, then flushes after every entry. All methods lock on the class, so
 * entries never interleave and the shared counter, writers and date format are used one thread at
 * a time.
 */
package app.net.util;

import com.elnoren.library.network.util.HttpLog;

import app.core.DebugFlags;
import json.gson.GsonProvider;
import app.lifecycle.AppManager;
import com.google.gson.Gson;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class NetLogger {
	public static BufferedWriter netWriter;
	public static BufferedWriter traceWriter;
	/**
	 * Counts logNet calls since the process started; it is incremented before writing, so a failed
	 * write still uses up a number.
	 */
	public static int logCount;
	public static File netLogDir;
	public static File traceLogDir;

	/**
	 * SimpleDateFormat is not thread-safe; within this class it is only used under the class lock.
	 */
	public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");	
	public static final Gson gson = GsonProvider.configuredBuilder().create();
	
	public static synchronized void logNet(String tag, String url) {
		if(!DebugFlags.enabled) {
			return;
		}
		
		try {
			logCount++;
			HttpLog httpLog = new HttpLog();
			httpLog.setTag(tag);
			httpLog.setTime(DATE_FORMAT.format(new Date()));
			httpLog.setUrl(url);
			httpLog.setCount(logCount);
			String logJson = gson.toJson(httpLog) + "\n\n";
			
			// The day folder is fixed at first use and never recomputed, so a process running past
			// midnight keeps writing to the earlier day.
			if(netLogDir == null) {
				netLogDir = new File(AppManager.getInstance().getCacheDir(), "log" + File.separator + "net" + File.separator +
						new SimpleDateFormat("yyyyMMdd").format(new Date()));
			}
			if(!netLogDir.exists()) {
				netLogDir.mkdirs();
			}
			// The file name is the yyyyMMddHHmmss time at which the writer was opened; appending
			// means a same-second reopen adds to the existing file.
			if(netWriter == null) {
				File currentFile = new File(netLogDir.getAbsolutePath() + File.separator + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) +".log");
				netWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(currentFile, true)));
			}
			netWriter.write(logJson);
			// Flushing each entry keeps what was logged on disk even if the process dies.
			netWriter.flush();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	public static synchronized void logNetUrl(String url) {
		// Logs with a null tag.
		logNet(null, url);
	}
	
	public static synchronized void logTrace(String log){
		try {
			// A null trace is ignored rather than written as "null".
			if(!DebugFlags.enabled || log == null) {
				return;
			}
			if(traceLogDir == null) {
				traceLogDir = new File(AppManager.getInstance().getCacheDir(), "log" + File.separator + "trace" + File.separator +
						new SimpleDateFormat("yyyyMMdd").format(new Date()));
			}
			if(!traceLogDir.exists()) {
				traceLogDir.mkdirs();
			}
			
			if(traceWriter == null) {
				File currentFile = new File(traceLogDir.getAbsolutePath() + File.separator + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) +".log");
				traceWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(currentFile, true)));
			}
			
			traceWriter.write(log + "\n\n");
			traceWriter.flush();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
