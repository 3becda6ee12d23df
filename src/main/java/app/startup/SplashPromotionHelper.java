/*
 * Fetches promotion configuration, caches the raw response per account and preloads the promoted
 * images. fetchSplashPromotion issues an asynchronous request. A successful body is stored in
 * default shared preferences, handed to the caller unparsed, then parsed into PromotionData and
 * passed to applyPromotion. applyPromotion updates the global share flag and starts a background
 * thread that downloads each image URL of each ad into Glide's cache, so later display can load
 * them without waiting on the network.
 */
package app.startup;

import android.content.Context;

import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.activity.Ad;
import com.elnoren.mobile.activity.PromotionData;
import com.elnoren.study.account.AccountManager;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;

import app.core.AppConfig;
import app.network.ApiClients;
import app.util2.CommonUtils2;
import app.util2.SharedPrefs;
import json.gson.GsonProvider;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.concurrent.ExecutionException;

public class SplashPromotionHelper {

    public static final String SPLASH_PROMOTION_KEY = "splash_promotion_data";

    public static void applyPromotion(Context context, PromotionData promotion) {
        preloadPromotionImages(context, promotion);
    }

    public static void preloadPromotionImages(Context context, PromotionData promotion) {
        // Sharing is forbidden only when the value is exactly 1; any other number allows it.
        AppConfig.forbidShare = (promotion.getForbidShare() == 1);
        Context applicationContext = context.getApplicationContext();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Each download blocks on get(), so images load one at a time on this thread; a
                // failed image is printed and the loop moves on to the next.
                if (promotion != null && promotion.getAd() != null) {
                    for (Ad ad : promotion.getAd()) {
                        for (String imageUrl : ad.getImgs()) {
                            try {
                                Glide.with(applicationContext)
                                        .downloadOnly()
                                        .load(imageUrl)
                                        .submit()
                                        .get();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            } catch (ExecutionException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });
        thread.start();
    }

    public interface PromotionCallback {
        void onLoaded(String promotionData);
    }

    public static void fetchSplashPromotion(Context context, PromotionCallback callback) {
        // Uses the application context so the pending request does not hold on to an activity.
        Context applicationContext = context.getApplicationContext();
        Call<String> call = ApiClients.createInterceptedRequest(AppConfigApi.BASE_URL).create(AppConfigApi.class).getAppConfig();
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Throwable t;
                try {
                    if (response.isSuccessful()) {
                        String result = response.body();
                        String promotionKey = SPLASH_PROMOTION_KEY;
                        // Logged-in users get their own cache key
                        if (!AccountManager.getInstance().isGuest()) {
                            // For example, puid 123 gives the key 123_splash_promotion_data, while
                            // guests use the unprefixed key.
                            promotionKey = AccountManager.getInstance().getAccount().getPuid() + "_" + promotionKey;
                        }
                        SharedPrefs.putDefaultString(applicationContext, promotionKey, result);
                        // The callback gets the raw string before parsing, even when it is blank,
                        // so a later parse failure cannot stop it.
                        if (callback != null) {
                            callback.onLoaded(result);
                        }
                        if (CommonUtils2.isNotBlank(result)) {
                            DataModel<PromotionData> dataModel = GsonProvider.fromJson(result, new TypeToken<DataModel<PromotionData>>() {
                            }.getType());
                            if (dataModel != null) {
                                applyPromotion(applicationContext, dataModel.getData());
                            }
                        }
                    }
                } catch (Throwable e) {
                    // Any exception from storing, the callback or parsing is printed and dropped.
                    // Non-success responses and onFailure do nothing, so the cached value stays as
                    // it was.
                    t = e;
                    t.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
            }
        });
    }
}
