package app.core.reader.page;

/** Pages turn by scrolling. */
public class PageShowModeScroll extends PageShowMode {
}
