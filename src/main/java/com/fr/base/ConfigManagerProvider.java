package com.fr.base;

import com.fr.file.XMLFileManagerProvider;
import com.fr.general.LogConfig;

/**
 * The settings of the whole server (config.xml).
 */
public interface ConfigManagerProvider extends XMLFileManagerProvider {

    String getServerCharset();

    /**
     * The underscore belongs to the name: implementations must declare it exactly so.
     */
    Parameter[] getGlobal_Parameters();

    Object getGlobalAttribute(Object key);

    LogConfig getLogConfig();

    EmailManagerProvider getEmailManager();

    int getMaxCacheCellCount();

    boolean isFitPaper();

    boolean isPopupFlashPrintSetting();

    boolean isPopupAppletPrintSetting();

    boolean isWriteShortCuts();
}
