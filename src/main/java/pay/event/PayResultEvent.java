/*
 * Holds one payment outcome flag, which PayFragment's EventBus subscriber reads.
 */
package pay.event;

public class PayResultEvent {

	public boolean success;

	public PayResultEvent(boolean success) {
		this.success = success;
	}

	public boolean getSuccess() {
		return success;
	}
}
