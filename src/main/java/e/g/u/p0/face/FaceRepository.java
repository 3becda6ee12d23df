/*
 * Wraps the face-related remote calls in a lazily created singleton. Verifying a face id returns
 * LiveData holding a Result parsed from the JSON response. Fetching face data hashes the caller's
 * token with a salt before sending it. Downloading a file streams the response body to disk on a
 * worker thread and posts the outcome through MutableLiveData. The singleton instance is the only
 * shared state, and each call builds its own request.
 */
package e.g.u.p0.face;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.exam.bean.FaceData;
import com.fanzhou.loader.Result;

import exception.message.ExceptionMessages;
import app.network.ApiClients;
import app.network.Resource2;
import app.network.request.RequestBuilder;
import app.network.converter.ResponseConverter;
import app.util2.CommonUtils2;
import app.util2.Md5Utils;
import exam.face.FaceApi;
import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class FaceRepository {

    private static volatile FaceRepository instance = null;

    /**
     * For path "/data/x" and fileId "abc" this gives "/data/x/faceCollect/" followed by
     * md5("abc"), so the same id always maps to the same file and a repeat download overwrites it.
     */
    public String getFilePath(String path, String fileId) {
        return path + File.separator + "faceCollect" + File.separator + Md5Utils.md5(fileId);
    }

    /**
     * Double-checked locking: the outer check skips the lock once an instance exists, and the
     * inner check stops two threads that both saw null from each creating one; the volatile field
     * makes the new instance visible to other threads.
     */
    public static FaceRepository getInstance() {
        if (instance == null) {
            synchronized (FaceRepository.class) {
                if (instance == null) {
                    instance = new FaceRepository();
                }
            }
        }
        return instance;
    }


    public LiveData<Resource2<Result>> verifyFace(String faceId) {
        // The converter runs on the raw response body, and the request itself goes through
        // FaceApi.changeFaceId with the given id.
        return new RequestBuilder().converter(new ResponseConverter<Result>() {
            @Override
            public Result convert(ResponseBody body) throws IOException {
                String json = body.string();
                Result result = new Result();
                // A blank body or malformed JSON does not fail the call; the Result keeps its
                // defaults and the JSONException is only printed.
                if (CommonUtils2.isNotBlank(json)) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        int resultStatus = jsonObject.optInt("result");
                        String errorMsg = jsonObject.optString("errorMsg");
                        // Only a "result" of 1 becomes status 1; any other value, including a
                        // missing key (optInt gives 0), becomes status 0.
                        result.setStatus(resultStatus == 1 ? 1 : 0);
                        result.setMessage(errorMsg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return result;
            }
        }).client(ApiClients.ClientHolder.defaultClient, "https://passport.example/").create(FaceApi.class).changeFaceId(faceId);
    }

    /***
     * 获取人脸id
     *
     * @param uOSSToken 该参数用于校验
     */
    public LiveData<Resource2<DataModel<FaceData>>> getFaceData(String uOSSToken) {
        // The server receives MD5(token + SALT) rather than the raw token; a null token is
        // concatenated as the text "null" before hashing.
        String ossToken = Md5Utils.md5(uOSSToken + SALT);
        return ApiClients.createInterceptedRequest("https://passport.example/").create(FaceApi.class).getFaceId(ossToken);
    }


    /***
     * 下载文件
     * @param filePath 文件存储地址
     */
    public LiveData<Result<String>> downloadFile(String fileId, String filePath) {
        // Returned at once and filled later: each path below posts exactly one Result, and
        // postValue lets the worker thread publish as well.
        MutableLiveData<Result<String>> data = new MutableLiveData<>();
        Call<ResponseBody> call = ApiClients.interceptedBuilder().baseUrl("https://passport.example/").create(FaceApi.class).downloadFile(fileId);
        call.enqueue(new Callback<ResponseBody>() {
                   @Override
                   public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                       // A non-2xx status or an empty body yields status 0 with a fixed
                       // network-error message and no data.
                       if (!response.isSuccessful() || response.body() == null) {
                           Result<String> result = new Result<>();
                           result.setStatus(0);
                           result.setMessage("网络异常");
                           data.postValue(result);
                           return;
                       }
                       // The disk write runs on a new thread, off the callback thread; the posted
                       // Result carries filePath as data even when the write failed.
                       new Thread(new Runnable() {
                           @Override
                           public void run() {
                               boolean success = writeToFile(response.body(), filePath);
                               Result<String> result1 = new Result<>();
                               result1.setStatus(success ? 1 : 0);
                               result1.setData(filePath);
                               data.postValue(result1);
                           }
                       }).start();
                   }

                   @Override
                   public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                       // Transport failures are turned into a readable message by
                       // ExceptionMessages before being posted with status 0.
                       String message = ExceptionMessages.getErrorMessage(throwable);
                       Result<String> result = new Result<>();
                       result.setStatus(0);
                       result.setMessage(message);
                       data.postValue(result);
                   }
               }
        );
        return data;
    }

    /**
     * Copies the body to filePath in 1 KB chunks after creating any missing parent directories and
     * the file. It returns false on any exception during setup or copying, and true otherwise.
     * Both streams are closed in finally, and errors while closing are only printed without
     * changing the return value.
     */
    private boolean writeToFile(ResponseBody body, String filePath) {
        InputStream ins = null;
        FileOutputStream outs = null;
        try {
            ins = body.byteStream();
            File file = new File(filePath);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            outs = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int len;
            while ((len = ins.read(buffer)) != -1) {
                outs.write(buffer, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();

            return false;
        } finally {
            if (null != ins) {
                try {
                    ins.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (null != outs) {
                try {
                    outs.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * Appended to the token before hashing in getFaceData, so changing it changes every hash sent.
     */
    private static final String SALT = "YOUR_SALT";
}
