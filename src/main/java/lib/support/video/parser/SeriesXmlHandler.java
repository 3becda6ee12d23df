/*
 * Builds play beans from the XML series answer while a SAX parser streams it. startElement opens a
 * bean at each videoitem and clears the text buffer, characters collects element text, and
 * endElement stores the trimmed text in the matching bean field. At the end of a videoitem,
 * endElement hands the bean to the callback. Because the bean field is shared between these
 * callbacks, field tags outside a videoitem change nothing. endDocument ends the parse through
 * onParseEnd.
 */
package lib.support.video.parser;

import com.elnoren.video.database.SSVideoPlayListBean;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler of the series search answer: each &lt;videoitem&gt; (id, title, series, seriesid,
 * owner, cateid, url1, m3u8, coverurl, score, scorecount, playtimes) becomes a play bean handed
 * to the callback; the end of the document ends the parse.
 */
public class SeriesXmlHandler extends DefaultHandler {

    private final SeriesParseCallback callback;
    /**
     * The parser may deliver an element's text in several pieces, so they are appended. Because
     * every start tag clears the buffer, only text after the latest start tag counts.
     */
    private final StringBuilder text = new StringBuilder();
    /**
     * This is non-null only between the start and end of a videoitem.
     */
    private SSVideoPlayListBean bean;

    public SeriesXmlHandler(SeriesParseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        text.setLength(0);
        // Tags are compared through name(), so matching works whether or not the parser is
        // namespace-aware.
        if ("videoitem".equals(name(localName, qName))) {
            bean = new SSVideoPlayListBean();
            bean.setnCurrentPlay(1);
            bean.setnCurrentPlayTime(0);
            bean.setnVideoType(1);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        String tag = name(localName, qName);
        if ("videoitem".equals(tag)) {
            if (bean != null) {
                callback.onVideoParsed(bean);
            }
            // Clearing the bean means field tags between this item and the next videoitem are
            // ignored.
            bean = null;
            return;
        }
        if (bean == null) {
            return;
        }
        String value = text.toString().trim();
        switch (tag) {
            case "id": bean.setStrVideoId(value); break;
            case "title": bean.setStrVideoFileName(value); break;
            // Unlike the JSON parser, there is no fallback to the title here; a missing series
            // element leaves the name unset.
            case "series": bean.setStrVideoName(value); break;
            case "seriesid": bean.setStrSeriesId(value); break;
            case "owner": bean.setStrSpeaker(value); break;
            case "cateid": bean.setStrCateId(value); break;
            // Here the remote video address comes from url1, whereas the JSON form uses "mp4".
            case "url1": bean.setStrVideoRemoteUrl(value); break;
            case "m3u8": bean.setStrM3u8Url(value); break;
            case "coverurl": bean.setStrRemoteCoverUrl(value); break;
            case "score": bean.setStrScore(value); break;
            case "scorecount": bean.setStrScoreCount(value); break;
            case "playtimes": bean.setStrPlayTimes(value); break;
            default: break;
        }
    }

    @Override
    public void endDocument() {
        callback.onParseEnd();
    }

    private static String name(String localName, String qName) {
        // Without namespace awareness, localName is usually empty and qName holds the tag.
        return localName != null && !localName.isEmpty() ? localName : qName;
    }
}
