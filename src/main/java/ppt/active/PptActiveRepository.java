/*
 * Lazily created singleton that issues the create-PPT request through EditorApi and returns the
 * response as LiveData wrapped in Resource2.
 */
package ppt.active;

import android.arch.lifecycle.LiveData;

import com.elnoren.libhtmleditor.bean.CreatePptActiveResponse;

import app.cache.api.EditorApi;
import app.network.ApiClients;
import app.network.Resource2;

import java.util.Map;

public class PptActiveRepository {
    public volatile static PptActiveRepository instance = null;

    public PptActiveRepository() {
    }

    public static PptActiveRepository getInstance() {
        if (instance == null) {
            synchronized (PptActiveRepository.class) {
                // The second null check inside the lock stops two racing callers from each
                // building an instance. The field is volatile, so other threads see the instance
                // that gets published.
                if (instance == null)
                    instance = new PptActiveRepository();
            }
        }
        return instance;
    }

    public LiveData<Resource2<CreatePptActiveResponse>> queryActive(Map<String, String> params) {
        // A new API client is built on each call, and the params map is passed through unchanged.
        return ApiClients.builder().createRequest("https://mobilelearn.example/").create(EditorApi.class).createPpt(params);
    }
}
