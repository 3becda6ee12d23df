/*
 * Loads a protected book for reading in a fixed order. load first checks readiness, then gets a
 * certificate from the native document core and parses it as XML into an auth key. That key is
 * installed on the native document and on the Book. Metadata XML is then copied into the Book and
 * state, and the core's page-info array becomes nine ContentItem entries. parseMeta passes the
 * metadata page count to loadPageInfo through the state's font-size field.
 */
package app.reader.auth;

import android.text.TextUtils;

import com.elnoren.reader.CReader;
import com.elnoren.document.Book;
import com.elnoren.reader.pdz.document.BookMeta;

import app.reader.model.ContentItem;
import app.reader.model.ReaderState;

import app.pdf.render.PdfFileLoader;
import app.pdf.render.ReaderStep;

import app.shared.reader.pdf.loader.BookLoaderBase;
import app.shared.reader.pdf.loader.CertResult;
import app.bookpage.loader.LoadResult;
import app.bookpage.loader.NativeCore;
import app.shared.reader.pdf.loader.xml.AuthXmlHandler;
import app.shared.reader.pdf.loader.xml.MetaXmlHandler;
import app.shared.reader.pdf.support.FileUtils2;
import app.shared.reader.pdf.util.CertParser;
import app.bookpage.provider.PageNames;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class CertBookLoader extends BookLoaderBase {

    public CertBookLoader(ReaderState state) {
        super(state);
    }

    /**
     * A non-ok fetch result, including an error code, is returned unchanged so load can tell
     * errors from login requests. Any SAX setup or parse exception, a null auth object or an empty
     * key gives an error result.
     */
    private CertResult loadAuthFromCert() {
        CertResult certResult = fetchCert();
        if (!certResult.isOk()) {
            return certResult;
        }

        String cert = certResult.getContent();
        FileUtils2 auth;
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();
            XMLReader reader = parser.getXMLReader();
            AuthXmlHandler handler = new AuthXmlHandler();
            reader.setContentHandler(handler);
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            InputStream is = new ByteArrayInputStream(cert.getBytes());
            reader.parse(new InputSource(is));

            auth = handler.getAuth();
        } catch (Exception e) {
            return CertResult.error("");
        }
        if (auth == null || TextUtils.isEmpty(auth.getAuthKey())) {
            return CertResult.error("");
        }

        NativeCore.getInstance().getDocument().SetBookAuth(auth.getAuthKey());
        state.getBook().setBookKey(auth.getAuthKey());
        return CertResult.ok();
    }

    /**
     * Requests a certificate by book path and unique id and runs StartPdf after each request. A
     * missing unique id or an empty cert gives an error. For a cert with the checked prefix, the
     * parsed id is stored as the state name, and result code 3 fetches a user id from the CReader
     * callback and requests the cert again; an empty user id gives error code 2.
     */
    private CertResult fetchCert() {
        Book book = state.getBook();
        if (TextUtils.isEmpty(book.getUniqueId())) {
            return CertResult.error("");
        }

        // One-element arrays act as out parameters for StartPdf; this method never reads their
        // values.
        int[] totalpage = new int[1];
        int[] pagetype = new int[1];
        String cert = NativeCore.getInstance().getDocument().getCert(book.getBookPath(), "", "", book.getUniqueId());
        NativeCore.getInstance().getDocument().StartPdf(book.getBookPath(), "", "", totalpage, pagetype, "");
        if (TextUtils.isEmpty(cert)) {
            return CertResult.error("");
        }

        if (cert.indexOf("") == 0) {
            CertParser p = new CertParser();
            p.parse(cert);

            String ssid = p.getValue("");
            String resValue = p.getValue("");
            state.setName(ssid);
            // A missing value becomes -1, so only an explicit 3 leads to the retry; a non-numeric
            // value makes parseInt throw NumberFormatException out of this method.
            int res = resValue != null ? Integer.parseInt(resValue) : -1;
            if (res == 3) {
                String id = CReader.get().getCallback().getCReaderUserId(ssid, book.getUniqueId());
                if (TextUtils.isEmpty(id)) {
                    return CertResult.errorCode(2);
                }
                cert = NativeCore.getInstance().getDocument().getCert(book.getBookPath(), "", id, book.getUniqueId());
                NativeCore.getInstance().getDocument().StartPdf(book.getBookPath(), "", "", totalpage, pagetype, "");
                if (TextUtils.isEmpty(cert)) {
                    return CertResult.error("");
                }
            }
        }
        return CertResult.success(cert);
    }

    /**
     * Returns false without parsing when the metadata string is null or shorter than four
     * characters. Parse exceptions are printed and leave meta null, which also returns false.
     */
    @Override
    public boolean parseMeta() {
        String XML = NativeCore.getInstance().getDocument().getMetaData();
        if (XML == null || XML.length() < 4) {
            return false;
        }

        BookMeta meta = null;
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();
            XMLReader reader = parser.getXMLReader();
            MetaXmlHandler handler = new MetaXmlHandler();
            reader.setContentHandler(handler);
            InputStream is = new ByteArrayInputStream(XML.getBytes());
            reader.parse(new InputSource(is));

            meta = handler.getMeta();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Book book = state.getBook();
        if (meta != null) {
            book.setSsId(meta.ssid);
            book.setTitle(meta.title);
            book.setAuthor(meta.author);
            book.setPublisher(meta.publisher);
            book.setPublishdate(meta.publishdate);
            // pageNum is stored through setFontSize; loadPageInfo reads it back with getFontSize
            // and uses it for slot 6 when it is positive.
            state.setFontSize(meta.pageNum);
            return true;
        }
        return false;
    }

    /**
     * Reads slots 0 through 9 of the core's page-info array. Slot 0 is clamped to at least 1 and
     * saved as the line count: 0 or -2 become 1, and 5 stays 5. Slots 1 to 9 each become an item
     * with the slot value as index, the slot number as start offset and a PageNames label. Slot 6
     * spans the line count; every other slot spans 1.
     */
    @Override
    public boolean loadPageInfo() {
        int[] pagenum = NativeCore.getInstance().getDocument().getPageInfo();
        if (pagenum == null || pagenum.length == 0) {
            return false;
        }

        if (pagenum[0] - 1 < 1) {
            pagenum[0] = 1;
        }
        state.setLineCount(pagenum[0]);
        pagenum[6] = state.getFontSize() > 0 ? state.getFontSize() : pagenum[6];
        List<ContentItem> items = new ArrayList<>();
        for (int i = 1; i <= 9; ++i) {
            ContentItem item = new ContentItem();
            item.setIndex(pagenum[i]);
            item.setStartOffset(i);
            item.setSpan(i == 6 ? state.getLineCount() : 1);
            item.setLabel(PageNames.nameOf(i));
            items.add(item);
        }
        state.setItems(items);
        return true;
    }

    @Override
    public ReaderStep createCatalogLoader() {
        return new PdfFileLoader(state);
    }

    /**
     * Stops at the first failing stage, and auth is installed on the native document before
     * metadata and page info are read from it. The cert step's error text is passed on, and a
     * login-required result is returned through certFailed with the whole CertResult.
     */
    @Override
    public LoadResult load() {
        if (!isReady()) {
            return LoadResult.error("");
        }
        CertResult cr = loadAuthFromCert();
        if (cr.isError()) {
            return LoadResult.error(cr.getContent());
        }
        if (cr.isLoginRequired()) {
            return LoadResult.certFailed(cr);
        }
        if (!parseMeta()) {
            return LoadResult.error("");
        }
        if (!loadPageInfo()) {
            return LoadResult.error("");
        }
        return LoadResult.success(state);
    }
}
