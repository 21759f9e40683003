package com.fr.page;

/**
 * What prints on a paper and tells which.
 */
public interface PaperSettingGetter {

    /**
     * @return the paper printed on
     */
    PaperSettingProvider getPaperSetting();
}
