package app.core.reader.book.loader;

import app.reader.model.ReaderState;

/**
 * Base of the loaders of an open book: they read the reader's state and run their loads on one
 * PageLoader (also named executor and taskRunner by the subclasses), which destroy stops.
 */
public class BasePageLoader {

    public final ReaderState state;
    public final PageLoader loader = new PageLoader();
    public final PageLoader executor = loader;
    public final PageLoader taskRunner = loader;

    public BasePageLoader(ReaderState state) {
        this.state = state;
    }

    public void destroy() {
        loader.shutdown();
    }
}
