/*
 * Printable contract for a single report page: it can turn reading of report settings on or off,
 * set a scale factor and expose the paper setting.
 */
package com.fr.page;

import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

public interface BaseSinglePagePrintable extends Printable {
    String XML_TAG = "SinglePagePrintable";

    void setReadreportsettings(boolean readreportsettings);

    PaperSettingProvider getPaperSetting();

    void setScaleFactor(double scaleFactor);

    int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException;
}
