package app.video.upload;

import android.content.Context;

import com.elnoren.mobile.notify.bean.NoticeSendAuthInfo;
import com.fanzhou.to.TData;
import com.google.gson.reflect.TypeToken;

import app.api.ApiUrls2;
import app.base2.BaseManager;
import app.base2.ThreadPools;
import json.gson.GsonProvider;
import app.net.util.HttpHelper;
import app.core.task.BackgroundTask;
import app.core.task.TaskCallback;
import e.g.i.e.e.c.TaskExecutor;

import java.util.concurrent.Executor;

public class NoticeAuthManager extends BaseManager {
	private static NoticeAuthManager instance;
	private static Executor executor = ThreadPools.getExecutor();
	private NoticeSendAuthInfo authInfo;

	public NoticeAuthManager(Context context) {
		super(context);
	}

	public static NoticeAuthManager getInstance(Context context) {
		if (instance == null) {
			instance = new NoticeAuthManager(context.getApplicationContext());
		}
		return instance;
	}

	public NoticeSendAuthInfo getAuthInfo() {
		if (authInfo == null) {
			loadAuthInfo();
		}
		return authInfo;
	}

	public void loadAuthInfo() {
		final String url = ApiUrls2.remindAuthUrl(context,1);

		TaskExecutor.getInstance().execute(new BackgroundTask<TData<NoticeSendAuthInfo>>() {
			@Override
			public TData<NoticeSendAuthInfo> doInBackground() {
				try {
					String json = HttpHelper.fetchString(url);
					TData<NoticeSendAuthInfo> result = GsonProvider.fromJson(json,
							new TypeToken<TData<NoticeSendAuthInfo>>() {
							}.getType());
					return result;
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
		}, executor).addCallback(new TaskCallback<TData<NoticeSendAuthInfo>>() {
			@Override
			public void onComplete(TData<NoticeSendAuthInfo> result) {
				if (result != null && result.getResult() == 1) {
					authInfo = result.getData();
				}
			}

			@Override
			public void onError(Throwable error) {

			}
		});
	}
}
