/*
 * Links ensureConnected to the join by holding the manager and context, and posts on the manager's
 * handler, which belongs to the thread that built the manager.
 */
package live.danmaku.chat;

import android.content.Context;

import app.live.player.LiveInitializer;

// 初始化完成后延迟300毫秒重新加入聊天室
public class RejoinCallback implements LiveInitializer.InitCallback {

	public final ChatRoomManager roomManager;

	public final Context context;

	public RejoinCallback(ChatRoomManager roomManager, Context context) {
		this.roomManager = roomManager;
		this.context = context;
	}

	@Override
	public void onFinished() {
		roomManager.handler.postDelayed(new RejoinRunnable(this), 300);
	}
}
