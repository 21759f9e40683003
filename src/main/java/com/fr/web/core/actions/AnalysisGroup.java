package com.fr.web.core.actions;

import java.util.ArrayList;
import java.util.List;

/**
 * 分析分组对象
 *
 */
public class AnalysisGroup {
    /**
     * Holds a list and a maxSize. Nothing here checks the list size against maxSize.
     */
    private List list = new ArrayList(8);
    private int maxSize = Integer.MAX_VALUE; //最大值,默认为Integer.MAX_VALUE


    /**
     * 设置链表
     *
     * @param list 链表
     */
    public void setList(List list) {
        this.list = list;
    }

    /**
     * 返回分析的链表,可以进行添加删除修改操作
     *
     * @return 分析的链表实体
     */
    public List getList() {
        // Returns the live list, so changes made by callers change this group.
        return this.list;
    }


    /**
     * 最大值
     *
     * @param maxSize 最大值
     */
    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    /**
     * 返回最大值
     *
     * @return 最大值
     */
    public int getMaxSize() {
        return this.maxSize;
    }


}
