/*
 * SAX handler that takes the authorisation key from a certificate xml. The key can be an attribute
 * named authkey on any element, or the trimmed text of an authkey element. Text is buffered per
 * element and cleared at each start and end tag.
 */
package app.shared.reader.pdf.loader.xml;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import app.shared.reader.pdf.support.FileUtils2;

/**
 * Reads the authorisation out of a book certificate xml: the element (or attribute) authkey, in
 * any letter case.
 */
public class AuthXmlHandler extends DefaultHandler {

    private FileUtils2 auth;
    private final StringBuilder text = new StringBuilder();

    public FileUtils2 getAuth() {
        return auth;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        text.setLength(0);
        for (int i = 0; i < attributes.getLength(); i++) {
            if ("authkey".equalsIgnoreCase(attributes.getQName(i))) {
                setKey(attributes.getValue(i));
            }
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if ("authkey".equalsIgnoreCase(qName)) {
            setKey(text.toString().trim());
        }
        text.setLength(0);
    }

    private void setKey(String key) {
        // A new object is made for every key found, so the last authkey in the document wins.
        // getAuth stays null when none appears, and an empty value still yields an object.
        auth = new FileUtils2();
        auth.setAuthKey(key);
    }
}
