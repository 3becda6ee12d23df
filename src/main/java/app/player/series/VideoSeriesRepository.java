/*
 * Fetches video and series data from web services and turns the responses into VideoData or lists
 * of VideoSeriesItem. loadVideo and loadSeriesItems build an HTTP client whose converter hands the
 * response text to parseVideoData or parseSeriesItems, then deliver the result to the given
 * Observer for the owner's lifecycle. searchSeries instead downloads XML on an RxJava io thread,
 * parses it with SeriesXmlHandler, and gathers the items on the main thread into a
 * MutableLiveData. The parse methods catch parse failures and return what they could build rather
 * than throwing.
 */
package app.player.series;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;

import com.elnoren.mobile.player.resource.model.VideoData;
import com.elnoren.video.document.VideoSeriesInfo;
import com.elnoren.mobile.player.web.model.VideoSeriesItem;

import app.network.ApiClients;
import app.network.Resource2;
import app.network.converter.ResponseConverter;
import app.player.series.parser.VideoSeriesApi;
import app.util2.CommonUtils2;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observable;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class VideoSeriesRepository {
    /**
     * Asks VideoSeriesApi.fetchVideoData for videoId. The converter reads the whole body as a
     * string and parses it with parseVideoData, so a blank body yields null.
     */
    public void loadVideo(String videoId,
                          LifecycleOwner owner,
                          Observer<Resource2<VideoData>> observer) {
        ApiClients.interceptedBuilder()
                .converter(new ResponseConverter<VideoData>() {
                    @Override
                    public VideoData convert(ResponseBody body) throws IOException {
                        return parseVideoData(body.string());
                    }
                })
                .build("http://learn.platform.example")
                .create(VideoSeriesApi.class)
                .fetchVideoData(videoId)
                .observe(owner, observer);
    }

    public void loadSeriesItems(String videoId,
                                LifecycleOwner owner,
                                Observer<Resource2<List<VideoSeriesItem>>> observer) {
        // The %s is filled with videoId. pagesize is Integer.MAX_VALUE, so the first page is asked
        // to hold every item.
        String url = "http://learn.platform.example/apis/scribe/getScribeVideoItems?dxid=%s&cpage=1&pagesize=2147483647&type=android";
        url = String.format(url, videoId);
        ApiClients.interceptedBuilder()
                .converter(new ResponseConverter<List<VideoSeriesItem>>() {
                    @Override
                    public List<VideoSeriesItem> convert(ResponseBody body) throws IOException {
                        return parseSeriesItems(body.string());
                    }
                })
                .build("http://learn.platform.example")
                .create(VideoSeriesApi.class)
                .fetchVideoSeries(url)
                .observe(owner, observer);
    }

    /**
     * Expects a top-level JSON array. Blank text, or text that is not an array, gives an empty
     * list. Entries that are not objects are skipped, and optString turns a missing key into an
     * empty string.
     */
    public List<VideoSeriesItem> parseSeriesItems(String json) {
        List<VideoSeriesItem> items = new ArrayList<>();
        if (CommonUtils2.isBlank(json)) {
            return items;
        }
        try {
            JSONArray jsonArray = new JSONArray(json);
            JSONObject jsonObject;
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.optJSONObject(i);
                if (jsonObject != null) {
                    VideoSeriesItem item = new VideoSeriesItem();
                    // videoDxid becomes the series id and dxid the item's own video id. movAddre
                    // and m3u8Addre give the two playback addresses.
                    item.setSeriesId(jsonObject.optString("videoDxid"));
                    item.setVideoId(jsonObject.optString("dxid"));
                    item.setVideoUrl(jsonObject.optString("movAddre"));
                    item.setM3u8Url(jsonObject.optString("m3u8Addre"));
                    items.add(item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Returns the LiveData at once. It receives one value later, on the main thread, when the
     * download ends either way. The Rx chain starts as soon as this method subscribes, whether or
     * not anyone observes result.
     */
    public MutableLiveData<List<VideoSeriesItem>> searchSeries(String videoId) {
        final MutableLiveData<List<VideoSeriesItem>> result = new MutableLiveData<>();
        // Only touched from the main thread, since observeOn moves onNext, onError and onComplete
        // there.
        final List<VideoSeriesItem> items = new ArrayList<>();
        final String url = "http://www.portal.example/iphone/getdata.aspx?action=search&page=0&count=214748364&sid=" + videoId;

        Observable.create(new ObservableOnSubscribe<VideoSeriesItem>() {
            @Override
            public void subscribe(final ObservableEmitter<VideoSeriesItem> emitter) throws Exception {
                URL resource = null;
                try {
                    resource = new URL(url);
                } catch (MalformedURLException e) {
                    // A malformed URL leaves resource null. openStream then throws, which is
                    // caught below and passed on as an error.
                    e.printStackTrace();
                }
                SAXParserFactory factory = SAXParserFactory.newInstance();
                try {
                    SAXParser parser = factory.newSAXParser();
                    XMLReader reader = parser.getXMLReader();
                    // Refuse external entities in the downloaded XML where the parser supports it
                    try {
                        // setFeature throws SAXException when the parser does not support a
                        // feature. The empty catch lets parsing go ahead without it.
                        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    } catch (SAXException ignored) {
                    }
                    // Each closing videoitem becomes an onNext and the end of the document an
                    // onComplete, so items stream to the subscriber while parsing continues.
                    reader.setContentHandler(new SeriesXmlHandler(new SeriesXmlListener() {
                        @Override
                        public void onItem(VideoSeriesItem item) {
                            emitter.onNext(item);
                        }

                        @Override
                        public void onFinished() {
                            emitter.onComplete();
                        }
                    }));
                    // When the request or the parse fails, the emitter is given onError and
                    // result is set with whatever items arrived before the failure.
                    java.io.InputStream in = resource.openStream();
                    try {
                        InputSource source = new InputSource(in);
                        reader.parse(source);
                    } finally {
                        // Closes the stream even when parse throws. The exception then still
                        // reaches the catch below.
                        in.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // onError is skipped after disposal, since RxJava would otherwise route the
                    // error to its global error handler.
                    if (!emitter.isDisposed()) {
                        emitter.onError(e);
                    }
                }
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.Observer<VideoSeriesItem>() {
            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable d) {

            }

            @Override
            public void onNext(VideoSeriesItem item) {
                // Items arrive in document order, so the list keeps the order of the videoitem
                // elements.
                items.add(item);
            }

            @Override
            public void onError(Throwable e) {
                result.setValue(items);
            }

            @Override
            public void onComplete() {
                result.setValue(items);
            }
        });

        return result;
    }

    /**
     * Returns null for blank text. Otherwise result copies the root's result number. Only 1 fills
     * in the video and its item list, and any other value returns data with just the result.
     */
    public VideoData parseVideoData(String json) {
        if (CommonUtils2.isBlank(json)) {
            return null;
        }
        VideoData data = new VideoData();
        try {
            JSONObject root = new JSONObject(json);
            // getInt throws when result is missing or not a number. The catch below then sets
            // result to 0.
            int result = root.getInt("result");
            data.setResult(result);

            if (result == 1) {
                JSONObject object = root.optJSONObject("msg");
                // A missing msg or video object makes a following call throw NullPointerException.
                // The catch also turns that into result 0 with no video set.
                JSONObject videoJson = object.optJSONObject("video");
                VideoSeriesInfo video = new VideoSeriesInfo();
                video.setSeriesid(videoJson.optString("videoid"));
                video.setTitle(videoJson.optString("videoname"));
                video.setSpeaker(videoJson.optString("lecturer"));
                video.setSpeakerPosition(videoJson.optString("position"));
                video.setSpeakerInstructors(videoJson.optString("instructors"));
                video.setSummary(videoJson.optString("summary"));

                JSONArray itemArray = object.optJSONArray("itemList");
                List<VideoSeriesItem> items = new ArrayList<>();
                if (itemArray != null) {
                    JSONObject itemJson;
                    for (int i = 0; i < itemArray.length(); i++) {
                        itemJson = itemArray.optJSONObject(i);
                        if (itemJson != null) {
                            // Each item takes its series id, summary and speaker from the parent
                            // video. muepath is the m3u8 address and mpepath the plain video
                            // address.
                            VideoSeriesItem item = new VideoSeriesItem();
                            item.setM3u8Url(itemJson.optString("muepath"));
                            item.setVideoId(itemJson.optString("dxid"));
                            item.setSeriesId(video.getSeriesid());
                            item.setVideoName(itemJson.optString("itemname"));
                            item.setVideoUrl(itemJson.optString("mpepath"));
                            item.setAbstractInfo(video.getSummary());
                            item.setSpeaker(video.getSpeaker());
                            items.add(item);
                        }
                    }
                }
                // video and items are set only after the loop, so a failure partway through leaves
                // both unset while result becomes 0.
                data.setVideo(video);
                data.setItemList(items);
            }
        } catch (Exception e) {
            e.printStackTrace();
            data.setResult(0);
        }
        return data;
    }
}
