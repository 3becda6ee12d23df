package view.transform;

import android.view.View;

/**
 * Contract for per-page transforms; position is the page's offset relative to the current page.
 */
public interface PageTransformer {
    /**
     * @param view     要变换的页面
     * @param position 页面的相对位置
     */
    void transformPage(View view, float position);
}
