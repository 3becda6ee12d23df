/*
 * Turns a SAX event stream of videoitem elements into VideoSeriesItem objects handed one at a time
 * to a SeriesXmlListener. startElement records the current element name and empties the text
 * buffer, characters appends text into the field chosen by that name, and endElement clears the
 * name and, on a closing videoitem, copies the fields into a new item, passes it to the listener
 * and nulls them. endDocument then tells the listener the stream is finished. All state lives in
 * the handler's fields, so one instance serves one parse at a time.
 */
package app.player.series;

import com.elnoren.mobile.player.web.model.VideoSeriesItem;

import app.log.Logger;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that collects text from known tags into fields and emits one VideoSeriesItem at each
 * closing videoitem. The fields are reset after each item, so an item missing a tag leaves that
 * field null.
 */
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
     * Shared by every tag: startElement empties it, so it holds only the text of the element that
     * is open now.
     */
    private final StringBuilder textBuffer = new StringBuilder();
    /**
     * Tag passed to Logger.info for the attribute dump in startElement.
     */
    private String logTag = "System.out";

    /**
     * Receives each item from endElement and the finish signal from endDocument. The constructor
     * stores it without a null check, so a null listener fails at the first closing videoitem or
     * at the document end.
     */
    private SeriesXmlListener listener;

    public SeriesXmlHandler(SeriesXmlListener listener) {
        this.listener = listener;
    }

    /**
     * Returns all the text gathered so far, not just this chunk, so the caller's field is
     * overwritten with the longer value each time. For a title delivered as "Int" then "ro", the
     * field becomes "Int" and then "Intro".
     */
    private String appendText(char[] ch, int start, int length) {
        textBuffer.append(ch, start, length);
        return textBuffer.toString();
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // currentTag is set only in startElement and endElement. Text that comes before the first
        // element would throw NullPointerException here.
        if (currentTag.equals("id")) {
            // characters may arrive in several chunks. The chunks are collected in textBuffer, so
            // the whole value is kept.
            itemId = appendText(ch, start, length);
            return;
        }
        if (currentTag.equals("title")) {
            title = appendText(ch, start, length);
            return;
        }
        if (currentTag.equals("owner")) {
            speaker = appendText(ch, start, length);
            return;
        }
        //seriesId
        if (currentTag.equals("seriesid")) {
            seriesId = appendText(ch, start, length);
            return;
        }
        if (currentTag.equals("series")) {
            series = appendText(ch, start, length);
            return;
        }

        if (currentTag.equals("url1")) {
            videoUrl = appendText(ch, start, length);
            return;
        }
        if (currentTag.equals("cateid")) {
            categoryId = appendText(ch, start, length);
            return;
        }
        if (currentTag.equals("catename")) {
            categoryName = appendText(ch, start, length);
            return;
        }
        if (currentTag.equals("m3u8")) {
            m3u8Url = appendText(ch, start, length);
            return;
        }
        if (currentTag.equals("coverurl")) {
            coverUrl = appendText(ch, start, length);
            return;
        }
        if (currentTag.equals("score")) {
            score = appendText(ch, start, length);
            return;
        }
        if (currentTag.equals("scorecount")) {
            scoreCount = appendText(ch, start, length);
            return;
        }
        if (currentTag.equals("playtimes")) {
            playTimes = appendText(ch, start, length);
            return;
        }
    }

    /**
     * Runs after the last element. With the listener built in VideoSeriesRepository, this
     * completes the emitter.
     */
    @Override
    public void endDocument() throws SAXException {
        listener.onFinished();
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        currentTag = "";
        // localName is empty when the parser is not namespace-aware, so qName supplies the element
        // name. startElement makes the same choice.
        if ((localName.isEmpty() ? qName : localName).equals("videoitem")) {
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
            // Nulling the fields does not change the item just handed on, which already holds its
            // own references to the strings.
            title = categoryId = categoryName = videoUrl = m3u8Url = coverUrl = itemId = speaker = series = seriesId = score = scoreCount = playTimes = null;
        }
    }

    @Override
    public void startDocument() throws SAXException {
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // currentTag is cleared at endElement. Whitespace between elements is therefore not stored
        // into the last tag's field.
        currentTag = localName.isEmpty() ? qName : localName;
        textBuffer.setLength(0);

        // The attributes of videoitem are only logged, one name=value line each. None of them
        // reach the item.
        if (currentTag.equals("videoitem")) {
            int L = attributes.getLength();
            for (int i = 0; i < L; i++) {
                Logger.info(logTag, attributes.getLocalName(i) + "=" + attributes.getValue(i));
            }
        }
    }
}
