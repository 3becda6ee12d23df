/*
 * Flattens a robot reply into one string. For each content item in the result data, in list order,
 * the item's title is appended, then the value of every row in its sub-list, with no separator
 * between them. A null entity, a null result, or a null or empty data list gives an empty string,
 * and null or empty titles and row values add nothing. getString resolves a string resource
 * through the application context.
 */
package app.robot.speech;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.mobile.robot.bean.ContentEntity;
import com.elnoren.mobile.robot.bean.ResultEntity;
import com.elnoren.mobile.robot.bean.RobotEntity;
import com.elnoren.mobile.robot.bean.RowEntity;

import java.util.List;

public class RobotTextExtractor {

    public RobotTextExtractor() {
        throw new UnsupportedOperationException();
    }

    public static String getString(Context context, int resId) {
        return context.getApplicationContext().getResources().getString(resId);
    }

    /**
     * Example: items [{title "A", rows ["b", "c"]}, {title null, rows ["d"]}] give "Abcd".
     */
    public static String extractText(RobotEntity robotEntity) {
        if (robotEntity == null) {
            return "";
        }
        ResultEntity resultEntity = robotEntity.getResult();
        if (resultEntity == null) {
            return "";
        }
        List<ContentEntity> entities = resultEntity.getData();
        if (entities == null || entities.isEmpty()) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (ContentEntity item : entities) {
            String contentTitle = item.getContentTitle();
            builder.append(TextUtils.isEmpty(contentTitle) ? "" : contentTitle);

            List<RowEntity> rowEntities = item.getContentSubList();
            if (rowEntities != null) {
                for (RowEntity rowEntity : rowEntities) {
                    String title = rowEntity.getRowValue();
                    builder.append(TextUtils.isEmpty(title) ? "" : title);
                }
            }
        }
        return builder.toString();
    }

}
