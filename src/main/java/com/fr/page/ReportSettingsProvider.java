package com.fr.page;

import com.fr.general.Background;
import com.fr.stable.unit.UNIT;

/**
 * The page settings of a report: paper, header and footer heights, centring, page order,
 * background and how cells shrink to fit.
 */
public interface ReportSettingsProvider {

    PaperSettingProvider getPaperSetting();

    /**
     * The height taken off the room for rows on every page, along with the footer.
     */
    UNIT getHeaderHeight();

    UNIT getFooterHeight();

    boolean isHorizontalCenterOnPage();

    boolean isVerticalCenterOnPage();

    /**
     * @return 0 where pages are numbered down then across, 1 where across then down
     */
    int getPageOrder();

    Background getBackground();

    boolean isPrintBackground();

    boolean isExportBackground();

    /**
     * @return how rows and columns grow to cells too small for their content: 0 not, 1 rows, 2 columns
     */
    int getShrinkToFitMode();
}
