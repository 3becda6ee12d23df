package app.core.reader.page;

/** Pages turn by curling. */
public class PageShowModeCurl extends PageShowMode {
}
