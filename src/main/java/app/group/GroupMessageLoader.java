package app.group;

/**
 * Keeps the count of pending group join requests (the admin's message list). Loading the list
 * marks them seen, which sets the count back to 0.
 */
public class GroupMessageLoader {

    private static GroupMessageLoader instance;

    private int messageCount;

    public static synchronized GroupMessageLoader getInstance() {
        if (instance == null) {
            instance = new GroupMessageLoader();
        }
        return instance;
    }

    public synchronized void setMessageCount(int messageCount) {
        this.messageCount = messageCount;
    }
}
