/*
 * Holds the user flowers fetched so far and tells a single listener when they change. startFilter
 * checks puids on a new thread through FilterTask, whose PostTask calls notifyListener on the
 * handler thread. New puids are fetched from FlowerManager in one comma-joined request for the
 * signed-in account and appended to userFlowers. notifyListener then runs again with null, which
 * reaches the listener.
 */
package app.flower.petal;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.os.Handler;
import android.text.TextUtils;
import android.support.v4.app.LoaderManager;

import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.account.AccountManager;

import app.net.http2.StringUtils3;

import java.util.ArrayList;
import java.util.List;

public class UserFlowerManager  {
    public ChangeListener listener;
    /**
     * new Handler() binds to the looper of the thread that builds the manager, so the manager has
     * to be constructed on a thread that has a looper.
     */
    public Handler handler=new Handler();
    public List<UserFlower>userFlowers;
    public Activity activity;
    public LoaderManager loaderManager;

    public UserFlowerManager(Activity activity, LoaderManager loaderManager) {
        this.userFlowers = new ArrayList<>();
        this.activity = activity;
        this.loaderManager = loaderManager;
    }

    //只有没有新的用户需要加载时才通知监听
    void notifyListener(LifecycleOwner owner,List<String> puids){
        // Example: ["a","b"] starts a fetch, while null or an empty list goes straight to
        // onChanged.
        if (puids!=null&&!puids.isEmpty()){
            loadFlowers(owner,puids);
            return;
        }
        if(listener!=null)
            listener.onChanged();
    }

    /** Fetches the flowers of the new puids; once they are kept, nothing new is left and the listener is told. */
    private void loadFlowers(final LifecycleOwner owner,List<String> puids){
        FlowerManager.getInstance().observeUserFlowers(owner, AccountManager.getInstance().getAccount().getPuid(),
                TextUtils.join(",", puids), new FlowerManager.UserFlowerListener() {
            @Override
            public void onSuccess(List<UserFlower> list) {
                userFlowers.addAll(list);
                notifyListener(owner,null);
            }

            @Override
            public void onError(String msg) {
            }
        });
    }
    /**
     * A null or empty puid returns null without scanning; otherwise the first flower with an equal
     * puid is returned.
     */
    public UserFlower findByPuid(String puid){
        if(StringUtils3.isEmpty(puid)){
            return null;
        }
        for(UserFlower userFlower:userFlowers){
            if(StringUtils3.isEqual(puid, userFlower.getPuid()))
                return userFlower;
        }
        return null;
    }

    public void startFilter(LifecycleOwner owner,List<String> puids){
        new Thread(new FilterTask(this,puids,owner)).start();
    }

    public List<UserFlower> getUserFlowers() {
        return userFlowers;
    }

    public void setListener(ChangeListener listener){
        this.listener=listener;
    }

    /**
     * 用于监听用户花的更新
     */
    public interface ChangeListener{
        void onChanged();
    }
}
