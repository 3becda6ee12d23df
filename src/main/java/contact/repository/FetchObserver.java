/*
 * Handles the server's answer to one FetchTask batch. It counts the answer in the shared
 * FetchProgress and collects the returned contacts. When the last batch of the load has answered,
 * it passes everything collected to the loader for saving. It then releases the batch's pending
 * entries, so that later loads can fetch them again within the attempt limit.
 */
package contact.repository;

import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import app.network.Resource2;

import com.elnoren.study.contacts.ContactPersonInfo;
import com.fanzhou.to.TMsgList;

import java.util.List;

public class FetchObserver implements Observer<Resource2<TMsgList<ContactPersonInfo>>> {
    public final FetchTask fetchTask;

    public FetchObserver(FetchTask fetchTask) {
        this.fetchTask = fetchTask;
    }

    @Override
    public void onChanged(@Nullable Resource2<TMsgList<ContactPersonInfo>> res) {
        // Loading states are skipped, so only a final emission increments done.
        if (res.isLoading()) return;
        ContactLoader.FetchProgress.incrementDone(fetchTask.progress);
        TMsgList<ContactPersonInfo> msgRes = res.data;
        // Only result code 1 contributes contacts; a failed or null response still counts as an
        // answered batch.
        if (msgRes != null && msgRes.getResult() == 1) {
            List<ContactPersonInfo> persons = msgRes.getMsg();
            if (persons != null && !persons.isEmpty()) {
                for (ContactPersonInfo person : persons) {
                    // Each returned contact is tagged category 8 and the first pending entry with
                    // the same uid is removed; index advances only when nothing was removed.
                    person.setCata(8);
                    int index = 0;
                    while (index < ContactLoader.getPending(fetchTask.loader).size()) {
                        ContactLoader.PendingPerson item = (ContactLoader.PendingPerson) ContactLoader.getPending(fetchTask.loader).get(index);
                        if (item != null && TextUtils.equals(person.getUid(), item.getUid())) {
                            ContactLoader.getPending(fetchTask.loader).remove(index);
                            break;
                        } else {
                            ++index;
                        }
                    }
                }
                ContactLoader.FetchProgress.getResults(fetchTask.progress).addAll(persons);
            }
        }
        // All batches of this load have answered.
        if (ContactLoader.FetchProgress.getDone(fetchTask.progress) == ContactLoader.FetchProgress.getTotal(fetchTask.progress)) {
            // Saving runs when done reaches total. If no batch returned contacts, the results list
            // is empty and the callback gets null.
            ContactLoader.loadPersonsFor(fetchTask.loader, ContactLoader.FetchProgress.getResults(fetchTask.progress), fetchTask.callback);
        }

        // Updates this batch's entries even when they were just removed from pending. Each gets
        // inFlight false, one more attempt, and lastTime now, which takeDue compares against the
        // 60-second window.
        for (Object pendingPerson : fetchTask.pending) {
            ContactLoader.PendingPerson pp = (ContactLoader.PendingPerson) pendingPerson;
            pp.setInFlight(false);
            pp.setAttempts(pp.getAttempts() + 1);
            pp.setLastTime(System.currentTimeMillis());
        }
    }
}
