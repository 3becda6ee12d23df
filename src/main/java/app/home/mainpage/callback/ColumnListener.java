/*
 * Callbacks that a column or its section raises for clicks, selection, detail, long press and the
 * section's more link.
 */
package app.home.mainpage.callback;

import com.elnoren.mobile.study.home.mainpage.bean.ColumnData;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendData;

public interface ColumnListener {

    void onColumnClick(ColumnData item);

    void onMoreClick(RecommendData item);

    void onColumnSelected(ColumnData data);

    void onColumnDetail(ColumnData data);

    void onColumnLongPress(ColumnData data);
}
