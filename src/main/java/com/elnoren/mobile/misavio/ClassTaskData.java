/*
 * Response wrapper for one page of courseware. It holds a result code, an error message and a
 * nested PageData, which carries a total count and a list of ClassPPT items.
 */
package com.elnoren.mobile.misavio;

import java.util.List;

/**
 * 课件(文件夹)列表的一页
 */
public class ClassTaskData {
    private int result;
    private String errorMsg;
    private PageData data;

    public int getResult() {
        return result;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public PageData getData() {
        return data;
    }

    /**
     * The class is static, so a PageData can be created without an outer ClassTaskData instance.
     */
    public static class PageData {
        private int totalCount; // 总页数
        private List<ClassPPT> list;

        public int getTotalCount() {
            return totalCount;
        }

        public List<ClassPPT> getList() {
            return list;
        }
    }
}
