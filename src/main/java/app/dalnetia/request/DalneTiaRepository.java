/*
 * Builds a fresh API client for each cloud-file request and returns its result as LiveData of
 * Resource2. Every method adds a TokenInterceptor, sets the same base URL and creates a
 * DalneTiaApi proxy; they differ only in converter and endpoint call. getCloudObject parses
 * through a shared CloudObjectParser, createZipTask and shareFolder decode JSON with GsonProvider,
 * and getFileCrc sets no converter. Three of the four methods read the current account's puid when
 * called, so an account must already be present.
 */
package app.dalnetia.request;

import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.dalnetia.CloudObject;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudFolderShareResponse;
import com.elnoren.mobile.dalnetia.bean.CloudZipResponse;
import com.elnoren.mobile.dalnetia.bean.FileCrcResponse;
import com.elnoren.study.account.AccountManager;

import app.network.ApiClients;
import app.network.Resource2;
import app.network.converter.ResponseConverter;
import json.gson.GsonProvider;
import app.cloud.upload.url.DalneTiaApi;
import app.cloud.upload.url.TokenInterceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.ResponseBody;

public class DalneTiaRepository {

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * repository.
     */
    public static volatile DalneTiaRepository instance;

    /**
     * A single parser, reused by every getCloudObject call on the singleton.
     */
    public CloudObjectParser parser = new CloudObjectParser();

    public static DalneTiaRepository getInstance() {
        if (instance == null) {
            synchronized (DalneTiaRepository.class) {
                if (instance == null) {
                    instance = new DalneTiaRepository();
                }
            }
        }
        return instance;
    }

    /**
     * The puid is read from AccountManager at call time; a null account throws a
     * NullPointerException here, before any request is built.
     */
    public LiveData<Resource2<CloudObject>> getCloudObject(String resourceId, String shareId) {

        // Nothing is cached between calls: each request builds its own client and interceptor.
        return ApiClients.builder()
                .addInterceptors(new Interceptor[]{new TokenInterceptor()})
                .setConverter(new ResponseConverter<CloudObject>() {
                    @Override
                    public CloudObject convert(ResponseBody value) throws IOException {
                        // The whole body is read into a string before parsing.
                        return parser.parseCloudObject(value.string());
                    }
                })
                .setBaseUrl("https://dalnetia.example/")
                .create(DalneTiaApi.class)
                .getCloudObject(resourceId, AccountManager.getInstance().getAccount().getPuid(), shareId);
    }

    /**
     * Unlike the other methods, the caller supplies puid. All five arguments go to unzipArchive in
     * the same order.
     */
    public LiveData<Resource2<CloudZipResponse>> createZipTask(String resId, String puid, String fromPuid, String parentId, boolean visibility) {

        return ApiClients.builder()
                .addInterceptors(new Interceptor[]{new TokenInterceptor()})
                .setConverter(new ResponseConverter<CloudZipResponse>() {
                    @Override
                    public CloudZipResponse convert(ResponseBody value) throws IOException {
                        return GsonProvider.fromJson(value.string(), CloudZipResponse.class);
                    }
                })
                .setBaseUrl("https://dalnetia.example/")
                .create(DalneTiaApi.class)
                .unzipArchive(resId, puid, fromPuid, parentId, visibility);
    }

    /**
     * The file's resid is sent twice, filling both id arguments. The requester puid comes from the
     * current account and the owner puid from the file. The three constant strings are passed
     * through unchanged.
     */
    public LiveData<Resource2<CloudFolderShareResponse>> shareFolder(DalneTiaFile1 file) {
        return ApiClients.builder()
                .addInterceptors(new Interceptor[]{new TokenInterceptor()})
                .setConverter(new ResponseConverter<CloudFolderShareResponse>() {
                    @Override
                    public CloudFolderShareResponse convert(ResponseBody value) throws IOException {
                        return GsonProvider.fromJson(value.string(), CloudFolderShareResponse.class);
                    }
                })
                .setBaseUrl("https://dalnetia.example/")
                .create(DalneTiaApi.class)
                .shareFolder(file.getResid(), AccountManager.getInstance().getAccount().getPuid(), file.getPuid(), file.getResid(), "SHARE_APP", "VT_FOREVER", "USER_PAN");
    }

    /**
     * This is the only method that sets no converter on the builder.
     */
    public LiveData<Resource2<FileCrcResponse>> getFileCrc(String objectId) {
        return ApiClients.builder()
                .addInterceptors(new Interceptor[]{new TokenInterceptor()})
                .setBaseUrl("https://dalnetia.example/")
                .create(DalneTiaApi.class)
                .getCrcStatusLive(AccountManager.getInstance().getAccount().getPuid(), objectId);
    }
}
