/*
 * Checks CxstudyLoginUri on hand-built Uri values: a cxstudy login link is recognised and its
 * query parameters come back decoded, while null, another path, another scheme and a login link
 * without parameters are rejected.
 */
package app.login.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** The login links that Splash and Jump route to the third-party login screen. */
@RunWith(RobolectricTestRunner.class)
public class CxstudyLoginUriTest {

    @Test
    public void loginLinkGivesItsParameters() {
        // token is encoded so that the space and the ampersand stay one value; it must come back
        // decoded as a b&c, not cut off at the ampersand.
        Uri uri = Uri.parse("cxstudy://cxstudy/login?fid=39012&fidType=1&token=" + Uri.encode("a b&c"));
        assertTrue(CxstudyLoginUri.isCxstudyLoginUri(uri));
        Map<String, String> params = CxstudyLoginUri.parseLoginParams(uri);
        assertEquals("39012", params.get("fid"));
        assertEquals("1", params.get("fidType"));
        assertEquals("a b&c", params.get("token"));
    }

    @Test
    public void otherLinksAreNoLoginLinks() {
        assertFalse(CxstudyLoginUri.isCxstudyLoginUri(null));
        assertFalse(CxstudyLoginUri.isCxstudyLoginUri(Uri.parse("cxstudy://cxstudy/open?fid=1")));
        assertFalse(CxstudyLoginUri.isCxstudyLoginUri(Uri.parse("https://cxstudy/login?fid=1")));
        // parseLoginParams returns null both for a link that is not a login link and for a login
        // link with no query.
        assertNull(CxstudyLoginUri.parseLoginParams(Uri.parse("https://cxstudy/login?fid=1")));
        assertNull(CxstudyLoginUri.parseLoginParams(Uri.parse("cxstudy://cxstudy/login")));
    }
}
