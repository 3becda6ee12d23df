package special.chapter;

import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.downloadspecial.bean.SubjectChapterItem;

import app.network.Resource2;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * 专题章节的接口
 */
public interface SpecialApi {

    /** 专题的章节列表；url 由专题数据给出 */
    @GET
    LiveData<Resource2<List<SubjectChapterItem>>> getChapterList(@Url String url);
}
