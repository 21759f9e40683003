package com.fr.io.exporter.poi.wrapper;

import com.fr.base.Margin;
import com.fr.base.PaperSize;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportSettingsProvider;

import java.util.List;

/**
 * The paper a sheet is printed on: the one the list holds for the report, else the report's own.
 */
public class PaperSettingWrapper {

    private PaperSettingProvider paperSetting;

    /**
     * @param paperSettingList the paper of each report by index ({@link PaperSettingProvider}); may be null
     */
    public PaperSettingWrapper(List paperSettingList, int reportIndex, ReportSettingsProvider reportSettings) {
        // A null list, or an index outside it, skips the list rather than throwing.
        if (paperSettingList != null && reportIndex >= 0 && reportIndex < paperSettingList.size()) {
            // An entry that is no PaperSettingProvider throws a ClassCastException here.
            paperSetting = (PaperSettingProvider) paperSettingList.get(reportIndex);
        }
        // A null entry in the list also falls back to the report's own setting.
        if (paperSetting == null) {
            paperSetting = reportSettings.getPaperSetting();
        }
    }

    public Margin getMargin() {
        return paperSetting.getMargin();
    }

    public PaperSize getPaperSize() {
        return paperSetting.getPaperSize();
    }

    /**
     * @return {@link PaperSettingProvider#PORTRAIT} or {@link PaperSettingProvider#LANDSCAPE}
     */
    public int getOrientation() {
        return paperSetting.getOrientation();
    }
}
