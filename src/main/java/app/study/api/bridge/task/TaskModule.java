package app.study.api.bridge.task;

import app.lifecycle.Task;
import app.network.NetworkManager;

/**
 * Runs when the device's language changes: requests then ask for content in the new language.
 */
public class TaskModule implements Task {

    @Override
    public void execute() {
        NetworkManager.setAcceptLanguage(NetworkManager.getSystemLanguage(), true);
    }
}
