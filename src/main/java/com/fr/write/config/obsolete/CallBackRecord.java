package com.fr.write.config.obsolete;

import java.sql.Connection;
import java.util.Map;

/**
 * Records a row after a DML statement runs; the factory obtains an instance through getPrototype,
 * then binds a DMLConfig.
 */
public interface CallBackRecord {
    /**
     * 在提交当前语句后允许调用的方法,在执行语句后调用,返回记录.
     *
     * @return 记录结果
     */
    Map getRecord();


    /**
     * DataSubmit方法时调用
     * @param conn connection
     * @param params params参数
     * @return 记录处理结果
     */
    Map getRecord(Connection conn, Object[] params);

    /**
     * 设置对应DMLConfig
     * @param dmlConfig DMLConfig
     */
    void setDMLConfig(DMLConfig dmlConfig);

    /**
     * 获取原型
     * @return CallBackRecord
     */
    CallBackRecord getPrototype();
}
