package app.search.ui;

/**
 * Base of the editor fragments (notes, replies, web viewer) that take the back key themselves.
 */
public class BaseFragment2 extends BaseFragment {
}
