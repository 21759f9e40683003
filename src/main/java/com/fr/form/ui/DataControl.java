/*
 * Contract for widgets whose value and option data load dynamically. getValueType lists the TYPE_
 * codes a widget accepts, and the value lives in a WidgetValue. createValueResult writes the
 * evaluated result into a JSON object, and getDataBindDefaultValue returns it as a string.
 */
package com.fr.form.ui;

import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.DependenceProvider;

/**
 * 动态加载数据接口
 */
public interface DataControl extends DependenceProvider{
    /**
     * These codes are what getValueType returns; ComboBox, for instance, reports the string,
     * data-binding and formula codes.
     */
    int TYPE_NUMBER = 0;//数字
    int TYPE_STRING = 1;//字符串
    int TYPE_DATABINDING = 2;//绑定维度
    int TYPE_FORMULA = 3;//公式
    int TYPE_DATE = 4;//日期
    int TYPE_BOOLEAN = 5;//布尔
    int TYPE_TABLEDATA = 6;

    /**
     * 获取支持的值类型
     * 
     */
    int[] getValueType();

    /**
     * 设置控件值
     * 
     */
    void setWidgetValue(WidgetValue widgetValue);

    /**
     * 获取控件值
     * 
     */
    WidgetValue getWidgetValue();

    /**
     * 生成value
     * 
     */
    void createValueResult(DataControl self, Calculator ca, JSONObject jo, JSONObject bounds);
    
    /**
     * 格式化表达式
     * 
     */
    String getFormatText();
    
    /**
     * 获取dataBindingValue值
     * 
     */
    String getDataBindDefaultValue(Calculator ca);
}
