/*
 * Worker-thread step of transferResources. It asks ResourceDao for the current account's rows that
 * match the candidate list and removes every candidate whose cataid and key already appear among
 * them. It then posts RetryAddRunnable to the main Handler, which continues into
 * copyResourcesToFolder. The list is changed in place, so the list passed as resources loses its
 * duplicates.
 */
package app.course.list;

import android.content.Context;

import app.net.http2.StringUtils3;
import app.resource.table.ResourceDao;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;

import java.util.Iterator;
import java.util.List;

public final class FilterDuplicatesRunnable implements Runnable {

    public final Context context;
    /**
     * Candidates with cataid 100000017 already removed by transferResources; shrunk in place
     * below.
     */
    public final List resources;
    public final int mode;
    public final Resource target;
    public final String srcFolderName;
    /**
     * The unfiltered list given to transferResources, carried through unchanged.
     */
    public final List allResources;
    public final ResourceCollector.ResultCallback2 callback;
    public final String message;

    public FilterDuplicatesRunnable(Context context, List resources, int mode,
                                    Resource target, String srcFolderName,
                                    List allResources,
                                    ResourceCollector.ResultCallback2 callback, String message) {
        this.context = context;
        this.resources = resources;
        this.mode = mode;
        this.target = target;
        this.srcFolderName = srcFolderName;
        this.allResources = allResources;
        this.callback = callback;
        this.message = message;
    }

    public void run() {
        List localDuplicates = ResourceDao.getInstance(context).findMatching(AccountManager.getInstance()
                .getAccount().getUid(), resources);
        Iterator srcIterator = resources.iterator();
        while (srcIterator.hasNext()) {
            // For each candidate, the inner loop stops at the first matching local row. Example:
            // candidates [A, B, C] with local rows [B] leave [A, C]. If every candidate is already
            // stored, the list ends up empty and copyResourcesToFolder reports success without
            // sending a request.
            Resource src = (Resource) srcIterator.next();
            Iterator destIterator = localDuplicates.iterator();
            while (destIterator.hasNext()) {
                Resource dest = (Resource) destIterator.next();
                if (StringUtils3.equal(src.getCataid(), dest.getCataid())
                        && StringUtils3.equal(src.getKey(), dest.getKey())) {
                    srcIterator.remove();
                    break;
                }
            }
        }
        ResourceCollector.getMainHandler().post(new RetryAddRunnable(this));
    }
}
