/*
 * Checks how OpdsHelper sorts a library's search address and fills in a query. A {searchTerms}
 * template counts as OpenSearch, and a %s pattern counts as the pattern kind. A library with a
 * null address also counts as the pattern kind, and building a URL from a null address gives null.
 */
package com.elnoren.mobile.contentcenter.ui;

import static org.junit.Assert.assertEquals;

import com.fanzhou.bookstore.document.OpdsLibraryInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import core.base.opds.util.OpdsHelper;

/**
 * The OPDS search of the content centre (channel 8): an OpenSearch address is run by the result
 * screen, a %s pattern is filled and handed back to the caller.
 */
@RunWith(RobolectricTestRunner.class)
public class OpdsSearchRuleTest {

    @Test
    public void openSearchAddressGoesToResultScreen() {
        OpdsLibraryInfo lib = new OpdsLibraryInfo("lib", "http://opds.example", "http://opds.example/search?q={searchTerms}");
        assertEquals(OpdsHelper.SEARCH_TYPE_OPEN_SEARCH, OpdsHelper.getSearchType(lib));
        // The query takes the place of {searchTerms}, so a search for java becomes q=java.
        assertEquals("http://opds.example/search?q=java", OpdsHelper.buildSearchUrl(lib.getSearchUrl(), "java"));
    }

    @Test
    public void patternAddressIsFilledForTheCaller() {
        OpdsLibraryInfo lib = new OpdsLibraryInfo("lib", "http://opds.example", "http://opds.example/s?k=%s");
        assertEquals(OpdsHelper.SEARCH_TYPE_PATTERN, OpdsHelper.getSearchType(lib));
        // The term goes in exactly as given: the already-escaped a%20b comes out unchanged, so the
        // helper must not encode it a second time.
        assertEquals("http://opds.example/s?k=a%20b", OpdsHelper.buildSearchUrl(lib.getSearchUrl(), "a%20b"));
    }

    @Test
    public void libraryWithoutSearchAddressHasNoResultScreen() {
        // A null search address does not throw. It falls to the pattern kind, and building a URL
        // from it yields null.
        assertEquals(OpdsHelper.SEARCH_TYPE_PATTERN, OpdsHelper.getSearchType(new OpdsLibraryInfo("lib", "u", null)));
        assertEquals(null, OpdsHelper.buildSearchUrl(null, "x"));
    }
}
