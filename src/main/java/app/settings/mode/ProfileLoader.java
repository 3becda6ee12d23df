/*
 * Fetches the signed-in account's profile from UserRepository and reports it once to a callback.
 * The result counts as loaded when its code is 1, and as an error otherwise.
 */
package app.settings.mode;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.support.annotation.Nullable;

import com.elnoren.mobile.group.UserProfile;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.fanzhou.to.TMsg;

import account.api.UserRepository;

/**
 * Loads the profile of the signed-in account for the Me page.
 */
public class ProfileLoader {

    public interface ProfileCallback {
        void onProfileLoaded(UserProfile profile);

        void onProfileError(String message);
    }

    public UserRepository repository = new UserRepository();

    public void loadProfile(Context context, final ProfileCallback callback) {
        Account account = AccountManager.getInstance().getAccount();
        final LiveData<TMsg<UserProfile>> source =
                repository.getUserProfile(account.getPuid(), account.getPuid(), account.getUid());
        // LiveData only accepts observeForever on the main thread. The observer is permanent, so
        // it has to remove itself to stop receiving later values.
        source.observeForever(new Observer<TMsg<UserProfile>>() {
            @Override
            public void onChanged(@Nullable TMsg<UserProfile> result) {
                // Removing the observer before the null check means it detaches on its first value
                // even when no callback was given. As a result, each call reports at most once.
                source.removeObserver(this);
                if (callback == null) {
                    return;
                }
                if (result != null && result.getResult() == 1) {
                    callback.onProfileLoaded(result.getMsg());
                } else {
                    callback.onProfileError(result == null ? null : result.getErrorMsg());
                }
            }
        });
    }
}
