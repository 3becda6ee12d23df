/*
 * Joins using the manager's roomData as read when the delayed task runs, so roomData must be
 * non-null then.
 */
package live.danmaku.chat;

public class RejoinRunnable implements Runnable {

	public final RejoinCallback callback;

	public RejoinRunnable(RejoinCallback callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		callback.roomManager.joinChatRoom(callback.context, callback.roomManager.roomData.getRoomid());
	}

}
