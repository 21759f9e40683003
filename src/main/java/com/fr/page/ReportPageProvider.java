package com.fr.page;

import com.fr.stable.unit.UNIT;

import java.awt.Image;
import java.io.PrintWriter;

/**
 * A page of a report: the parts of its element cases that fit one paper.
 */
public interface ReportPageProvider {

    /**
     * @return the number of the page among the pages of its report, from 1
     */
    int getCurrentPageNumber();

    /**
     * @return the number of pages of its report
     */
    int getTotalPages();

    /**
     * Numbers the page anew, as where it is exported among the pages of several reports.
     */
    void setCurrentPageNumber(int pageNumber);

    /**
     * Sets the page count that getCurrentPageNumber counts against; it is renumbered together with
     * the page number.
     */
    void setTotalPages(int totalPages);

    /**
     * @return the number the first page of its report shows; the numbers of the other pages follow it
     */
    int getFirstPage();

    /**
     * @return the page settings of its report
     */
    ReportSettingsProvider getReportSettings();

    /**
     * @return the parts of the element cases on the page
     */
    ClippedPageProvider[] getPages();

    /**
     * @return the same page measured in pixels at the resolution (dots per inch)
     */
    ReportPageProvider deriveResolution(int resolution);

    /**
     * @return the width of the paper as it lies
     */
    UNIT getPaperWidth();

    /**
     * The height of the paper as it lies, in the same kind of unit as getPaperWidth.
     */
    UNIT getPaperHeight();

    /**
     * The top margin of the paper; the content is drawn inside the four margins.
     */
    UNIT getMarginTop();

    UNIT getMarginLeft();

    UNIT getMarginBottom();

    UNIT getMarginRight();

    /**
     * @return the width of the paper in pixels at the page's resolution
     */
    int getWebPageWidth();

    /**
     * The height of the paper in pixels at the page's resolution, the counterpart of
     * getWebPageWidth.
     */
    int getWebPageHeight();

    /**
     * @return the width in pixels at the page's resolution of its columns and floating elements,
     * at least 1
     */
    int getContentWidth();

    /**
     * The height in pixels of the content, the counterpart of getContentWidth.
     */
    int getContentHeight();

    /**
     * @return the header of the page: the first page's, the odd or even pages', else the default
     * one; null for none
     */
    ReportHFProvider getHeader();

    /**
     * The footer of the page; null for none, as with getHeader.
     */
    ReportHFProvider getFooter();

    /**
     * @return the page attributes (the frozen corner) of the element case the page shows
     */
    ReportPageAttrProvider getReportPageAttr();

    /**
     * @param wholePaper true for the whole paper with the content at the margins, false for the
     *                   content only
     * @param withFloats true where the floating elements are drawn too
     * @return the page drawn as an image
     */
    Image toImage(boolean wholePaper, boolean withFloats);

    /**
     * @return the image of the whole paper of the page with its floating elements, as printed
     */
    java.awt.image.BufferedImage toImage();

    /**
     * Writes the script that tells the page in the browser its number and the number of pages.
     */
    void writeScriptForWebPage(PrintWriter writer);

    /**
     * Paints the whole paper of the page, for print, into the graphics, whose origin is the
     * paper's corner and whose unit is a point (1/72 inch).
     *
     * @return {@link java.awt.print.Printable#PAGE_EXISTS}
     */
    int print(java.awt.Graphics graphics, java.awt.print.PageFormat pageFormat, int pageIndex);
}
