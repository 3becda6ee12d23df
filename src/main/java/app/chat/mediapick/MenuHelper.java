package app.chat.mediapick;

/**
 * The helper a page's custom top-button protocol keeps a slot for; the protocol shows its menu
 * with its own SpinnerDialog and calls nothing on this class.
 */
public class MenuHelper {
}
