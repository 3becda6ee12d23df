package app.core.reader.page;

/** Pages turn by slideing. */
public class PageShowModeSlide extends PageShowMode {
}
