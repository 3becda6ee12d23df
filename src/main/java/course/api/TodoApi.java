package course.api;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface TodoApi {

    String TODO_BASE_URL = "https://todo.coursehub.example/";

    @GET
    Call<String> fetchRaw(@Url String url);

    @FormUrlEncoded
    @POST("interface/label/addlabel")
    Call<String> addLabel(@Field("cId") String cId,
                          @Field("content") String content,
                          @Field("labelName") String labelName,
                          @Field("account") String account,
                          @Field("clientSource") String clientSource,
                          @Query("todo_enc") String encode,
                          @Query("todo_time") String time,
                          @Query("todo_acount") String accountId,
                          @Query("puid") String puid);

    /**
     * The caller-built body is sent unchanged, with no form encoding added.
     */
    @POST("interface/todo/deltodo")
    Call<String> deleteTodo(@Body RequestBody parameters,
                            @Query("todo_enc") String encode,
                            @Query("todo_time") String time,
                            @Query("todo_acount") String accountId);

    /**
     * isFinished is a string field, sent as the caller formats it.
     */
    @FormUrlEncoded
    @POST("interface/todo/addtodo")
    Call<String> addTodo(@Field("cId") String cId,
                         @Field("content") String content,
                         @Field("isFinished") String isFinished,
                         @Field("account") String account,
                         @Field("clientSource") String clientSource,
                         @Query("todo_enc") String encode,
                         @Query("todo_time") String time,
                         @Query("todo_acount") String accountId,
                         @Query("puid") String puid);

    @POST("interface/todo/edittodo")
    Call<String> editTodo(@Body RequestBody parameters,
                          @Query("todo_enc") String encode,
                          @Query("todo_time") String time,
                          @Query("todo_acount") String accountId);

    @POST("interface/synchrodata/pushlabel")
    Call<String> pushLabels(@Body RequestBody parameters,
                            @Query("todo_enc") String encode,
                            @Query("todo_time") String time,
                            @Query("todo_acount") String accountId);

    /**
     * Same shape as pushLabels, but for to-do items.
     */
    @POST("interface/synchrodata/pushtodo")
    Call<String> pushTodos(@Body RequestBody parameters,
                           @Query("todo_enc") String encode,
                           @Query("todo_time") String time,
                           @Query("todo_acount") String accountId);

    @POST("interface/label/dellabel")
    Call<String> deleteLabel(@Body RequestBody parameters,
                             @Query("todo_enc") String encode,
                             @Query("todo_time") String time,
                             @Query("todo_acount") String accountId);

}
