/*
 * Checks CloudObjectParser.parseCloudObject. When a reply's "data" array has entries, the parser
 * builds a CloudObject from the first one, with its objectid, http and length, and ignores the
 * rest. An empty string, an empty array, a reply without "data" and text that is not JSON each
 * give null.
 */
package app.dalnetia.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.elnoren.mobile.dalnetia.CloudObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A cloud file's preview object is the first entry of the reply's "data"; anything else gives none. */
@RunWith(RobolectricTestRunner.class)
public class CloudObjectParserTest {

    private final CloudObjectParser parser = new CloudObjectParser();

    @Test
    public void firstDataEntryIsTheObject() {
        // The second entry, "o2", is there to show that only the first is read.
        CloudObject object = parser.parseCloudObject(
                "{\"data\":[{\"objectid\":\"o1\",\"http\":\"https://cloud.example/p/o1\",\"length\":42},{\"objectid\":\"o2\"}]}");
        assertEquals("o1", object.getObjectid());
        assertEquals("https://cloud.example/p/o1", object.getHttp());
        assertEquals(42L, object.getLength());
    }

    @Test
    public void emptyMissingOrBrokenRepliesGiveNoObject() {
        assertNull(parser.parseCloudObject(""));
        assertNull(parser.parseCloudObject("{\"data\":[]}"));
        assertNull(parser.parseCloudObject("{\"result\":false}"));
        assertNull(parser.parseCloudObject("not json"));
    }
}
