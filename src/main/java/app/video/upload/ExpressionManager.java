/*
 * Builds a fixed, in-memory catalogue of chat expressions from drawable resources, once, when the
 * shared instance is created, and looks them up by a name derived from each resource. The
 * constructor fills one group and one standalone list. Each entry's short name is its drawable
 * entry name with the text up to the first underscore removed, and its item drawable is found by
 * appending "_png" to that entry name. findExpression reads a group id from the short name,
 * searches the matching groups first and then the standalone list.
 */
package app.video.upload;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.mobile.chat.bean.ExpressionInfo;
import com.fanzhou.R;

import e.g.u.chat.model.ExpressionGroup;
import app.base.ResourceUtils;
import app.base2.BaseManager;

import java.util.ArrayList;
import java.util.List;

public class ExpressionManager extends BaseManager
{
    public static ExpressionManager instance;

    /**
     * Holds the grouped expressions. Each group's id must equal the short-name prefix of its
     * entries, or findExpression will not match the group.
     */
    public List<ExpressionGroup> expressionGroups = new ArrayList<>();
    /**
     * Holds expressions that belong to no group. findExpression reaches them only through its
     * fallback loop.
     */
    public List<ExpressionInfo> expressionInfos = new ArrayList<>();

    public static ExpressionManager getInstance(Context context)
    {
        // The first call creates the instance from the application context. Later calls return
        // that same instance and ignore the context passed in.
        if (instance == null) {
            instance = new ExpressionManager(context.getApplicationContext());
        }
        return instance;
    }

    public ExpressionManager(Context context)
    {
        super(context);
        // initExpressions reads context, so it must run after super(context).
        initExpressions();
    }

    private void initExpressions()
    {
        ExpressionGroup elnorenGroup = new ExpressionGroup();
        // The id "elnoren" matches the prefix that findExpression extracts. For example,
        // "expression_elnoren_1" gives the short name "elnoren_1", whose key "elnoren" equals this
        // id.
        elnorenGroup.setId("elnoren");
        elnorenGroup.setName("蓝湾表情");
        addExpressionByResource(elnorenGroup, R.drawable.expression_elnoren_1, "微笑");
        addExpressionByResource(elnorenGroup, R.drawable.expression_elnoren_25, "鼓掌");
        addExpressionByResource(elnorenGroup, R.drawable.expression_elnoren_11, "奸笑");
        addExpressionByResource(elnorenGroup, R.drawable.expression_elnoren_19, "谢谢啦");
        addExpressionByResource(elnorenGroup, R.drawable.expression_elnoren_5, "大哭");
        addExpressionByResource(elnorenGroup, R.drawable.expression_elnoren_3, "得意~");
        addExpressionByResource(elnorenGroup, R.drawable.expression_elnoren_2, "生气");
        addExpressionByResource(elnorenGroup, R.drawable.expression_elnoren_14, "尬聊");
        addExpressionByResource(elnorenGroup, R.drawable.expression_elnoren_4, "惊讶");
        addExpressionByResource(elnorenGroup, R.drawable.expression_elnoren_6, "色");
        addExpressionByResource(elnorenGroup, R.drawable.expression_elnoren_7, "衰");
        addExpressionByResource(elnorenGroup, R.drawable.expression_elnoren_20, "饿死了");
        addExpressionByResource(elnorenGroup, R.drawable.expression_elnoren_24, "吃西瓜");
        addExpressionByResource(elnorenGroup, R.drawable.expression_elnoren_12, "晕了");
        addExpressionByResource(elnorenGroup, R.drawable.expression_elnoren_17, "对不起");
        addExpressionByResource(elnorenGroup, R.drawable.expression_elnoren_16, "奋斗");
        addExpressionByResource(elnorenGroup, R.drawable.expression_elnoren_8, "困死了");
        addExpressionByResource(elnorenGroup, R.drawable.expression_elnoren_22, "么么哒");
        addExpressionByResource(elnorenGroup, R.drawable.expression_elnoren_9, "不是吧？");
        addExpressionByResource(elnorenGroup, R.drawable.expression_elnoren_15, "爱学习");
        addExpressionByResource(elnorenGroup, R.drawable.expression_elnoren_23, "有点慌");
        addExpressionByResource(elnorenGroup, R.drawable.expression_elnoren_13, "求关注");
        addExpressionByResource(elnorenGroup, R.drawable.expression_elnoren_18, "我爱青桐学院");
        addExpressionByResource(elnorenGroup, R.drawable.expression_elnoren_21, "生日快乐");
        // The group is added only after all its entries are filled.
        expressionGroups.add(elnorenGroup);

        // This entry is built inline rather than through addExpressionByResource, so it goes into
        // expressionInfos instead of a group.
        ExpressionInfo expressionInfo = new ExpressionInfo();
        String name = context.getResources().getResourceEntryName(R.drawable.expression_elnoren_10);
        expressionInfo.setResId(R.drawable.expression_elnoren_10);
        // Strips the text up to and including the first "_". For example, "expression_elnoren_10"
        // becomes "elnoren_10".
        expressionInfo.setResName(name.substring(name.indexOf("_") + 1));
        // The item drawable is found by name. For example, "expression_elnoren_10" leads to
        // "expression_elnoren_10_png".
        expressionInfo.setItemResId(ResourceUtils.getDrawableId(context, name + "_png"));
        expressionInfo.setDescription("史大大");
        expressionInfos.add(expressionInfo);

    }

    public List<ExpressionGroup> getExpressionGroups()
    {
        // The live list is returned, so changes made by a caller alter what findExpression
        // searches.
        return expressionGroups;
    }

    private void addExpression(ExpressionGroup expressionGroup, int resId, int itemResId, String description)
    {
        ExpressionInfo expressionInfo = new ExpressionInfo();
        String name = context.getResources().getResourceEntryName(resId);
        expressionInfo.setResId(resId);
        // If the entry name has no "_", indexOf returns -1 and substring(0) keeps the whole name.
        expressionInfo.setResName(name.substring(name.indexOf("_") + 1));
        expressionInfo.setItemResId(itemResId);
        expressionInfo.setDescription(description);
        expressionGroup.addExpression(expressionInfo);
    }

    private void addExpressionByResource(ExpressionGroup expressionGroup, int resId, String description)
    {
        String name = context.getResources().getResourceEntryName(resId);
        // The item drawable is looked up by name, so it needs a drawable named after this one plus
        // "_png". For example, "expression_elnoren_25" leads to "expression_elnoren_25_png".
        int itemResId = ResourceUtils.getDrawableId(context, name + "_png");
        addExpression(expressionGroup, resId,itemResId, description);
    }

    /**
     * resName must contain "_". Otherwise indexOf gives -1, and substring(0, -1) throws
     * StringIndexOutOfBoundsException.
     */
    public ExpressionInfo findExpression(String resName)
    {
        // For example, "elnoren_3" gives the key "elnoren".
        String key = resName.substring(0, resName.indexOf("_"));
        for (ExpressionGroup group : expressionGroups) {
            if (TextUtils.equals(group.getId(), key)) {
                // Once a group id matches, that group's result is returned if it is not null.
                // Otherwise the standalone list is searched.
                ExpressionInfo found = group.findExpressionByResName(resName);
                if (found != null) {
                    return found;
                }
            }
        }

        // This is reached when no matching group holds the expression.
        for (ExpressionInfo expression : expressionInfos) {
            // The standalone entries are matched on the full short name, such as "elnoren_10", not
            // on the prefix key.
            if (TextUtils.equals(expression.getResName(), resName)) {
                return expression;
            }
        }
        // null means no group or standalone entry carries this short name.
        return null;
    }
}
