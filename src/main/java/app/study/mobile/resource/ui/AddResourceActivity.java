/*
 * Opens the cloud disk picker (up to 20 items, folders allowed). It turns each picked
 * DalneTiaFile1 or Resource into a Resource and adds each one through CollectionManager. The
 * activity finishes once the last add reports back. It also finishes at once when there is no
 * picker service, no result or nothing usable was picked.
 */
package app.study.mobile.resource.ui;

import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.alibaba.android.arouter.launcher.ARouter;
import com.elnoren.mobile.dalnetia.bean.CloudSelectRules;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.router.dalnetia.services.IDalneTiaService;
import com.elnoren.study.account.AccountManager;

import java.util.ArrayList;
import java.util.List;

import app.course.list.CollectionManager;
import app.forward.ForwardBuilder;
import app.lifecycle.BaseActivity;

/**
 * "Add resource" of the collection: the user picks files from the cloud disk, and each picked
 * file (or resource) is collected into the top of the collection. Finishes with RESULT_OK once
 * something was added, else RESULT_CANCELED.
 */
public class AddResourceActivity extends BaseActivity {

    /**
     * The number of add callbacks still outstanding. It is set once per batch in addAll, and each
     * callback counts it down.
     */
    private int pending;
    /**
     * Becomes true when any single add succeeds, and never resets during a batch.
     */
    private boolean added;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CloudSelectRules rule = new CloudSelectRules();
        rule.setMaxCount(20);
        rule.setTitleClickAble(0);
        rule.setFolderEnable(1);
        rule.setChooseResource(1);
        IDalneTiaService service = ARouter.getInstance().navigation(IDalneTiaService.class);
        // Without the routed service there is no picker to show, so the activity closes without
        // setting a result.
        if (service == null) {
            finish();
            return;
        }
        LiveData<List<Object>> picked = service.selectFiles(this, rule);
        picked.observe(this, new Observer<List<Object>>() {
            @Override
            public void onChanged(@Nullable List<Object> objects) {
                // A null list closes the activity without setting a result, so the caller receives
                // the platform default, RESULT_CANCELED.
                if (objects == null) {
                    finish();
                    return;
                }
                List<Resource> list = new ArrayList<>();
                for (Object object : objects) {
                    // Picked objects of any other type are dropped, so the list can be shorter
                    // than the selection.
                    if (object instanceof DalneTiaFile1) {
                        list.add(ForwardBuilder.getInstance().dalneTiaToResource((DalneTiaFile1) object,
                                AccountManager.getInstance().getAccount()));
                    } else if (object instanceof Resource) {
                        list.add((Resource) object);
                    }
                }
                addAll(list);
            }
        });
    }

    private void addAll(List<Resource> list) {
        // The full count is set before the first add starts. A callback that arrives early
        // therefore cannot bring it to zero too soon.
        pending = list.size();
        // Nothing usable was picked, so the activity finishes without setting a result.
        if (pending == 0) {
            finish();
            return;
        }
        for (Resource resource : list) {
            // Every resource gets the same target folder, -1L.
            CollectionManager.getInstance(this).addResource(this, resource, -1L, new CollectionManager.ResourceAddCallback() {
                @Override
                public void onAddResult(Context context, boolean success, String message) {
                    // Three adds with one success end with added true, so the result is RESULT_OK.
                    // Only all-failed batches end in RESULT_CANCELED.
                    added |= success;
                    // The last callback to arrive, whichever add it belongs to, sets the result
                    // and finishes the activity.
                    if (--pending == 0) {
                        setResult(added ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
                        finish();
                    }
                }
            });
        }
    }
}
