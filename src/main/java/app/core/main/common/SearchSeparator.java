package app.core.main.common;

/**
 * A heading row between the sections of the home search results (or a "more" row): which
 * section it is (code) and its text.
 */
public class SearchSeparator {

    private final int code;
    private final String text;

    public SearchSeparator(int code, String text) {
        this.code = code;
        this.text = text;
    }

    public int getCode() {
        return code;
    }

    public String getText() {
        return text;
    }
}
