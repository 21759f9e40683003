/*
 * Provides static helpers for server-side export: configuring POI-backed workbook sheets, print
 * setup, margins, header/footer strings and pictures, normalising cell values, and writing HTTP
 * response headers for each download format. The sheet helpers take report settings and turn them
 * into inch margins, paper size codes and header/footer format strings, while the response helpers
 * set a content type, an "extension" header and a Content-disposition header whose file name is
 * the session ID plus the format's suffix. resetContent clears the headers that the
 * set*Content/Context methods write, so it can undo an earlier choice before a different format is
 * set.
 */
package com.fr.web.core.utils;

import com.fr.base.FRContext;
import com.fr.base.Margin;
import com.fr.base.PaperSize;
import com.fr.base.headerfooter.DateHFElement;
import com.fr.base.headerfooter.HFElement;
import com.fr.base.headerfooter.NumberOfPageHFElement;
import com.fr.base.headerfooter.PageNumberHFElement;
import com.fr.base.headerfooter.TextHFElement;
import com.fr.base.headerfooter.TimeHFElement;
import com.fr.base.types.StringNumberType;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.general.IOUtils;
import com.fr.io.exporter.poi.wrapper.POIClientAnchorAction;
import com.fr.io.exporter.poi.wrapper.POIHeaderFooterAction;
import com.fr.io.exporter.poi.wrapper.POIPatriarchAction;
import com.fr.io.exporter.poi.wrapper.POIPrintSetupAction;
import com.fr.io.exporter.poi.wrapper.POISheetAction;
import com.fr.io.exporter.poi.wrapper.POIWorkbookAction;
import com.fr.page.ReportHFProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import org.apache.poi.hssf.usermodel.HSSFHeader;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.Format;
import java.text.NumberFormat;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

/**
 * 导出的工具类， 导出时服务器端(java后台)对数据地处理工具类
 */
public class ExportUtils {

    /**
     * Header name that every download helper sets; resetContent clears it again.
     */
    private static final String CONTENT_DISPOSITION = "Content-disposition";

    /**
     * Custom response header that carries the bare file suffix, such as "pdf" or "xlsx",
     * separately from the Content-disposition file name.
     */
    private static final String EXTENSION = "extension";

    /**
     * Private constructor, since the class holds only static helpers.
     */
    private ExportUtils() {

    }

    /**
     * The picture is added only when o is non-null; bufferedImage is then encoded as PNG by
     * loadPicture, and the returned workbook picture index links the anchor to the image data. An
     * IOException during encoding is logged and no picture is created.
     */
    public static void dealWithBufferImage(Object o, POIClientAnchorAction clientAnchor, POIPatriarchAction patriarch, BufferedImage bufferedImage, POIWorkbookAction workbook) {
        if (o != null) {
            //直接占满单元格
            clientAnchor.setAnchorType(2);
            try {
                int index = loadPicture(bufferedImage, workbook);
                patriarch.createPicture(clientAnchor, index);
            } catch (IOException e) {
                FRContext.getLogger().error(e.getMessage());
            }
        }
    }

    /**
     * Renames the last sheet of the workbook, so call it right after that sheet has been created;
     * a null or empty name leaves the default name in place.
     */
    public static void setSheetName(POIWorkbookAction workbook, String sheetName) {
        if (StringUtils.isEmpty(sheetName)) {
            return;
        }
        // Names longer than 30 characters are cut to their first 30.
        int maxLength = 30;
        if (sheetName.length() > maxLength) {
            sheetName = sheetName.substring(0, maxLength);
        }
        // If the name is already taken, "Sheet1", "Sheet2" and so on are tried in turn until one
        // is free; for example, with "Sales" and "Sheet1" both present, the sheet becomes
        // "Sheet2".
        int sheetNameNumber = 1;
        while (workbook.getSheet(sheetName) != null) {
            sheetName = "Sheet" + sheetNameNumber++;
        }
        workbook.setSheetName(workbook.getNumberOfSheets() - 1, sheetName);

    }

    /**
     * Applies paper size, orientation, page order and header/footer margins to the print setup.
     * The page order is read from report, but the orientation comes from its own parameter.
     */
    public static void dealWithPrintSetUp(POIPrintSetupAction psAction, PaperSize paperSize, int pageOrientation, ReportSettingsProvider report) {
        // Each known PaperSize constant maps to a fixed short paper code in the print setup; the
        // comparisons run in order and stop at the first match.
        if(ComparatorUtils.equals(paperSize, PaperSize.PAPERSIZE_A4)){
            psAction.setPaperSize((short) 9);
        } else if(ComparatorUtils.equals(paperSize, PaperSize.PAPERSIZE_LETTER)){
            psAction.setPaperSize((short) 1);
        } else if(ComparatorUtils.equals(paperSize, PaperSize.PAPERSIZE_HALFLETTER)){
            psAction.setPaperSize((short) 2);
        } else if(ComparatorUtils.equals(paperSize, PaperSize.PAPERSIZE_TABLOID)){
            psAction.setPaperSize((short) 3);
        } else if(ComparatorUtils.equals(paperSize, PaperSize.PAPERSIZE_LEDGER)){
            psAction.setPaperSize((short) 4);
        } else if(ComparatorUtils.equals(paperSize, PaperSize.PAPERSIZE_LEGAL)){
            psAction.setPaperSize((short) 5);
        } else if(ComparatorUtils.equals(paperSize, PaperSize.PAPERSIZE_A3)){
            psAction.setPaperSize((short) 8);
        } else if(ComparatorUtils.equals(paperSize, PaperSize.PAPERSIZE_A5)){
            psAction.setPaperSize((short) 11);
        } else if(ComparatorUtils.equals(paperSize, PaperSize.PAPERSIZE_A6)){
            psAction.setPaperSize((short) 70);
        } else if(ComparatorUtils.equals(paperSize, PaperSize.PAPERSIZE_B4)){
            psAction.setPaperSize((short) 12);
        } else if(ComparatorUtils.equals(paperSize, PaperSize.PAPERSIZE_B5_JIS)){
            psAction.setPaperSize((short) 13);
        } else if(ComparatorUtils.equals(paperSize, PaperSize.PAPERSIZE_NOTE)){
            psAction.setPaperSize((short) 18);
        } else {
            // Any size not listed above gets the same code as A4, so an export never ends up
            // without a paper size.
            psAction.setPaperSize((short) 9);
        }
        // 1: 横向; 页序 1: 按列
        psAction.setLandscape(pageOrientation == 1);
        // Page order 1 sets left-to-right; any other value clears it.
        psAction.setLeftToRight(report.getPageOrder() == 1);

        // Header and footer heights are converted to inches, because the print setup takes its
        // margins in inches.
        double headerHeightParam = report.getHeaderHeight().toINCHValue4Scale3();
        double footerHeightParam = report.getFooterHeight().toINCHValue4Scale3();
        psAction.setHeaderMargin(headerHeightParam);
        psAction.setFooterMargin(footerHeightParam);
    }

    /**
     * Sets vertical centring from the report settings and writes all four page margins in inches;
     * the margin short codes are listed in the comment below.
     */
    public static void dealWithAlignAndMargin(POISheetAction sheet, ReportSettingsProvider report, Margin margin) {
        //垂直对齐
        sheet.setVerticallyCenter(report.isVerticalCenterOnPage());
        //边距: 2 上, 0 左, 3 下, 1 右
        sheet.setMargin((short) 2, margin.getTop().toINCHValue4Scale3());
        sheet.setMargin((short) 0, margin.getLeft().toINCHValue4Scale3());
        sheet.setMargin((short) 3, margin.getBottom().toINCHValue4Scale3());
        sheet.setMargin((short) 1, margin.getRight().toINCHValue4Scale3());
    }

    /**
     * Builds one format string for each of the left, centre and right element lists and passes
     * them to the action, so each section shows its own elements in list order.
     */
    public static void applyReportHFHeader(ReportHFProvider reportHF, POIHeaderFooterAction headerFooterAction) {

        String leftString = createHFString(reportHF.getLeftList());
        headerFooterAction.setLeft(leftString);
        String centerString = createHFString(reportHF.getCenterList());
        headerFooterAction.setCenter(centerString);
        String rightString = createHFString(reportHF.getRightList());
        headerFooterAction.setRight(rightString);

    }

    /**
     * Footers use the same three-section layout as headers, so the footer call simply reuses the
     * header routine on the footer's provider.
     */
    public static void applyReportHFFooter(ReportHFProvider reportHF, POIHeaderFooterAction headerFooterAction) {
        applyReportHFHeader(reportHF, headerFooterAction);
    }

    /**
     * 根据HF的元素列表创建字符串
     *
     * @param list HF的元素列表
     * @return HF的打印字符串
     */
    protected static String createHFString(List list) {
        // An empty list yields an empty string, which leaves that section blank.
        StringBuffer strBuf = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            // Only TextHFElement instances produce output; any other element in the list is
            // skipped, and its font is never read.
            HFElement element = (HFElement) list.get(i);
            if (element instanceof TextHFElement) {
                FRFont textFont = ((TextHFElement) element).getFRFont();
                String style = createFontStyle(textFont);
                // Every element gets its own font name, style and size codes, so elements in one
                // section can use different fonts. The size is cast to short.
                strBuf.append(HSSFHeader.font(textFont.getName(), style));
                strBuf.append(HSSFHeader.fontSize((short) textFont.getSize()));
                // A space separates the font size code from the content that follows.
                strBuf.append(' ');
                appendContent(strBuf, element);
            }
        }
        return strBuf.toString();
    }


    /**
     * Chooses the content by comparing the exact runtime class. Date, time, page number and page
     * count become POI field codes that are filled in when the sheet is printed.
     */
    private static void appendContent(StringBuffer strBuf, HFElement element) {
        if (ComparatorUtils.equals(element.getClass(), DateHFElement.class)) {
            strBuf.append(HSSFHeader.date());
        } else if (ComparatorUtils.equals(element.getClass(), TimeHFElement.class)) {
            strBuf.append(HSSFHeader.time());
        } else if (ComparatorUtils.equals(element.getClass(), PageNumberHFElement.class)) {
            strBuf.append(HSSFHeader.page());
        } else if (ComparatorUtils.equals(element.getClass(), NumberOfPageHFElement.class)) {
            strBuf.append(HSSFHeader.numPages());
        } else {
            // Any other class, including a subclass of the four types above, has its literal text
            // appended. The cast holds because createHFString passes only TextHFElement instances.
            strBuf.append(((TextHFElement) element).getText());
        }
    }


    /**
     * Maps the font's style bit mask to the style name used in the header font code; for example
     * BOLD | ITALIC gives "Bold Italic".
     */
    private static String createFontStyle(FRFont textFont) {
        switch (textFont.getStyle()) {
            case FRFont.PLAIN:
                return "Plain";
            case FRFont.BOLD:
                return "Bold";
            case FRFont.ITALIC:
                return "Italic";
            case FRFont.BOLD | FRFont.ITALIC:
                return "Bold Italic";
            // An unrecognised style value gives an empty style name.
            default:
                return "";
        }
    }

    /**
     * Turns escaped newline sequences and carriage-return line endings into plain "\n". Null or
     * empty input is returned unchanged.
     */
    public static String replaceNewLineChar(String value) {
        if (value != null && value.length() > 0) {
            if (value.contains("\\\\n")) {
                value = value.replaceAll("\\\\n", "\n");
            }
            if (value.contains("\\n")) {
                value = value.replaceAll("\\\\n", "\n");
            }
            // CRLF pairs are replaced before lone CRs; doing it the other way round would turn
            // each CRLF into two newlines. For example, "a\r\nb\rc" becomes "a\nb\nc".
            if (value.contains("\r\n")) {
                value = value.replaceAll("\r\n", "\n");
            }
            if (value.contains("\r")) {
                value = value.replaceAll("\r", "\n");
            }
        }
        return value;
    }

    /**
     * Encodes the image as PNG bytes and adds them to the workbook, returning the workbook's
     * picture index, which createPicture needs. Encoding failures propagate as IOException.
     */
    public static int loadPicture(BufferedImage image, POIWorkbookAction workbook) throws IOException {
        ByteArrayOutputStream bos = null;
        try {
            bos = new ByteArrayOutputStream();
            IOUtils.writeImage(image, "png", bos);
            byte[] bytes = bos.toByteArray();
            // 6: PNG 图片类型
            return workbook.addPicture(bytes, 6);
        } finally {
            // Closing runs in finally, so it happens whether the encoding succeeds or fails.
            if (bos != null) {
                bos.flush();
                bos.close();
            }
        }
    }

    /**
     * When the format is a NumberFormat and the value is a String, the string is parsed to a
     * Number so the cell exports as numeric. If parsing returns null or throws, the original value
     * is returned unchanged.
     */
    public static Object checkNumberFormat(Format format, Object value) {
        try {
            if (!(format instanceof NumberFormat) || !(value instanceof String)) {
                return value;
            }
            Number number = StableUtils.string2Number((String) value);
            return number == null ? value : number;
        } catch (Exception e) {
            return value;
        }
    }

    /**
     * The xlsx variant keeps the original string and wraps it in StringNumberType instead of
     * parsing it, and only after StableUtils.isNumber accepts it. Any exception returns the value
     * unchanged.
     */
    public static Object checkExcel2007NumberFormat(Format format, Object value) {
        try {
            if (!(format instanceof NumberFormat) || !(value instanceof String) || !StableUtils.isNumber((String) value)) {
                return value;
            }
            return new StringNumberType((String) value);
        } catch (Exception e) {
            return value;
        }
    }

    /**
     * 清空Response
     */
    public static void resetContent(HttpServletResponse response) {
        // Clears the content type and both custom headers that the format helpers below set.
        response.setContentType(null);
        resetHeader(response, EXTENSION);
        resetHeader(response, CONTENT_DISPOSITION);
    }

    /**
     * Tries setting the header to null first; if the container still reports the header
     * afterwards, it is overwritten with an empty string, so no stale value remains.
     */
    private static void resetHeader(HttpServletResponse response, String name) {
        response.setHeader(name, null);
        if (response.containsHeader(name)) {
            response.setHeader(name, StringUtils.EMPTY);
        }
    }

    /**
     * Marks the response as a PDF named after sessionID; the Content-disposition value depends on
     * isFit2Page.
     */
    public static void setPDFContent(HttpServletResponse response, String sessionID, boolean isFit2Page) {
        response.setContentType("application/pdf");
        response.setHeader(EXTENSION, "pdf");
        // The custom "anyword" disposition type replaces "attachment" only in this mode; the front
        // end reads it.
        if (isFit2Page) {
            //返回自定义的供前端解析 让浏览器默认打开
            response.setHeader(CONTENT_DISPOSITION, "anyword; filename=" + sessionID + ".pdf");
        } else {
            response.setHeader(CONTENT_DISPOSITION, "attachment; filename=" + sessionID + ".pdf");
        }
    }

    /**
     * The xls and xlsx helpers differ only in the file suffix and the extension header; both use
     * the same content type.
     */
    public static void setExcelContent(HttpServletResponse response, String sessionID) {
        response.setContentType("application/x-excel");
        response.setHeader(EXTENSION, "xls");
        response.setHeader(CONTENT_DISPOSITION, "attachment; filename=" + sessionID + ".xls");
    }

    public static void setExcel2007Content(HttpServletResponse response, String sessionID) {
        response.setContentType("application/x-excel");
        response.setHeader(EXTENSION, "xlsx");
        response.setHeader(CONTENT_DISPOSITION, "attachment; filename=" + sessionID + ".xlsx");
    }

    public static void setWordConetent(HttpServletResponse response, String sessionID) {
        response.setContentType("application/msword");
        response.setHeader(EXTENSION, "doc");
        response.setHeader(CONTENT_DISPOSITION, "attachment; filename=" + sessionID + ".doc");
    }

    /**
     * The zip content type is set only when isPdf2Excel is true; otherwise the response keeps
     * whatever content type it already had, and only the headers change.
     */
    public static void setZipContext(HttpServletResponse response, String sessionID, boolean isPdf2Excel) {
        if (isPdf2Excel) {
            response.setContentType("application/zip");
        }
        response.setHeader(EXTENSION, "zip");
        response.setHeader(CONTENT_DISPOSITION, "attachment; filename=" + sessionID + ".zip");

    }

    public static void setSVGContext(HttpServletResponse response, String sessionID) {
        response.setContentType("image/svg+xml");
        response.setHeader(EXTENSION, "svg");
        response.setHeader(CONTENT_DISPOSITION, "attachment; filename=" + sessionID + ".svg");
    }

    public static void setCSVContext(HttpServletResponse response, String sessionID) {
        response.setContentType("application/octet-stream");
        response.setHeader(EXTENSION, "csv");
        response.setHeader(CONTENT_DISPOSITION, "attachment; filename=" + sessionID + ".csv");
    }

    public static void setTextContext(HttpServletResponse response, String sessionID) {
        response.setContentType("application/octet-stream");
        response.setHeader(EXTENSION, "txt");
        response.setHeader(CONTENT_DISPOSITION, "attachment; filename=" + sessionID + ".txt");
    }

    /**
     * The caller's extension is used three times, as the MIME subtype, the extension header and
     * the file suffix; for "png" this gives image/png and sessionID.png.
     */
    public static void setImageContext(HttpServletResponse response, String sessionID, String extension) {
        response.setContentType("image/" + extension);
        response.setHeader(EXTENSION, extension);
        response.setHeader(CONTENT_DISPOSITION, "attachment; filename=" + sessionID + "." + extension);
    }

    public static void setCPTContext(HttpServletResponse response, String sessionID) {
        response.setContentType("application/octet-stream");
        response.setHeader(EXTENSION, "cpt");
        response.setHeader(CONTENT_DISPOSITION, "attachment; filename=" + sessionID + ".cpt");
    }

    /**
     * 设置为HTML Context
     * @param response
     * @param sessionID
     */
    public static void setHTMLContext(HttpServletResponse response, String sessionID) {
        // HTML is sent as a generic binary stream with an attachment disposition, so it downloads
        // as a file instead of being rendered.
        response.setContentType("application/octet-stream");
        response.setHeader(EXTENSION, "html");
        response.setHeader(CONTENT_DISPOSITION, "attachment; filename=" + sessionID + ".html");
    }
}
