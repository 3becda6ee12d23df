/*
 * Provides one lazily created shared repository that sends two channel requests to the mooc1 API
 * base and turns each raw body into a Result. Both requests route their text through the single
 * ChannelResultParser the repository holds. The resource request only gets a status and message
 * applied. The list request is fully parsed into resources. Callers observe each call as LiveData
 * wrapped in Resource2.
 */
package api.response;

import android.arch.lifecycle.LiveData;

import com.fanzhou.loader.Result;

import app.misavio.ServerUrls;
import app.api.MobileApiUrls;
import course.api.MobileStudyApi;
import app.network.ApiClients;
import app.network.Resource2;
import app.network.converter.ResponseConverter;

import java.io.IOException;

import okhttp3.ResponseBody;

public class ChannelRepository {

    /**
     * Double-checked locking in getInstance relies on volatile so another thread cannot see a
     * partly built instance.
     */
    public static volatile ChannelRepository instance;

    public static ChannelRepository getInstance() {
        if (instance == null) {
            synchronized (ChannelRepository.class) {
                if (instance == null) {
                    instance = new ChannelRepository();
                }
            }
        }
        return instance;
    }

    /**
     * The parser is created once here and shared by the converters of both requests.
     */
    public ChannelRepository() {
        parser = new ChannelResultParser();
    }

    public ChannelResultParser parser;

    /**
     * All four arguments go into the request URL. The converter keeps the whole body as raw data
     * and only sets status and message from it, so callers read the payload through getRawData.
     */
    public LiveData<Resource2<Result>> loadChannelResource(final int cid, String folderId, int folderType, long order) {
        final String url = MobileApiUrls.reLeftSlipUrl(cid, folderId, folderType, order);
        return ApiClients.builder().converter(new ResponseConverter<Result>() {
            @Override
            public Result convert(ResponseBody body) throws IOException {
                // body.string() reads the whole body at once, and an OkHttp body can only be
                // consumed a single time.
                String response = body.string();
                Result info = new Result<>();
                info.setRawData(response);
                parser.applyStatus(info);
                return info;
            }
        }).baseUrl(ServerUrls.mooc1ApiUrl).create(MobileStudyApi.class).fetchResultPage(url);
    }

    /**
     * pageIndex only selects the URL. cid goes to the parser, where it decides whether the list is
     * filtered.
     */
    public LiveData<Resource2<Result>> loadChannelList(int cid, int pageIndex) {
        return ApiClients.builder().converter(new ResponseConverter<Result>() {
            @Override
            public Result convert(ResponseBody body) throws IOException {
                String response = body.string();
                return parser.parseChannelList(response, cid);
            }
        }).baseUrl(ServerUrls.mooc1ApiUrl).create(MobileStudyApi.class).fetchResultStatus(MobileApiUrls.getMyFiledCourseUrl(pageIndex));
    }

}
