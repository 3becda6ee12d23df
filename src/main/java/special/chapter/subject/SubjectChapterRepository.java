/*
 * Supplies chapter lists as LiveData. loadChapters builds a SpecialApi client through ApiClients,
 * and its response converter reads the body as a string and passes it to this instance's
 * SubjectChapterParser. One lazily created instance owns that parser.
 */
package special.chapter.subject;

import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.downloadspecial.bean.SubjectChapterItem;

import app.network.ApiClients;
import app.network.Resource2;
import app.network.converter.ResponseConverter;
import special.chapter.SpecialApi;

import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;

public class SubjectChapterRepository {

    public static SubjectChapterRepository instance;

    public final SubjectChapterParser parser = new SubjectChapterParser();

    /**
     * Static accessor used inside the anonymous converter to reach the parser of the enclosing
     * instance.
     */
    public static SubjectChapterParser getParser(SubjectChapterRepository repository) {
        return repository.parser;
    }

    public static SubjectChapterRepository getInstance() {
        if (instance == null) {
            synchronized (SubjectChapterRepository.class) {
                if (instance == null) {
                    instance = new SubjectChapterRepository();
                }
            }
        }
        return instance;
    }

    /**
     * Fetches the list through the intercepted client and wraps the result in LiveData with its
     * Resource2 status.
     */
    public LiveData<Resource2<List<SubjectChapterItem>>> loadChapters(String url) {
        return ApiClients.interceptedBuilder()
                .converter(new ResponseConverter<Object>() {
                    @Override
                    public Object convert(ResponseBody response) throws IOException {
                        // Parsing runs inside the converter, so the LiveData carries the parser's
                        // list. An empty list then stands for an empty response, a non-success
                        // result or malformed JSON.
                        return getParser(SubjectChapterRepository.this).parseChapters(response.string());
                    }
                }).baseUrl("https://special.example/")
                .create(SpecialApi.class)
                .getChapterList(url);
    }


}
