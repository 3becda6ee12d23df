/*
 * Declares the Retrofit calls for notebooks: reading the default and fixed notebooks, paging the
 * notebook list, uploading a notebook and fetching a book's notebook. Each call returns
 * LiveData<Resource2<...>>, and its relative path resolves against the base URL of the client that
 * created the interface.
 */
package app.attachment.popup.api;

import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.note.NoteBook;
import com.fanzhou.to.TData;
import com.fanzhou.to.TDataList;

import app.network.Resource2;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface NoteBookApi {
    /**
     * This holds the same string as NoteApi.NOTE_URL. Both base URLs end in a slash, as Retrofit
     * requires.
     */
    String NOTE_URL = "https://note.service.example/";
    String BOOK_URL = "https://book.service.example/";


    /**
     * 获取默认笔记本
     */
    @GET("apis/note_notebook/getDefaultNotebooks")
    LiveData<Resource2<TDataList<NoteBook>>> getDefaultNotebooks(@Query("puid") String puid);


    /**
     * 获取固定笔记本
     */
    @GET("apis/note_notebook/getFixedNotebook")
    LiveData<Resource2<TData<NoteBook>>> getFixedNotebook(@Query("puid") String puid, @Query("noteBookType") int type, @Query("tag") String tag);


    /**
     * 获取笔记本列表
     */
    @GET("apis/note_notebook/getNotebookList2")
    LiveData<Resource2<String>> getNotebookList2(
            @Query("puid") String puid
            , @Query("lastUpdateTime") long lastUpdateTime
            , @Query("page") int page
            , @Query("pageSize") int pageSize);


    /**
     * 上传笔记本
     *
     * @param cid         笔记本的唯一标识
     * @param name        笔记本的名字
     * @param pcid        父笔记本cid
     * @param top         置顶
     * @param sort        自定义排序
     * @param delete      笔记本是否删除
     * @param introduce   笔记本介绍
     * @param tag         标签
     */
    @FormUrlEncoded
    @POST("apis/note_notebook/uploadNotebook")
    LiveData<Resource2<String>> uploadNotebook(
            @Field("puid") String puid
            , @Field("cid") String cid
            , @Field("name") String name
            , @Field("pcid") String pcid
            , @Field("openedState") int openedState
            , @Field("top") int top
            , @Field("sort") double sort
            , @Field("delete") boolean delete
            , @Field("friendsGroupIds") String friendsGroupId
            , @Field("circleGroupIds") String groupId
            , @Field("version") int version
            , @Field("introduce") String introduce
            , @Field("usersGroupId") String usersGroupId
            , @Field("deptIds") String deptIds
            , @Field("tag") String tag);


    /**
     * @param name      笔记本名字
     * @param intro     笔记本介绍
     * @param openState 笔记本公开类型
     */
    @GET("apis/notebook/getBookNoteBook")
    LiveData<Resource2<TData<String>>> getBookNoteBook(@Query("puid") String puid
            , @Query("bookId") String bookId
            , @Query("noteBookName") String name
            , @Query("noteBookIntro") String intro
            , @Query("openState") int openState
            , @Query("tag") String tag);

}
