/*
 * Groups chat expressions under an id and name and finds one by its resource name.
 */
package e.g.u.chat.model;

import android.text.TextUtils;

import com.elnoren.mobile.chat.bean.ExpressionInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天表情分组
 */
public class ExpressionGroup {

    public String id;
    public String name;
    public List<ExpressionInfo> expressions = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    /**
     * Replaces the list outright, so later addExpression calls append to the list passed in here.
     */
    public void setExpressions(List<ExpressionInfo> expressions) {
        this.expressions = expressions;
    }

    public List<ExpressionInfo> getExpressions() {
        return expressions;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void addExpression(ExpressionInfo info) {
        expressions.add(info);
    }

    /**
     * Scans in list order and returns the first match. TextUtils.equals treats two nulls as equal,
     * so a null resName matches an expression whose resource name is null. Returns null when
     * nothing matches.
     */
    public ExpressionInfo findExpressionByResName(String resName) {
        for (ExpressionInfo ei : expressions) {
            if (TextUtils.equals(ei.getResName(), resName)) {
                return ei;
            }
        }
        return null;
    }
}
