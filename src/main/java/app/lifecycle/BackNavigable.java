/*
 * Lets a page report whether it can go back and handle back presses.
 */
package app.lifecycle;

public interface BackNavigable {

    boolean canGoBack();

    /**
     *
     * @return
     * 若当前页面拦截了返回事件,返回true,否则返回false,允许系统Activity或Fragment做后续处理
     */
    boolean onBackPressed();
}
