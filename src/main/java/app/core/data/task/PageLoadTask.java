package app.core.data.task;

import common.app.main.rss.ContentTask;

/**
 * A background load of one page of a content list (its items or their pictures), which the page
 * cancels when it is closed.
 */
public abstract class PageLoadTask extends ContentTask<String> {
}
