package app.cache.api;

import android.arch.lifecycle.LiveData;

import com.elnoren.libhtmleditor.bean.CreatePptActiveResponse;
import com.elnoren.libhtmleditor.bean.EditorUpdateResponse;
import com.elnoren.mobile.study.api.Data;

import app.network.Resource2;

import java.util.Map;

import r.r.d_2;
import r.r.e_2;
import r.r.f_2;
import r.r.o_2;
import r.r.t_2;

/**
 * Request interface whose endpoints are given by the r.r annotations; results come back as
 * LiveData.
 */
public interface EditorApi {

    @f_2("apis/plugin/getPlugin?type=1")
    LiveData<Resource2<Data<EditorUpdateResponse>>> getPluginUpdate(@t_2("pluginVersion") String version);

    /**
     * Map entries are sent as request fields.
     */
    @e_2
    @o_2("widget/teachingPlan/createPPT")
    LiveData<Resource2<CreatePptActiveResponse>> createPpt(@d_2 Map<String, String> fieldMap);

}
