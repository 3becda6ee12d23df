/*
 * Sets up a video player screen and picks where its playlist comes from, based on the launch
 * intent and its extras. VIEW intents play the intent directly, type 0 plays a local file, and
 * type 1 gets a series from a source chosen by the "from" extra. That source is a JSON loader
 * thread, a SAX-based XML loader thread, a VideoListLoader, or a single bean taken from the
 * extras. The loaders post to the inherited handler: message 1 carries one parsed bean, and
 * message 0 carries a list or marks the end. stopLoading sets cancel flags that stop further posts
 * and then finishes the activity.
 */
package com.elnoren.video.player;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.elnoren.video.database.SSVideoPlayListBean;
import com.elnoren.video.document.VideoSeriesInfo;

import app.log.Logger;
import app.net.http2.StatusBarUtil;
import lib.support.video.config.PlayerConstants;
import lib.support.video.parser.SeriesJsonParser;
import lib.support.video.parser.SeriesParseCallback;
import lib.support.video.parser.SeriesXmlHandler;
import lib.support.video.player.BasePlayerActivity;
import lib.support.video.player.LessonMeetingState;
import lib.support.video.player.VideoListLoader;
import lib.support.video.player.prefs;
import lib.support.video.util.NetUtil;
import lib.support.video.util.VideoLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class SsvideoPlayerActivity extends BasePlayerActivity {

	/**
	 * The series id is appended to the end of this prefix when the default XML source is used, so
	 * it must end with the "sid=" parameter.
	 */
	public String seriesSearchUrl = "http://video-search.example/iphone/getdata.aspx?action=search&page=0&count=214748364&sid=";
    public JsonLoaderThread jsonLoader;
    public XmlLoaderThread xmlLoader;
    public VideoListLoader listLoader;
    public String fromSource;// 表示视频列表来源的页面

    public static final String FROM_OPEN_COURSE = "opencource";
    public static final String FROM_WEB_APP = "webapp";
    public static final String FROM_TITTLE_VIDEO = "tittlevideo";

	/**
	 * Read through the static getTag helper so the XML loader's log lines carry the activity's
	 * simple class name.
	 */
	public final String tag = SsvideoPlayerActivity.class.getSimpleName();

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		StatusBarUtil.setColor(getWindow(), Color.BLACK, false);
		// A VIEW intent skips the extras block below, so only the videoType 2 branch runs, and
		// that branch reads no extras.
		if("android.intent.action.VIEW".equals(intent.getAction())) {
			videoType = 2;
		}else{
			extras = intent.getExtras();
			videoType = extras.getInt("videoType");
			final int intExtra = intent.getIntExtra("srcType", 0);
			// When srcType is 10, a playlist bean is built from separate extras and stored back
			// under "playListBean". Later steps, such as loadSeriesInfo or the title-video branch,
			// can then read it the same way as a bean passed in directly.
			if (intExtra == 10) {
				SSVideoPlayListBean bean = new SSVideoPlayListBean();
				bean.setnCurrentPlay(1);
				bean.setnCurrentPlayTime(0);
				bean.setnVideoType(1);
				bean.setStrSeriesId(intent.getStringExtra("seriesId"));
				String title = intent.getStringExtra("title");
				bean.setStrVideoFileName(title);
				bean.setStrVideoName(title);
				bean.setStrVideoLocalPath(intent.getStringExtra("path"));
				extras.putSerializable("playListBean", bean);
			}
		}
		// For series playback the "from" extra decides the loader. The subscription branch reads
		// seriesInfo, so loadSeriesInfo must run first.
		if (videoType == 1) {
			loadSeriesInfo();

            String from = extras.getString("from");
            if ( from != null && from.equals("subscription")) {
                int isPublish = extras.getInt("resourceType");
                startJsonLoader(seriesInfo.getSerid(), isPublish);
            } else if ("gydzjc".equals(from)) {
                fromSource = "gydzjc";
                startJsonLoader(extras.getString("videoListUrl"), 0);
            } else if (from != null && from.equals(FROM_OPEN_COURSE)) {
                hasSeriesList = true;
                if (listLoader == null) {
                    listLoader = new LessonMeetingState();
                    listLoader.setListener(this);
                }
                listLoader.load(extras.getString("videoListUrl"));
            } else if (from != null && from.equals(FROM_TITTLE_VIDEO)) {
                hasSeriesList = true;
                SSVideoPlayListBean bean = (SSVideoPlayListBean) extras.getSerializable("playListBean");
                List<SSVideoPlayListBean> data = new ArrayList<SSVideoPlayListBean>();
                data.add(bean);
                // A single bean needs no network load: it is wrapped in a list and posted as
                // message 0, the same shape the loader threads deliver.
                handler.obtainMessage(0, data).sendToTarget();
            } else if (from != null && from.equals(FROM_WEB_APP)) {
                String videoListString = extras.getString("videoListString");
                if (listLoader == null) {
                    // The web app path already has the whole list as a string, so load is given
                    // null instead of a URL.
                    listLoader = new prefs(videoListString);
                    listLoader.setListener(this);
                }
                listLoader.load(null);
			} else {
				// For example, a series id "42" gives seriesSearchUrl followed by "42".
				String seriesXMLUrl = getSeriesSearchUrl() + seriesInfo.getSerid();
				startXmlLoader(seriesXMLUrl);
			}
        } else if(videoType == 0) {
            editingNotice.setVisibility(View.GONE);
            String from = extras.getString("from");
            if (from != null && from.equals(FROM_OPEN_COURSE)) {
                hasSeriesList = true;
            }
            loadSeriesInfo();
            playerView.setVisibility(View.GONE);
            startLocalPlay();
		} else if(videoType == 2) {
			playerView.setVisibility(View.GONE);
			editingNotice.setVisibility(View.GONE);
			startIntentPlay();
		}
		setMediaType(
				PlayerConstants.TYPE_MEDIA);
	}

    /**
     * Prefers a serialized VideoSeriesInfo under "SeriesInfo" and shows its title. Otherwise it
     * builds a partial one from the playlist bean's series id, abstract and score fields. If
     * neither extra is present, seriesInfo is left unchanged.
     */
    private void loadSeriesInfo() {
        seriesInfo = (VideoSeriesInfo) extras.getSerializable("SeriesInfo");
        if (seriesInfo != null)
            titleView.setText(seriesInfo.getTitle());

        else {
            SSVideoPlayListBean ssVideoPlayListBean = (SSVideoPlayListBean) extras.getSerializable("playListBean");
            if (null != ssVideoPlayListBean) {
                VideoSeriesInfo videoSeriesInfo = new VideoSeriesInfo();
                videoSeriesInfo.setSerid(ssVideoPlayListBean.getStrSeriesId());
                videoSeriesInfo.setAbstracts(ssVideoPlayListBean.getStrAbstract());
                videoSeriesInfo.setScore(ssVideoPlayListBean.getStrScore());
                videoSeriesInfo.setScoreCount(ssVideoPlayListBean.getStrScoreCount());

                seriesInfo = videoSeriesInfo;
            }
        }
    }

    public String getSeriesSearchUrl() {
        return seriesSearchUrl;
    }

    @Override
    public void onSeriesLoaded(List<SSVideoPlayListBean> data, VideoSeriesInfo from, int action, int seriesId) {
        super.onSeriesLoaded(data, from, action, seriesId);
        // The loader is asked about its series list only when the base class has set loadState to
        // 6.
        if (loadState == 6) {
            hasSeriesList = listLoader.hasSeriesList();
        }
    }

    /**
     * A new thread starts only if none exists or the previous one was cancelled. While an earlier
     * loader has not been cancelled, calling this again does nothing, even with a different URL.
     */
    public void startJsonLoader(String seriesUrl, int isPublish) {
        if (jsonLoader == null || jsonLoader.isCancelled()) {
            jsonLoader = new JsonLoaderThread(seriesUrl, isPublish);
            jsonLoader.start();
        }
    }

    public void startXmlLoader(String seriesUrl) {
        if (xmlLoader == null || xmlLoader.isCancelled()) {
            xmlLoader = new XmlLoaderThread(seriesUrl);
            xmlLoader.start();
        }
    }

    public class JsonLoaderThread extends Thread {
        /**
         * The flag is only checked before posting to the handler. Setting it does not stop the
         * network read or the parsing already under way.
         */
        public boolean cancelled = false;
        public String jsonUrl;

        public JsonLoaderThread(String jsonUrl, int isPublish) {
            this.jsonUrl = jsonUrl;
        }

        public boolean isCancelled() {
            return cancelled;
        }

        public void setCancelled(boolean cancelled) {
            this.cancelled = cancelled;
        }

        @Override
        public void run() {
            // Filled only by the SeriesJsonParser path. In the "gydzjc" path it stays empty,
            // because beans are posted one at a time from parseJson.
            final ArrayList<SSVideoPlayListBean> playBeans = new ArrayList<>();
            if ("gydzjc".equals(fromSource)) {
                parseJson(jsonUrl);
            } else {
                // Here jsonUrl holds a series id, not a URL, and is formatted into
                // SERIES_URL_FORMAT.
                SeriesJsonParser.parseSeries(String.format(SERIES_URL_FORMAT, jsonUrl), playBeans);
            }
            // The state is set whether or not the loader was cancelled. Message 0 then follows
            // with the list, which is possibly empty, as the end-of-load signal.
            stateHolder.setState(2);
            VideoLog.log("seriesJsonUrl=" + jsonUrl);
            if (!cancelled) {
                handler.obtainMessage(0, playBeans).sendToTarget();
            }
        }

        /**
         * Expects a top-level object with a "result" array. Non-object entries are skipped, but a
         * missing field in any entry throws and ends the whole loop. Beans already posted stay
         * posted.
         */
        private void parseJson(String url) {
            String jsonData = NetUtil.get(url);
            // When the fetch returns null, nothing is posted from here. The caller still sends its
            // empty list as message 0.
            if (jsonData == null) {
                return;
            }
            try {
                final JSONObject jsonObject = new JSONObject(jsonData);
                final JSONArray videoArray = jsonObject.getJSONArray("result");
                if (videoArray != null) {
                    for (int i = 0; i < videoArray.length(); i++) {
                        final JSONObject video = videoArray.optJSONObject(i);
                        if (video != null) {
                            final SSVideoPlayListBean bean = new SSVideoPlayListBean();
                            bean.setnCurrentPlay(1);
                            bean.setnCurrentPlayTime(0);
                            bean.setnVideoType(1);
                            bean.setStrM3u8Url(video.getString("m3u8"));
                            bean.setStrPlayTimes(video.getString("playtimes"));
                            bean.setStrRemoteCoverUrl(video.getString("coverurl"));
                            bean.setStrScore(video.getString("score"));
                            bean.setStrScoreCount(video.getString("scorecount"));
                            bean.setStrSeriesId(video.getString("seriesid"));
                            bean.setStrSpeaker(video.getString("owner"));
                            bean.setStrCateId(video.getString("cateid"));

                            bean.setStrVideoId(video.getString("id"));
                            bean.setStrVideoName(video.getString("series"));
                            bean.setStrVideoFileName(video.getString("title"));
                            bean.setStrVideoRemoteUrl(video.getString("mp4"));

                            // Each bean is posted on its own as message 1, so the list can grow
                            // entry by entry before the final message 0.
                            if (!cancelled) {
                                handler.obtainMessage(1, bean).sendToTarget();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public class XmlLoaderThread extends Thread {
        public String xmlUrl;
        public boolean cancelled = false;

        public XmlLoaderThread(String xmlUrl) {
            this.xmlUrl = xmlUrl;
        }

        /**
         * This accessor lets the anonymous callback below read the enclosing
         * loader's flag.
         */
        public boolean isLoaderCancelled(XmlLoaderThread loader) {
            return loader.cancelled;
        }

        @Override
        public void run() {
            URL seriesXmlUrl = null;
            try {
                seriesXmlUrl = new URL(xmlUrl);
                // If the URL is malformed, the error is only printed and seriesXmlUrl stays null.
                Logger.verbose(getTag(SsvideoPlayerActivity.this), "seriesXMLUrl = " + xmlUrl);
            } catch (MalformedURLException e1) {
                e1.printStackTrace();
            }
            try {
                SAXParserFactory sFactory = SAXParserFactory.newInstance();
                SAXParser saxParser = sFactory.newSAXParser();
                XMLReader xmlReader = saxParser.getXMLReader();
                try {
                    // Turns off external general and parameter entities, so the parser does not
                    // fetch entity content named in the downloaded XML.
                    xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (SAXException ignored) {
                    // the parser does not support switching these features
                }
                // The handler reports each parsed video and the end of the document through this
                // callback. Each post checks this loader's own cancel flag, read through
                // isLoaderCancelled.
                SeriesXmlHandler xmlResultHandler = new SeriesXmlHandler(new SeriesParseCallback() {
                    @Override
                    public void onVideoParsed(SSVideoPlayListBean bean) {
                        if (!isLoaderCancelled(XmlLoaderThread.this)) {
                            handler.obtainMessage(1, bean).sendToTarget();
                        }
                    }

                    @Override
                    public void onParseEnd() {
                        if (!isLoaderCancelled(XmlLoaderThread.this)) {
                            // Unlike the JSON path, message 0 here carries no list; the beans have
                            // already arrived one by one as message 1.
                            handler.obtainMessage(0).sendToTarget();
                        }
                    }
                });
                xmlReader.setContentHandler(xmlResultHandler);
                InputStream xmlStream = seriesXmlUrl.openStream();
                try {
                    InputSource inputSource = new InputSource(xmlStream);
                    xmlReader.parse(inputSource);
                } finally {
                    xmlStream.close();
                }
            } catch (SAXException e) {
                e.printStackTrace();
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        public boolean isCancelled() {
            return cancelled;
        }

        public void setCancelled(boolean cancelled) {
            this.cancelled = cancelled;
        }
    }

    /**
     * Detaches the list loader's listener, then marks both loader threads cancelled so their
     * pending results are not posted. The threads themselves are not interrupted. The activity
     * then finishes.
     */
    @Override
    public void stopLoading() {
        super.stopLoading();
        if (listLoader != null) {
            listLoader.setListener(null);
        }
        if (xmlLoader != null) {
            xmlLoader.setCancelled(true);
        }
        if (jsonLoader != null) {
            jsonLoader.setCancelled(true);
        }
        SsvideoPlayerActivity.this.finish();
    }

    public static String getTag(SsvideoPlayerActivity ssvideoPlayerActivity) {
        return ssvideoPlayerActivity.tag;
    }
}
