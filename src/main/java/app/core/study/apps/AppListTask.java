package app.core.study.apps;

import android.content.Context;

import app.core.main.apps.ResourceListTask;

/** Loads the user's subscribed apps for the apps screen. */
public class AppListTask extends ResourceListTask {
    public AppListTask(Context context) {
        super(context);
    }
}
