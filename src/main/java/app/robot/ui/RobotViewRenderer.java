/*
 * Fills a RelativeLayout with one content view at a time: each show method removes all children
 * before adding a cover, text or list view. showResult walks a RobotEntity down to its data type
 * and content list, and returns without change if any level is null or the type is empty. Event
 * and text types become a list. The two screening types show the first item's title as text and
 * open that item's URL through UrlOpener. Any other type leaves the container unchanged.
 */
package app.robot.ui;

import android.content.Context;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.elnoren.mobile.robot.bean.ContentEntity;
import com.elnoren.mobile.robot.bean.ResultEntity;
import com.elnoren.mobile.robot.bean.RobotEntity;
import com.elnoren.mobile.robot.ui.content.RobotCoverView;
import com.elnoren.mobile.robot.ui.content.RobotListView;
import com.elnoren.mobile.robot.ui.content.RobotTextView;

import java.util.List;

import app.robot.util.UrlOpener;

public class RobotViewRenderer {

    public Context context;

    public RelativeLayout container;

    public RobotViewRenderer(Context context, RelativeLayout container) {
        this.context = context;
        this.container = container;
    }

    public void showCover() {
        container.removeAllViews();
        RobotCoverView robotCoverView = new RobotCoverView(context);
        container.addView(robotCoverView);
    }

    public void clear() {
        container.removeAllViews();
    }

    /**
     * Resource-id variant of showText; both replace the container's current content.
     */
    public void showTextResId(int resId) {
        container.removeAllViews();
        RobotTextView robotTextView = new RobotTextView(context);
        robotTextView.setContent(resId);
        container.addView(robotTextView);
    }

    public void showText(String text) {
        container.removeAllViews();
        RobotTextView robotTextView = new RobotTextView(context);
        robotTextView.setContent(text);
        container.addView(robotTextView);
    }

    /**
     * Example: dataType "event" with an empty list still replaces the container with an empty list
     * view, while "SCREENINGOPEN" with an empty list leaves the container unchanged.
     */
    public void showResult(RobotEntity robotEntity) {
        if (robotEntity == null) {
            return;
        }
        ResultEntity resultEntity = robotEntity.getResult();
        if (resultEntity == null) {
            return;
        }
        String dataType = resultEntity.getDataType();
        if (TextUtils.isEmpty(dataType)) {
            return;
        }
        List<ContentEntity> contentEntities = resultEntity.getData();
        if (contentEntities == null) {
            return;
        }
        showByType(dataType, contentEntities);
    }

    private void showByType(String dataType, List<ContentEntity> contentEntities) {
        // 事件，默认作文本显示
        if (RobotConstants.ResultTypes.EVENT.equals(dataType) || RobotConstants.ResultTypes.TEXT_RESULT.equals(dataType)) {
            showList(contentEntities);
        } else if (RobotConstants.ResultTypes.SCREENING_OPEN.equals(dataType) || RobotConstants.ResultTypes.SCREENING_CLOSE.equals(dataType)) {
            showScreeningResult(contentEntities);
        }
    }

    private void showScreeningResult(List<ContentEntity> contentEntities) {
        // The size check guards get(0); only the first item is used, and the rest are ignored.
        if (contentEntities == null || contentEntities.size() <= 0) {
            return;
        }
        ContentEntity entity = contentEntities.get(0);
        // 文本提示
        String contentTitle = entity.getContentTitle();
        showText(contentTitle);

        String contentUrl = entity.getContentUrl();
        // The title is shown before the URL is opened.
        UrlOpener.open(context, contentUrl);
    }

    private void showList(List<ContentEntity> contentEntities) {
        container.removeAllViews();
        RobotListView robotListView = new RobotListView(context);
        container.addView(robotListView);
        // setData runs after the view is attached to the container.
        robotListView.setData(contentEntities);
    }

}
