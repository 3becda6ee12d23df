/*
 * Retrofit endpoints for notebooks, notes and the recycle bin count, each returning LiveData that
 * wraps a Resource2 result.
 */
package app.attachment.popup;

import android.arch.lifecycle.LiveData;

import app.network.Resource2;

import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.bean.NoteRecyclebinResouceCount;
import com.fanzhou.to.TData;

import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface NoteApi {

    String NOTE_URL = "https://note.example/";

    String SHARE_URL = "https://share.example/";

    @GET
    LiveData<Resource2<TData<NoteBook>>> fetchNoteBook(@Url String url);

    @GET
    LiveData<Resource2<String>> fetchNote(@Url String url);

    @GET("apis/recyclebin/getResourceCount")
    LiveData<Resource2<TData<NoteRecyclebinResouceCount>>> getRecycleBinCount(@Query("puid") String puid);
}
