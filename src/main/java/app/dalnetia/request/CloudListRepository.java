/*
 * Singleton repository that turns folder-listing and shared-file-listing requests into LiveData of
 * Resource2-wrapped list responses. Each call builds a new API client with a TokenInterceptor and
 * the cloud base URL, then passes the signed-in account's puid with the id it was given.
 */
package app.dalnetia.request;

import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.dalnetia.bean.CloudListResponse;
import com.elnoren.study.account.AccountManager;

import app.network.ApiClients;
import app.network.Resource2;
import app.cloud.upload.url.TokenInterceptor;
import app.cloud.upload.url.DalneTiaApi;

import okhttp3.Interceptor;

public class CloudListRepository {

    /**
     * The field is volatile so that the double-checked locking in getInstance publishes a fully
     * built instance to other threads.
     */
    public static volatile CloudListRepository instance;

    public static CloudListRepository getInstance() {
        if (instance == null) {
            synchronized (CloudListRepository.class) {
                if (instance == null) {
                    instance = new CloudListRepository();
                }
            }
        }
        return instance;
    }

    public LiveData<Resource2<CloudListResponse>> listFolderContent(String folderId) {

        // The puid is read when the call is built, so it belongs to the account signed in at that
        // moment.
        return ApiClients.builder()
                .addInterceptors(new Interceptor[]{new TokenInterceptor()})
                .setBaseUrl("https://dalnetia.example/")
                .create(DalneTiaApi.class)
                .listFolderContent(folderId, AccountManager.getInstance().getAccount().getPuid());
    }

    public LiveData<Resource2<CloudListResponse>> listSharedFiles(String resId) {

        return ApiClients.builder()
                .addInterceptors(new Interceptor[]{new TokenInterceptor()})
                .setBaseUrl("https://dalnetia.example/")
                .create(DalneTiaApi.class)
                .listSharedFiles(resId, AccountManager.getInstance().getAccount().getPuid());
    }
}
