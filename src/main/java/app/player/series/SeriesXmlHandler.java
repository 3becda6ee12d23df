/*
 * Turns a series XML feed into VideoSeriesItem objects through SAX callbacks and hands each one to
 * a SeriesXmlListener. startElement records the local name of the current element, and characters
 * copies text into the field for that name. endElement builds an item from those fields when a
 * videoitem closes, and endDocument calls onFinished. The fields persist across items, so an
 * element missing from one videoitem leaves the previous item's value in place.
 */
package app.player.series;

import com.elnoren.mobile.player.web.model.VideoSeriesItem;

import app.log.Logger;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SeriesXmlHandler extends DefaultHandler implements ContentHandler {
    private static final int DEFAULT_LEVEL = 1;

    private String title;
    private String categoryId;
    private String categoryName;
    private String videoUrl;
    private String m3u8Url;
    private String coverUrl;
    private String itemId;
    private String speaker;
    private String series;
    private String seriesId;
    private String score;
    private String scoreCount;
    private String playTimes;
    private String currentTag;
    /**
     * Log tag used when printing a videoitem's attributes.
     */
    private String logTag = "System.out";

    private SeriesXmlListener listener;

    public SeriesXmlHandler(SeriesXmlListener listener) {
        this.listener = listener;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // Copies the text into the field chosen by the most recently started tag; tags not listed
        // here are ignored, and each call replaces the field's earlier value.
        if (currentTag.equals("id")) {
            itemId = new String(ch, start, length);
            return;
        }
        if (currentTag.equals("title")) {
            title = new String(ch, start, length);
            return;
        }
        if (currentTag.equals("owner")) {
            speaker = new String(ch, start, length);
            return;
        }
        //seriesId
        if (currentTag.equals("seriesid")) {
            seriesId = new String(ch, start, length);
            return;
        }
        if (currentTag.equals("series")) {
            series = new String(ch, start, length);
            return;
        }

        if (currentTag.equals("url1")) {
            videoUrl = new String(ch, start, length);
            return;
        }
        if (currentTag.equals("cateid")) {
            categoryId = new String(ch, start, length);
            return;
        }
        if (currentTag.equals("catename")) {
            categoryName = new String(ch, start, length);
            return;
        }
        if (currentTag.equals("coverurl")) {
            coverUrl = new String(ch, start, length);
            return;
        }
        if (currentTag.equals("score")) {
            score = new String(ch, start, length);
            return;
        }
        if (currentTag.equals("scorecount")) {
            scoreCount = new String(ch, start, length);
            return;
        }
        if (currentTag.equals("playtimes")) {
            playTimes = new String(ch, start, length);
            return;
        }
    }

    @Override
    public void endDocument() throws SAXException {
        // Signals the end of the feed; the listener treats this as the point where no more items
        // will come.
        listener.onFinished();
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // An item is emitted only when a videoitem element closes, built from the fields stored so
        // far; title ends up as the video name because the second setVideoName call overwrites the
        // first.
        if (localName.equals("videoitem")) {
            VideoSeriesItem item = new VideoSeriesItem();
            item.setM3u8Url(m3u8Url);
            item.setSeriesId(seriesId);
            item.setSeries(series);
            item.setSpeaker(speaker);
            item.setVideoId(itemId);
            item.setVideoName(series);
            item.setVideoName(title);
            item.setVideoUrl(videoUrl);
            listener.onItem(item);
        }
    }

    @Override
    public void startDocument() throws SAXException {
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // Updated for every start tag, including nested ones, so characters always matches against
        // the innermost open element.
        currentTag = localName;

        if (localName.equals("videoitem")) {
            // A videoitem's attributes are only logged as name=value pairs; none are stored in the
            // item.
            int L = attributes.getLength();
            for (int i = 0; i < L; i++) {
                Logger.info(logTag, attributes.getLocalName(i) + "=" + attributes.getValue(i));
            }
        }
    }
}
