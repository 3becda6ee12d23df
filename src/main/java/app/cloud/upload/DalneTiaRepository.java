/*
 * Saves a course resource into the cloud drive against a file the user selected, by sending the
 * resource's catalogue id, its name and its JSON form to the drive API. saveFile chooses the call
 * by ownership: the user's own file goes through createExtInfoFile, and a file shared by someone
 * else goes through createShareExtInfoFile together with its share id. Both calls build a client
 * with a token interceptor and a converter that parses the body into CloudBaseResponse. Both
 * report asynchronously to ResultCallback2 with RESULT_SUCCESS or RESULT_FAILURE and a message.
 */
package app.cloud.upload;

import app.course.list.ResourceAdapter2;
import android.content.Context;

import com.elnoren.mobile.dalnetia.bean.CloudBaseResponse;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.ResponseBody;

import app.cloud.upload.url.DalneTiaApi;
import app.cloud.upload.url.TokenInterceptor;
import json.gson.GsonProvider;
import app.network.ApiClients;
import app.network.converter.ResponseConverter;
import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;
import json.JsonParser;

public class DalneTiaRepository {
    /**
     * Double-checked creation: the outer null test skips the lock once the instance exists, and
     * the inner test stops two threads that both saw null from creating two instances.
     */
    public static DalneTiaRepository instance;

    public static DalneTiaRepository getInstance(Context context) {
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
     * Codes passed as the first argument of ResultCallback2.onResult.
     */
    public static final int RESULT_FAILURE = 0;
    public static final int RESULT_SUCCESS = 1;

    public void saveFile(Context context, Resource resource, DalneTiaFile1 selectFile, ResultCallback2 callback) {
        // DalneTiaUtils.isOwnedShare decides the branch; a false result sends the save through the
        // share endpoint, which also reads the selected file's share info.
        boolean isOwner = DalneTiaUtils.isOwnedShare(selectFile);
        if (!isOwner) {
            saveSharedFile(context, resource, selectFile, callback);
        } else {
            saveOwnFile(context, resource, selectFile, callback);
        }
    }

    //保存自己的文件
    public void saveOwnFile(Context context, Resource resource, DalneTiaFile1 selectFile, ResultCallback2 callback) {
        ApiClients.builder().addInterceptors(new Interceptor[]{new TokenInterceptor()})
                .setConverter(new ResponseConverter<CloudBaseResponse>() {
                    @Override
                    public CloudBaseResponse convert(ResponseBody body) throws IOException {
                        String json = body.string();
                        return JsonParser.getInstance().fromJson(json, CloudBaseResponse.class);
                    }
                })
                .baseUrl("https://dalnetia.example/")
                .create(DalneTiaApi.class)
                .createExtInfoFile(selectFile.getResid(), AccountManager.getInstance().getCurrentAccount().getPuid(), resource.getCataid(), ResourceAdapter2.nameOf(resource), GsonProvider.toJson(resource))
                .enqueue(new Callback<CloudBaseResponse>() {
                    @Override
                    public void onResponse(Call<CloudBaseResponse> call, Response<CloudBaseResponse> response) {
                        // Only a successful HTTP status with a body whose result is true gives
                        // RESULT_SUCCESS. A false result passes the server's msg, while an error
                        // status or an empty body passes an empty message.
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                boolean success = response.body().getResult();
                                if (success) {
                                    callback.onResult(RESULT_SUCCESS, response.body().getMsg());
                                } else {
                                    callback.onResult(RESULT_FAILURE, response.body().getMsg());
                                }
                            } else {
                                callback.onResult(RESULT_FAILURE, "");
                            }

                        } else {
                            callback.onResult(RESULT_FAILURE, "");
                        }
                    }

                    @Override
                    public void onFailure(Call<CloudBaseResponse> call, Throwable t) {
                        // Network or conversion failure; the throwable's message, which can be
                        // null, becomes the callback message.
                        callback.onResult(RESULT_FAILURE, t.getMessage());
                    }
                });
    }

    //保存别人的文件
    public void saveSharedFile(Context context, Resource resource, DalneTiaFile1 selectFile, ResultCallback2 callback) {
        // The try covers building and enqueueing the request, for example reading share info from
        // the selected file. An exception there is only printed, and no result reaches the
        // callback.
        try {
            ApiClients.builder().addInterceptors(new Interceptor[]{new TokenInterceptor()})
                    .setConverter(new ResponseConverter<CloudBaseResponse>() {
                        @Override
                        public CloudBaseResponse convert(ResponseBody body) throws IOException {
                            String responseText = body.string();
                            return JsonParser.getInstance().fromJson(responseText, CloudBaseResponse.class);
                        }
                    })
                    .baseUrl("https://dalnetia.example/")
                    .create(DalneTiaApi.class)
                    .createShareExtInfoFile(selectFile.getResid(), selectFile.getShareInfo().getShareid(), AccountManager.getInstance().getCurrentAccount().getPuid(), resource.getCataid(), ResourceAdapter2.nameOf(resource), GsonProvider.toJson(resource))
                    .enqueue(new Callback<CloudBaseResponse>() {
                        @Override
                        public void onResponse(Call<CloudBaseResponse> call, Response<CloudBaseResponse> response) {
                            // Response handling mirrors saveOwnFile: success only for HTTP success
                            // with a body whose result is true.
                            if (response.isSuccessful()) {
                                if (response.body() != null) {
                                    boolean success = response.body().getResult();
                                    if (success) {
                                        callback.onResult(RESULT_SUCCESS, response.body().getMsg());
                                    } else {
                                        callback.onResult(RESULT_FAILURE, response.body().getMsg());
                                    }
                                } else {
                                    callback.onResult(RESULT_FAILURE, "");
                                }

                            } else {
                                callback.onResult(RESULT_FAILURE, "");
                            }
                        }

                        @Override
                        public void onFailure(Call<CloudBaseResponse> call, Throwable t) {
                            callback.onResult(RESULT_FAILURE, t.getMessage());
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Receives RESULT_SUCCESS or RESULT_FAILURE, with a message that may be empty or null.
     */
    public interface ResultCallback2 {
        void onResult(int type, String msg);
    }
}
