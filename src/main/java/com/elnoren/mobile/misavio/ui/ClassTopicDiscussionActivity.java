package com.elnoren.mobile.misavio.ui;

import android.content.Intent;
import android.os.Bundle;

import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.mobile.misavio.ClassTask;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;

import app.misavio.settings.ApiUrls;

/**
 * Creates or edits a topic discussion of a class: the course's discussion page in the web viewer.
 * Extras: "course", "curClazz", optional "editClassTask" (the discussion to edit), "from" (where
 * it was opened: 0 a class, other values a web page) and "extraInfo".
 */
public class ClassTopicDiscussionActivity extends WebAppViewerActivity {

    /** type of the page: a new discussion or an existing one. */
    public static final int TYPE_NEW = 0;
    public static final int TYPE_EDIT = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent.getParcelableExtra("webViewerParams") == null) {
            intent.putExtra("webViewerParams", buildParams(intent.getExtras(), currentPuid()));
        }
        super.onCreate(savedInstanceState);
    }

    /** The discussion page for the course, class and (when editing) the discussion's id. */
    public static WebViewerParams buildParams(Bundle extras, String puid) {
        Course course = extras == null ? null : (Course) extras.getParcelable("course");
        Clazz clazz = extras == null ? null : (Clazz) extras.getParcelable("curClazz");
        ClassTask task = extras == null ? null : (ClassTask) extras.getParcelable("editClassTask");
        int from = extras == null ? 0 : extras.getInt("from", 0);
        String aid = task == null || task.getAid() == null ? "" : task.getAid();
        String url = String.format(ApiUrls.discussPageUrl(),
                course == null ? "" : nonNull(course.id),
                clazz == null ? "" : nonNull(clazz.id),
                nonNull(puid),
                aid.isEmpty() ? TYPE_NEW : TYPE_EDIT,
                aid,
                from);
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        params.setTitle("");
        params.setUseClientTool(1);
        if (extras != null && extras.getString("extraInfo") != null) {
            params.setExtras(extras.getString("extraInfo"));
        }
        return params;
    }

    private static String currentPuid() {
        try {
            return AccountManager.getInstance().getAccount().getPuid();
        } catch (RuntimeException e) {
            return "";
        }
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
