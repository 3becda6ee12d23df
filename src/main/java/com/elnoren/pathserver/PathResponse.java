package com.elnoren.pathserver;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.io.Serializable;
import java.util.Locale;

/**
 * The path server's answer for a book: what the book is (name, author, publisher, date, pages,
 * media type), where to fetch it (bookUrl, pdzUrl) and the access headers that came with it
 * (ServerAuth, ssrand, SSCT, user account). Parsed from the reply XML by XmlHandler.
 */
public class PathResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    private String bookName;
    private String author;
    private String publisher;
    private String publishDate;
    private int pages;
    private int startPage;
    private String SSId;
    private String mediaType;
    private String pdzUrl;
    private String bookUrl;
    private String errorMsg;
    private String serverAuth;
    private String SSRand;
    private String SSCT;
    private int userAccount;

    public String getBookName() { return bookName; }
    public void setBookName(String bookName) { this.bookName = bookName; }
    public String getAuthor() { return author; }
    public void setAuthor(String author) { this.author = author; }
    public String getPublisher() { return publisher; }
    public void setPublisher(String publisher) { this.publisher = publisher; }
    public String getPublishDate() { return publishDate; }
    public void setPublishDate(String publishDate) { this.publishDate = publishDate; }
    public int getPages() { return pages; }
    public void setPages(int pages) { this.pages = pages; }
    public int getStartPage() { return startPage; }
    public void setStartPage(int startPage) { this.startPage = startPage; }
    public String getSSId() { return SSId; }
    public void setSSId(String SSId) { this.SSId = SSId; }
    public String getMediaType() { return mediaType; }
    public void setMediaType(String mediaType) { this.mediaType = mediaType; }
    public String getPdzUrl() { return pdzUrl; }
    public void setPdzUrl(String pdzUrl) { this.pdzUrl = pdzUrl; }
    public String getBookUrl() { return bookUrl; }
    public void setBookUrl(String bookUrl) { this.bookUrl = bookUrl; }
    public String getErrorMsg() { return errorMsg; }
    public void setErrorMsg(String errorMsg) { this.errorMsg = errorMsg; }
    public String getServerAuth() { return serverAuth; }
    public void setServerAuth(String serverAuth) { this.serverAuth = serverAuth; }
    public String getSSRand() { return SSRand; }
    public void setSSRand(String SSRand) { this.SSRand = SSRand; }
    public String getSSCT() { return SSCT; }
    public void setSSCT(String SSCT) { this.SSCT = SSCT; }
    public int getUserAccount() { return userAccount; }
    public void setUserAccount(int userAccount) { this.userAccount = userAccount; }

    /** Sets the field an XML element names (case-insensitive; a few alternative names). */
    void set(String element, String value) {
        String v = value == null ? null : value.trim();
        switch (element.toLowerCase(Locale.US)) {
            case "bookname": case "title": case "name": bookName = v; break;
            case "author": author = v; break;
            case "publisher": case "press": publisher = v; break;
            case "publishdate": case "date": publishDate = v; break;
            case "pages": case "pagenum": pages = toInt(v); break;
            case "startpage": startPage = toInt(v); break;
            case "ssid": SSId = v; break;
            case "mediatype": case "type": mediaType = v; break;
            case "pdzurl": pdzUrl = v; break;
            case "bookurl": case "url": bookUrl = v; break;
            case "errormsg": case "error": case "msg": errorMsg = v; break;
            default: break;
        }
    }

    private static int toInt(String v) {
        try {
            return v == null ? 0 : Integer.parseInt(v);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** SAX handler reading a path reply: each leaf element's text goes to the field it names. */
    public static class XmlHandler extends DefaultHandler {
        private final PathResponse response = new PathResponse();
        private final StringBuilder text = new StringBuilder();

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) {
            text.setLength(0);
            for (int i = 0; attributes != null && i < attributes.getLength(); i++) {
                String n = attributes.getLocalName(i);
                response.set(n == null || n.isEmpty() ? attributes.getQName(i) : n, attributes.getValue(i));
            }
        }

        @Override
        public void characters(char[] ch, int start, int length) {
            text.append(ch, start, length);
        }

        @Override
        public void endElement(String uri, String localName, String qName) {
            response.set(localName == null || localName.isEmpty() ? qName : localName, text.toString());
            text.setLength(0);
        }

        public PathResponse getPathResponse() {
            return response;
        }
    }
}
