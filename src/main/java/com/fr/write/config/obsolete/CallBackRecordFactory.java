/*
 * Keeps a static registry of CallBackRecord prototypes keyed by type and hands out configured
 * instances. createCallBackRecord looks up the prototype, asks it for an instance through
 * getPrototype and binds the DMLConfig to that instance. The class initializer registers
 * NULLCallBackRecorder.SINGLETON under "update", and registering a type again replaces the earlier
 * prototype.
 */
package com.fr.write.config.obsolete;

import java.util.HashMap;
import java.util.Map;

public class CallBackRecordFactory {

    private static Map<String, CallBackRecord> callBackRecoderPrototypes = new HashMap<String, CallBackRecord>();
    public static final String UPDATE = "update";

    static {
        registerCallBackRecordPrototype(UPDATE, NULLCallBackRecorder.SINGLETON);
    }

    /**
     * 注册一个新的CallBackRecord实现,替代已有的Record.
     * @param type        类型
     * @param callbackRecord 原型
     */
    public static synchronized void registerCallBackRecordPrototype(String type, CallBackRecord callbackRecord) {
        callBackRecoderPrototypes.put(type, callbackRecord);
    }

    /**
     * 根据type创建CallBackRecord实例.
     * @param type      类型
     * @param dmlConfig DMLConfig
     * @return CallBackRecord
     */
    public static CallBackRecord createCallBackRecord(String type, DMLConfig dmlConfig) {
        // The type must be registered first, because an unknown type makes get return null and
        // this call then throws NullPointerException.
        CallBackRecord dataSubmitRecorder = callBackRecoderPrototypes.get(type).getPrototype();
        dataSubmitRecorder.setDMLConfig(dmlConfig);
        return dataSubmitRecorder;
    }

}
