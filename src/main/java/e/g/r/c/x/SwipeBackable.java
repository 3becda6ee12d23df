package e.g.r.c.x;

/**
 * A screen that can be closed by swiping from its edge.
 */
public interface SwipeBackable {

    void injectSwipeBackLayout();
}
