package com.elnoren.mobile.course.bean;

import com.elnoren.mobile.misavio.model.HeaderItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 教师课程下的一个单元(班级分组)，展开后显示课件、章节等入口
 */
public class CourseUnit {
    private String unitId;
    private String unitName;
    private boolean fold;
    private List<HeaderItem> childList = new ArrayList<>();

    public String getUnitId() {
        return unitId;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public boolean isFold() {
        return fold;
    }

    public void setFold(boolean fold) {
        this.fold = fold;
    }

    public List<HeaderItem> getChildList() {
        return childList;
    }
}
