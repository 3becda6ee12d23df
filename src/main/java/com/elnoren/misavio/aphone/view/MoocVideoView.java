/*
 * A VideoView that tracks how far into a video the viewer has played and can stop seeks beyond
 * that point. maxProgress holds the furthest position in milliseconds. A background
 * PlayProgressThread raises it while playing and periodically reports the position to a
 * PlayCallback. pause records the position and writes the play time and furthest point, in
 * seconds, into the VideoBean. setVideo must be called before pause or seekTo, since both read the
 * bean.
 */
package com.elnoren.misavio.aphone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

import com.elnoren.misavio.common.model.VideoBean;

import app.log.Logger;

public class MoocVideoView extends VideoView{
	public PlayCallback playCallback;
	public PlayProgressThread progressThread;
	/**
	 * -1 means no furthest-position limit is tracked; seekTo then does not clamp.
	 */
	public volatile int maxProgress=-1;
	public int curPos=-1;
	public VideoBean tempVideo;
	public MoocVideoView(Context context) {
		super(context);
		Logger.debug("MoocVideoView", "MoocVideoView(Context context)");
	}
	
	public MoocVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Logger.debug("MoocVideoView", "MoocVideoView(Context context, AttributeSet attrs)");
	}

	public MoocVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Logger.debug("MoocVideoView", "MoocVideoView(Context context, AttributeSet attrs, int defStyle)");
	}

	public void setCurPos(int curPos) {
		this.curPos = curPos;
	}

	@Override
	public void start() {
		super.start();
		Logger.debug("MoocVideoView", "start:"+getCurrentPosition()+";curPos:"+curPos);
		// Starting again after a pause creates a new polling thread, because pause interrupts and
		// drops the old one.
		if(progressThread==null||progressThread.isInterrupted()){
			progressThread = new PlayProgressThread();
			progressThread.start();
		}
		
	}
	
	@Override
	public void pause() {
		super.pause();
		final int curPosition = getCurrentPosition();
		Logger.debug("MoocVideoView", "pause:"+curPosition);
		// A zero position is not stored, so curPos keeps the last known place when paused before
		// playback advanced.
		if(curPosition>0)curPos=curPosition;
		// Locks on the view, the same monitor the polling thread holds while raising maxProgress.
		synchronized(this){
			if(maxProgress>=0&&curPosition>maxProgress)maxProgress=curPos;
		}
		tempVideo.setPlayTime(curPosition/1000);
		tempVideo.setHeadOffset(maxProgress/1000);
		if(playCallback!=null){
			// The report runs on a new thread so the callback's work does not block the caller of
			// pause.
			new Thread(){
				@Override
				public void run() {
					playCallback.onReportProgress(curPosition);
				}
			}.start();
		}
		if(progressThread!=null&&!progressThread.isInterrupted()){
			progressThread.interrupt();
			progressThread = null;
		}
	}

	@Override
	public void seekTo(int msec) {
		Logger.debug("MoocVideoView", "seekTo:"+msec);
		if(msec<0)msec=0;
		// Without fast-forward allowed, seeking past the tracked furthest watched point lands on
		// that point instead.
		if(maxProgress>=0&&msec>maxProgress&&!tempVideo.isFastforward()){
			// Example: with maxProgress 60000 on a video without fast-forward, seekTo(90000) lands
			// on 60000. Negative targets become 0 first.
			this.curPos = maxProgress;
			super.seekTo(curPos);
		}else{
			this.curPos = msec;
			super.seekTo(curPos);
		}
	}

	public int getCurPos() {
		return curPos;
	}

	public void setVideo(VideoBean temVideo) {
		this.tempVideo = temVideo;
	}
	
	public void setPlayCallback(PlayCallback playCallback) {
		this.playCallback = playCallback;
	}
	
	public int getMaxProgress() {
		return maxProgress;
	}
	
	public void setMaxProgress(int maxProgress) {
		this.maxProgress = maxProgress;
	}
	
	
	public VideoBean getVideo() {
		return tempVideo;
	}
	
	
	public static final int DEFAULT_PROGRESS_INTERVAL=12;
	
	// Polls every 5 seconds: tracks the furthest played position and reports progress at the video's interval.
	public class PlayProgressThread extends Thread{
		public PlayProgressThread() {
			super("PlayProgressThread");
		}
		@Override
		public void run() {
			int k=0;
			// k counts milliseconds slept, including time spent not playing. With a 12-second
			// report interval, k is 0, 5000, 10000 and 15000 at successive checks. The first
			// report therefore comes on the fourth pass, about 15 seconds in, and k then restarts
			// at 0.
			while(true){
				if(isPlaying()){
					int pos = getCurrentPosition();
					synchronized(MoocVideoView.this){
						// The limit only grows, and only while tracking is on, that is, while
						// maxProgress is not -1.
						if(pos>getMaxProgressOf(MoocVideoView.this)&&getMaxProgressOf(MoocVideoView.this)>=0){
							setMaxProgressOf(MoocVideoView.this, pos);
						}
					}
					if(playCallback!=null&&k>=getVideoOf(MoocVideoView.this).getReportTimeInterval()*1000){
						playCallback.onReportProgress(pos);
						k=0;
					}
				}
				try{
					Thread.sleep(5000);
					k+=5000;
				} catch (InterruptedException e) {
					e.printStackTrace();
					// Interrupting the thread, as pause does, ends the loop during its sleep.
					return;
				}
			}
		}
	}
	
	public interface PlayCallback{
	    public void onReportProgress(int progress);
	    public void onProgress(int progress);
	}
	
    /**
     * Static accessors for the view's fields, used by the inner polling thread.
     */
    public static int setMaxProgressOf(MoocVideoView thiz,int maxProgress){
        thiz.maxProgress=maxProgress;
        return maxProgress;
    }
    
    public static int getMaxProgressOf(MoocVideoView thiz){
        return thiz.maxProgress;
    }
    
    public static PlayCallback getPlayCallbackOf(MoocVideoView thiz){
        return thiz.playCallback;
    }
    
    public static VideoBean getVideoOf(MoocVideoView thiz){
        return thiz.tempVideo;
    }
}
