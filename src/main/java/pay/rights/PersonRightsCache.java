/*
 * Downloads the app configuration in a background task and keeps the user's rights string in
 * shared preferences. fetchRights fetches the config URL and parses the reply into a TData
 * wrapping a Gson JsonObject. The callback uses the reply only when the result code is 1 and data
 * is present, then saves the personRight value of the rights object under RIGHTS_KEY. One lazily
 * created instance is kept in a static field.
 */
package pay.rights;

import android.content.Context;

import com.fanzhou.to.TData;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import app.api.ApiUrls2;
import app.base2.BaseManager;
import app.util2.SharedPrefs;
import json.gson.GsonProvider;
import app.net.util.HttpHelper;
import app.core.task.BackgroundTask;
import app.core.task.TaskCallback;
import e.g.i.e.e.c.TaskExecutor;

public class PersonRightsCache extends BaseManager {
    public static final String RIGHTS_KEY = "rights";

    public static PersonRightsCache instance = null;
    /**
     * Created on the first call with the application context, so the static instance holds no
     * Activity; later calls ignore their context argument.
     */
    public static PersonRightsCache getInstance(Context context) {
        if (null == instance) {
            instance = new PersonRightsCache(context.getApplicationContext());
        }
        return instance;
    }


    public PersonRightsCache(Context context) {
        super(context);
    }


    /**
     * Returns at once; the fetch and the save happen later, and a network or parse failure returns
     * null, which the callback ignores, leaving the stored value as it was.
     */
    public void fetchRights() {
        BackgroundTask<TData<JsonObject>> task = new BackgroundTask<TData<JsonObject>>() {
            @Override
            public TData<JsonObject> doInBackground() {
				try {
					String url = ApiUrls2.appConfig();
                    String responseString = HttpHelper.fetchString(url);
                    return GsonProvider.fromJson(responseString, new TypeToken<TData<JsonObject>>(){}.getType());
				} catch (Exception e) {
					e.printStackTrace();
				}
                return null;
            }
        };

        TaskExecutor.getExecutor()
                .submit(task)
                .addCallback(new TaskCallback<TData<JsonObject>>() {
                    @Override
                    public void onComplete(TData<JsonObject> jo) {
                        // Null stands for any exception caught in doInBackground; a result code
                        // other than 1 is ignored the same way.
                        if(null == jo || jo.getResult() != 1) {
                            return;
                        }
                        JsonObject msg = jo.getData();
                        if(null == msg) return;
                        JsonObject rights = msg.getAsJsonObject("rights");
                        if(null != rights) {
                            String personRight = rights.get("personRight").getAsString();
                            SharedPrefs.putString(context, RIGHTS_KEY, personRight);
                        }
                        JsonObject curUserConfig = msg.getAsJsonObject("curUserConfig");
                        if(null != curUserConfig) {

                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }
                });
    }

}
