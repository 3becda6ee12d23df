/*
 * SAX handler that fills one BookMeta from a meta data xml. Each known field is taken from an
 * attribute or from the trimmed text of an element with that name. Both routes go through set,
 * which matches the lower-cased name, so a later value overwrites an earlier one.
 */
package app.shared.reader.pdf.loader.xml;

import com.elnoren.reader.pdz.document.BookMeta;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a book's meta data xml: elements (or attributes) ssid, title, author, publisher,
 * publishdate and pagenum, in any letter case.
 */
public class MetaXmlHandler extends DefaultHandler {

    private final BookMeta meta = new BookMeta();
    private final StringBuilder text = new StringBuilder();
    /**
     * Becomes true once any known field is stored. Until then getMeta returns null.
     */
    private boolean found;

    public BookMeta getMeta() {
        return found ? meta : null;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // Clearing here means a parent's end tag sees only the text after its last child. For
        // example, in <book><title>X</title></book>, book gets the empty string, which set
        // ignores.
        text.setLength(0);
        for (int i = 0; i < attributes.getLength(); i++) {
            set(attributes.getQName(i), attributes.getValue(i));
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        set(qName, text.toString().trim());
        text.setLength(0);
    }

    private void set(String name, String value) {
        // Empty values are dropped, so an empty element never clears a field set earlier.
        if (name == null || value == null || value.isEmpty()) {
            return;
        }
        switch (name.toLowerCase()) {
            case "ssid":
                meta.ssid = value;
                break;
            case "title":
                meta.title = value;
                break;
            case "author":
                meta.author = value;
                break;
            case "publisher":
                meta.publisher = value;
                break;
            case "publishdate":
                meta.publishdate = value;
                break;
            // An unparsable page count such as "12a" is skipped without marking the meta as found.
            case "pagenum":
                try {
                    meta.pageNum = Integer.parseInt(value);
                } catch (NumberFormatException e) {
                    return;
                }
                break;
            // Unknown names, such as an enclosing element, leave found unchanged.
            default:
                return;
        }
        found = true;
    }
}
