package app.network.service;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * Uploads of files as multipart forms to the address given.
 */
public interface UploadService {

    @POST
    Call<ResponseBody> uploadForm(@Url String url, @Body MultipartBody body);
}
