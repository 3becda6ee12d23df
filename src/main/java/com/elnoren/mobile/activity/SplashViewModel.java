/*
 * Holds the splash promotion as a raw JSON string that is filled from two asynchronous sources. A
 * background thread reads a cached copy from shared preferences only while nothing is set, and the
 * network fetch callback always overwrites it. SplashActivity later calls getValidAd, which parses
 * the string on demand and returns the first ad only if it has not expired and has images.
 */
package com.elnoren.mobile.activity;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.content.Context;
import android.support.annotation.NonNull;

import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;

import app.core.AppConfig;
import app.net.http2.StringUtils3;
import app.util2.SharedPrefs;
import app.startup.SplashPromotionHelper;

public class SplashViewModel extends AndroidViewModel {

    /**
     * Volatile so the main thread sees writes from the loader thread and the fetch callback.
     */
    public volatile String rawPromotionData;

    public SplashViewModel(@NonNull Application application) {
        super(application);
    }

    public void loadPromotion() {
        final Context context = getApplication();
        // Loads nothing when the policy is not accepted and AccountManager reports a login.
        if (!PrivacyPolicyHelper.isAccepted(context) && AccountManager.getInstance().isLogin()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (rawPromotionData == null) {
                    String key;
                    // 如果用户登录了就显示当前账号的开屏广告
                    if (AccountManager.getInstance().isLogin()) {
                        key = "splash_promotion_data";
                    } else {
                        key = AccountManager.getInstance().getCurrentAccount().getPuid() + "_splash_promotion_data";
                    }
                    String cached = SharedPrefs.getDefaultString(context, key, null);
                    synchronized (SplashViewModel.this) {
                        // Rechecked under the lock, so a fetch result that arrived during the
                        // prefs read is not replaced by the cached copy.
                        if (rawPromotionData == null) {
                            rawPromotionData = cached;
                        }
                    }
                }
            }
        }).start();

        SplashPromotionHelper.fetchSplashPromotion(context, new SplashPromotionHelper.PromotionCallback() {
            @Override
            public void onLoaded(String rawData) {
                synchronized (SplashViewModel.this) {
                    rawPromotionData = rawData;
                }
            }
        });
    }

    /**
     * Parses through DataParser and treats status 1 as success. As a side effect it sets
     * AppConfig.forbidShare when the parsed data has forbidShare equal to 1.
     */
    private PromotionData getPromotionDataBean() {
        String rawData = rawPromotionData;
        if (rawData == null || StringUtils3.isEmpty(rawData)) {
            return null;
        }
        Result result = new Result();
        result.setRawData(rawData);
        DataParser.parseObject(getApplication(), result, PromotionData.class);
        if (result.getStatus() == 1) {
            // 开屏广告获取成功
            PromotionData promotionData = (PromotionData) result.getData();
            if (promotionData != null) {
                AppConfig.forbidShare = promotionData.getForbidShare() == 1;
            }
            return (PromotionData) result.getData();
        }
        return null;
    }

    public Ad getValidAd() {
        PromotionData promotionData = getPromotionDataBean();
        if (promotionData == null || promotionData.getAd() == null || promotionData.getAd().isEmpty()) {
            return null;
        }

        long currentTimeMillis = System.currentTimeMillis();
        // Only the first ad is considered. Expire is compared with System.currentTimeMillis, so an
        // expire equal to now already counts as expired.
        Ad ad = promotionData.getAd().get(0);
        if (ad.getExpire() <= currentTimeMillis || ad.getImgs() == null || ad.getImgs().isEmpty()) {
            return null;
        }

        return ad;
    }


}
