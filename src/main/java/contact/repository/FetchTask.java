/*
 * Runnable for one batch of a load, holding its comma-joined uids, its PendingPerson list, the
 * shared FetchProgress and the caller's callback. run starts the batch request, and the
 * FetchObserver reads these fields when the answer arrives.
 */
package contact.repository;

import app.async.TaskCallback;
import app.contacts2.ContactRequests;

import java.util.List;

public class FetchTask implements Runnable {
    public final ContactLoader loader;
    public final ContactLoader.FetchProgress progress;
    public final TaskCallback callback;
    public final List pending;
    public final String uids;

    public FetchTask(ContactLoader loader, String uids, ContactLoader.FetchProgress progress, TaskCallback callback, List pending) {
        this.loader = loader;
        this.uids = uids;
        this.progress = progress;
        this.callback = callback;
        this.pending = pending;
    }

    @Override
    public void run() {
        ContactRequests.fetchContactsByTwo(this.uids, "", new FetchObserver(this));
    }
}
