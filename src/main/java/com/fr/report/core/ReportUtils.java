package com.fr.report.core;

import com.fr.base.ConfigManager;
import com.fr.base.Margin;
import com.fr.base.PaperSetting;
import com.fr.base.print.PrintSettingsAttrMark;
import com.fr.general.Background;
import com.fr.main.FineBook;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.report.Report;
import com.fr.report.stable.ReportSettings;
import com.fr.report.web.Printer;
import com.fr.report.web.ToolBarManager;
import com.fr.report.web.WebWrite;
import com.fr.stable.unit.UNIT;
import com.fr.web.attr.ReportWebAttr;

import java.util.ArrayList;
import java.util.List;

/**
 * Page and print settings of reports and workbooks.
 */
public class ReportUtils {

    private ReportUtils() {
    }

    /**
     * @return the report's page settings, the default ones where it has none
     */
    public static ReportSettingsProvider getReportSettings(Report report) {
        // A null report and a report with no settings of its own both get the shared default
        // settings.
        ReportSettingsProvider settings = report == null ? null : report.getReportSettings();
        return settings == null ? ReportSettings.DEFAULTSETTINGS : settings;
    }

    /**
     * @return the width of the paper as it lies, turned where it is landscape
     */
    public static UNIT getPaperWidth(PaperSettingProvider paperSetting) {
        // Landscape swaps the sides: an A4 sheet of 210 by 297 mm is 297 wide when landscape and
        // 210 wide when portrait.
        return paperSetting.getOrientation() == PaperSettingProvider.LANDSCAPE
                ? paperSetting.getPaperSize().getHeight() : paperSetting.getPaperSize().getWidth();
    }

    /**
     * This is the height as the paper lies, the counterpart of getPaperWidth: the same A4 sheet is
     * 210 high when landscape.
     */
    public static UNIT getPaperHeight(PaperSettingProvider paperSetting) {
        return paperSetting.getOrientation() == PaperSettingProvider.LANDSCAPE
                ? paperSetting.getPaperSize().getWidth() : paperSetting.getPaperSize().getHeight();
    }

    /**
     * @return the paper of each sheet of the workbook
     */
    public static List getPaperSettingListFromWorkBook(FineBook book) {
        // There is one entry per sheet, in sheet order; a sheet without its own settings gives the
        // default paper.
        List list = new ArrayList();
        for (int i = 0; i < book.getReportCount(); i++) {
            list.add(getReportSettings(book.getReport(i)).getPaperSetting());
        }
        return list;
    }

    /**
     * @return the paper of each sheet of the workbook, its margins moved by the offsets
     */
    public static List getPaperSettingListFromWorkBook(FineBook book, Margin offset) {
        List list = getPaperSettingListFromWorkBook(book);
        // A null offset returns the sheets' papers unchanged, since the loop test then fails at
        // once.
        for (int i = 0; offset != null && i < list.size(); i++) {
            PaperSettingProvider source = (PaperSettingProvider) list.get(i);
            // A new paper is built so the offsets never change the objects taken from the sheets'
            // settings, which may be the shared defaults. Only size, orientation and margin are
            // carried over.
            PaperSetting moved = new PaperSetting();
            moved.setPaperSize(source.getPaperSize());
            moved.setOrientation(source.getOrientation());
            Margin margin = source.getMargin();
            // Each side adds its own offset, in Margin's order top, left, bottom, right: a top of
            // 1 with an offset of 0.5 becomes 1.5.
            moved.setMargin(new Margin(margin.getTop().add(offset.getTop()), margin.getLeft().add(offset.getLeft()),
                    margin.getBottom().add(offset.getBottom()), margin.getRight().add(offset.getRight())));
            list.set(i, moved);
        }
        return list;
    }

    /**
     * @return the print settings of the workbook where it has valid ones, else the server's, else the default ones
     */
    public static PrintSettingsAttrMark getPrintSettingsFromWorkbookAndGlobal(FineBook book) {
        // The workbook's mark is used only where it is there and valid; the server's is taken as
        // it is.
        PrintSettingsAttrMark mark = book == null ? null : (PrintSettingsAttrMark) book.getAttrMark(PrintSettingsAttrMark.XML_TAG);
        if (mark == null || !mark.isValid()) {
            mark = (PrintSettingsAttrMark) ConfigManager.getProviderInstance().getGlobalAttribute(PrintSettingsAttrMark.class);
        }
        // This never returns null: with neither mark, a fresh default is returned.
        return mark == null ? new PrintSettingsAttrMark() : mark;
    }

    /**
     * @return the printers the workbook's web attributes name, null where it names none
     */
    public static Printer getPrinterFromWorkBook(FineBook book) {
        ReportWebAttr attr = book == null ? null : book.getReportWebAttr();
        return attr == null ? null : attr.getPrinter();
    }

    /**
     * @return the browser background of the workbook's web attributes where it has one, else the
     * server's, else null
     */
    public static Background getBrowserBackgroundFromWorkBook(FineBook book) {
        ReportWebAttr attr = book == null ? null : book.getReportWebAttr();
        // The server's attributes are also used where the workbook has attributes but no
        // background.
        if (attr == null || attr.getBackground() == null) {
            attr = (ReportWebAttr) ConfigManager.getProviderInstance().getGlobalAttribute(ReportWebAttr.class);
        }
        return attr == null ? null : attr.getBackground();
    }

    /**
     * @return whether the page is shown in the middle of the browser, as the template's web
     * attributes say; true for a template that has none
     */
    public static boolean isWebPageViewAtCenter(ReportWebAttr attr) {
        // Centering defaults to on, unlike the two flags below, which default to off.
        return attr == null || attr.isViewAtCenter();
    }

    /**
     * @return whether the cells are written as heavy TDs; false for a template with no web attributes
     */
    public static boolean isWebPageTDHeavy(ReportWebAttr attr) {
        return attr != null && attr.isTDHeavy();
    }

    /**
     * @return whether a page is written as one image; false for a template with no web attributes
     */
    public static boolean isWebPagePaintModel(ReportWebAttr attr) {
        return attr != null && attr.isPaintModel();
    }

    /**
     * @return the toolbars the workbook's web attributes set for the page of the type (1: the
     * write page, the only page whose toolbars a template keeps here), null where it sets none
     */
    public static ToolBarManager[] getToolBarFromWorkBook(FineBook book, int type) {
        ReportWebAttr attr = book == null ? null : book.getReportWebAttr();
        // Any type but 1 gives null without reading the attributes.
        WebWrite write = attr == null || type != 1 ? null : attr.getWebWrite();
        // Toolbars are given only where the write settings turn them on, even if some are stored.
        return write != null && write.isUseToolBar() ? write.getToolBarManagers() : null;
    }
}
