package com.fr.io.exporter.excel.stream;

import com.fr.base.BaseFormula;
import com.fr.base.DynamicUnitList;
import com.fr.base.Style;
import com.fr.base.TextFormat;
import com.fr.base.background.ColorBackground;
import com.fr.general.FRFont;
import com.fr.io.attr.ExcelExportAttr;
import com.fr.io.core.ExcelReport;
import com.fr.io.exporter.AppExporter;
import com.fr.io.exporter.POIPictureLocation;
import com.fr.io.exporter.poi.wrapper.POISheetAction;
import com.fr.io.exporter.poi.wrapper.XssfCellWrapper;
import com.fr.io.exporter.poi.wrapper.XssfWorkbookWrapper;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PageSetCreater;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.core.ReportUtils;
import com.fr.report.elementcase.ElementCase;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.unit.UNIT;
import com.fr.web.core.ReportRepositoryDeal;
import org.apache.poi.ss.formula.FormulaParseException;
import org.apache.poi.ss.formula.FormulaParser;
import org.apache.poi.ss.formula.FormulaType;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.FontUnderline;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.streaming.SXSSFEvaluationWorkbook;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFFont;

import java.awt.Color;
import java.awt.Font;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes the reports of a result book as the sheets of an .xlsx file through POI's streaming
 * workbook, which keeps only the last rows of a sheet in memory: each report that is one element
 * case becomes a sheet laid out as the report is, by {@link StreamExcelReportExporter}.
 */
public class StreamExcel2007Exporter implements AppExporter {

    /**
     * The rows of a sheet kept in memory while it is written.
     */
    private static final int ROW_ACCESS_WINDOW = 100;
    /**
     * Excel places picture offsets in EMU, at 914400 to an inch. Dividing by FU per inch gives the
     * EMU in one FU.
     */
    private static final double EMU_PER_FU = 914400.0 / UNIT.FU_PER_INCH;

    private int rowAccessWindow;
    private ExcelExportAttr excelExportAttr = new ExcelExportAttr();
    /**
     * By report index: the comment of each cell (ColumnRow to text); null for none.
     */
    private Map[] postilMaps;

    private SXSSFWorkbook workbook;
    private List paperSettingList;
    private List xssfCellList;
    private List xssfCellFormulaList;
    private Map<Style, CellStyle> cellStyles;
    private ElementCase currentReport;

    public StreamExcel2007Exporter() {
        this(ROW_ACCESS_WINDOW);
    }

    /**
     * @param rowAccessWindow the rows of a sheet kept in memory; -1 keeps them all
     */
    protected StreamExcel2007Exporter(int rowAccessWindow) {
        this.rowAccessWindow = rowAccessWindow;
    }

    /**
     * @param postilMaps by report index, the comment text of each cell (ColumnRow to String)
     */
    public void setPostilMap(Map[] postilMaps) {
        this.postilMaps = postilMaps;
    }

    /**
     * Writes the reports of the book, those of the sheets given where there are, as an .xlsx file.
     */
    public void export(OutputStream out, ResultWorkBook book, PageSetCreater pageSetCreater,
                       ReportRepositoryDeal reportDeal, int[] sheets) throws Exception {
        // Every export makes a new workbook, formula queue and style cache, so no style of one
        // book is used in another. Two exports running at once on one exporter would share these
        // fields.
        workbook = new SXSSFWorkbook(rowAccessWindow);
        paperSettingList = ReportUtils.getPaperSettingListFromWorkBook(book);
        xssfCellList = new ArrayList();
        xssfCellFormulaList = new ArrayList();
        cellStyles = new HashMap<Style, CellStyle>();
        try {
            for (int i = 0; i < book.getReportCount(); i++) {
                // Only element case reports make sheets, so a sheet's place in the file can differ
                // from its report index.
                if (isExported(sheets, i) && book.isElementCaseBook(i)) {
                    exportReport(book, i, pageSetCreater);
                }
            }
            // a workbook needs a sheet to open
            if (workbook.getNumberOfSheets() == 0) {
                workbook.createSheet();
            }
            // Formula cells hold only the result the report computed. Forced recalculation makes
            // Excel compute them again on opening.
            workbook.setForceFormulaRecalculation(true);
            workbook.write(out);
        } finally {
            // dispose deletes the temporary files the streaming workbook wrote its flushed rows
            // to. It runs even when the export fails.
            workbook.dispose();
            workbook.close();
        }
    }

    private static boolean isExported(int[] sheets, int index) {
        if (sheets == null) {
            return true;
        }
        for (int sheet : sheets) {
            if (sheet == index) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes the report of the index: here as one sheet laid out as the report is.
     */
    protected void exportReport(ResultWorkBook book, int reportIndex, PageSetCreater pageSetCreater) throws Exception {
        exportSheet(book.getElementCaseReport(reportIndex), book.getReportName(reportIndex), reportIndex);
    }

    /**
     * Writes the element case as a new sheet of the name, with the paper and comments of the
     * report of the index.
     */
    protected void exportSheet(ElementCase report, String sheetName, int reportIndex) {
        // setColumnRowBreak reads this while the sheet exporter calls back during the sheet.
        currentReport = report;
        new StreamExcelReportExporter(report, sheetName, workbook, xssfCellList, xssfCellFormulaList,
                excelExportAttr, reportIndex, paperSettingList, postilMaps, this).export();
        // the formulas left are set while their rows are still in memory
        for (int i = 0; i < xssfCellList.size(); i++) {
            dealWithFormula((Cell) xssfCellList.get(i), (String) xssfCellFormulaList.get(i));
        }
        // The sheet exporter holds these same lists, so they are cleared rather than replaced. The
        // next sheet then starts with empty queues.
        xssfCellList.clear();
        xssfCellFormulaList.clear();
    }

    /**
     * Where the cell begins a page of an exported page grid, starts a new printed page before it.
     */
    void setColumnRowBreak(CellElement cell, POISheetAction sheet, int firstcol, int firstrow, int lastcol, int lastrow) {
        if (!(currentReport instanceof ExcelReport)) {
            return;
        }
        ExcelReport report = (ExcelReport) currentReport;
        // The report's own row decides whether a page starts here, but the break goes on the
        // sheet, after the row above firstrow. Row 0 and column 0 never get a break.
        if (firstrow > 0 && report.isPageStartRow(cell.getRow())) {
            sheet.setRowBreak(firstrow - 1);
        }
        if (firstcol > 0 && report.isPageStartColumn(cell.getColumn())) {
            sheet.setColumnBreak(firstcol - 1);
        }
    }

    /**
     * @return the cells the corners of the floating element lie in, from the sheet's row heights
     * and column widths
     */
    POIPictureLocation getFloatElementLocation(FloatElement fe, DynamicUnitList rowHeightList,
                                               DynamicUnitList columnWidthList, ElementCase report, Object value) {
        long left = fe.getLeftDistance().toFU();
        long top = fe.getTopDistance().toFU();
        // Each corner is found on its own. The right and bottom corners are the left and top plus
        // the width and height.
        int[] first = locate(columnWidthList, left);
        int[] firstRow = locate(rowHeightList, top);
        int[] second = locate(columnWidthList, left + fe.getWidth().toFU());
        int[] secondRow = locate(rowHeightList, top + fe.getHeight().toFU());
        return new POIPictureLocation(first[0], firstRow[0], first[1], firstRow[1],
                second[0], secondRow[0], second[1], secondRow[1]);
    }

    /**
     * @return the index the length reaches into and how far into it, in EMU
     */
    private static int[] locate(DynamicUnitList sizes, long length) {
        // Take sizes of 100 and 200 FU and a length of 250. That gives index 1 with 150 FU left,
        // and the 150 FU becomes the offset in EMU.
        int index = 0;
        while (true) {
            long size = sizes.get(index).toFU();
            // The walk stops when the length ends inside a size. It also stops past the listed
            // sizes once the size read is zero or less, and what length remains becomes that
            // index's offset.
            if (length < size || (size <= 0 && index >= sizes.size())) {
                break;
            }
            length -= size;
            index++;
        }
        return new int[]{index, (int) Math.round(length * EMU_PER_FU)};
    }

    /**
     * @return a new font of the workbook like the font, with its colour, underline and strike
     * where it is an FRFont
     */
    XSSFFont createFont(Workbook wb, Font font) {
        XSSFFont xfont = (XSSFFont) wb.createFont();
        xfont.setFontName(font.getName());
        // getSize2D keeps a fractional point size.
        xfont.setFontHeight(font.getSize2D());
        xfont.setBold(font.isBold());
        xfont.setItalic(font.isItalic());
        if (font instanceof FRFont) {
            FRFont frFont = (FRFont) font;
            if (frFont.getForeground() != null) {
                xfont.setColor(new XSSFColor(frFont.getForeground(), null));
            }
            // Every underline kind is written as a single underline.
            if (frFont.getUnderline() != 0) {
                xfont.setUnderline(FontUnderline.SINGLE);
            }
            xfont.setStrikeout(frFont.isStrikethrough());
        }
        return xfont;
    }

    /**
     * @return the workbook's cell style for the style (font, alignment, wrapping, borders, colour
     * background and format), made once a style
     */
    CellStyle createXSSFCellStyle(SXSSFWorkbook wb, Style style) {
        if (style == null) {
            style = Style.DEFAULT_STYLE;
        }
        // The cache is keyed by Style, so it relies on Style's equals and hashCode. A workbook
        // holds only so many cell styles, so each distinct style is made once.
        CellStyle cellStyle = cellStyles.get(style);
        if (cellStyle != null) {
            return cellStyle;
        }
        XSSFCellStyle xstyle = (XSSFCellStyle) wb.createCellStyle();
        xstyle.setFont(createFont(wb, style.getFRFont()));
        xstyle.setAlignment(horizontalAlignment(style.getHorizontalAlignment()));
        // 1 is top and 3 is bottom. Any other value centres the text.
        xstyle.setVerticalAlignment(style.getVerticalAlignment() == 1 ? VerticalAlignment.TOP
                : style.getVerticalAlignment() == 3 ? VerticalAlignment.BOTTOM : VerticalAlignment.CENTER);
        // Text style 0 wraps. Any other value keeps the text on one line.
        xstyle.setWrapText(style.getTextStyle() == 0);
        // The report's border code is taken as the POI BorderStyle code of the same number.
        xstyle.setBorderTop(BorderStyle.valueOf((short) style.getBorderTop()));
        xstyle.setBorderLeft(BorderStyle.valueOf((short) style.getBorderLeft()));
        xstyle.setBorderBottom(BorderStyle.valueOf((short) style.getBorderBottom()));
        xstyle.setBorderRight(BorderStyle.valueOf((short) style.getBorderRight()));
        xstyle.setTopBorderColor(color(style.getBorderTopColor()));
        xstyle.setLeftBorderColor(color(style.getBorderLeftColor()));
        xstyle.setBottomBorderColor(color(style.getBorderBottomColor()));
        xstyle.setRightBorderColor(color(style.getBorderRightColor()));
        // Only a plain colour background fills the cell. Any other background leaves the cell
        // unfilled.
        if (style.getBackground() instanceof ColorBackground) {
            xstyle.setFillForegroundColor(color(((ColorBackground) style.getBackground()).getColor()));
            xstyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        }
        // A format with no Excel pattern leaves the cell in Excel's general format.
        String pattern = formatPattern(style.getFormat());
        if (pattern != null) {
            xstyle.setDataFormat(wb.createDataFormat().getFormat(pattern));
        }
        cellStyles.put(style, xstyle);
        return xstyle;
    }

    private static XSSFColor color(Color color) {
        return color == null ? null : new XSSFColor(color, null);
    }

    /**
     * @param alignment 0 center, 2 left, 4 right, 6 justify, else as the value goes
     */
    private static HorizontalAlignment horizontalAlignment(int alignment) {
        switch (alignment) {
            case 0:
                return HorizontalAlignment.CENTER;
            case 2:
                return HorizontalAlignment.LEFT;
            case 4:
                return HorizontalAlignment.RIGHT;
            case 6:
                return HorizontalAlignment.JUSTIFY;
            default:
                return HorizontalAlignment.GENERAL;
        }
    }

    /**
     * @return the Excel number format of the format: "@" for text, the pattern of a number or date
     * format; null for none
     */
    private static String formatPattern(Format format) {
        if (format instanceof TextFormat) {
            return "@";
        }
        if (format instanceof DecimalFormat) {
            return ((DecimalFormat) format).toPattern();
        }
        if (format instanceof SimpleDateFormat) {
            return ((SimpleDateFormat) format).toPattern();
        }
        return null;
    }

    /**
     * @return the value the cell is written with; a formula kept in the result is written as its
     * result now and queued, its cells rewritten to those of the sheet, to become an Excel formula
     * of the cell
     */
    Object evalCellValue(CellElement cellElement, boolean exportHidedRow, boolean exportHidedColumn,
                         List xssfCellList, XssfCellWrapper cellWrapper, Calculator cal, Style style,
                         List xssfCellFormulaList, CellGUIAttr cellGUIAttr, DynamicUnitList rowHeightList,
                         DynamicUnitList columnWidthList, int col, int row, int colSpan, int rowSpan,
                         XssfWorkbookWrapper workbookWrapper) {
        Object value = cellElement.getShowValue();
        if (value instanceof BaseFormula) {
            BaseFormula formula = (BaseFormula) value;
            // When hidden rows and columns are both exported, sheet places match the report and
            // the formula text stays as it is. Otherwise exStatement rewrites its cells to their
            // sheet places.
            String content = exportHidedRow && exportHidedColumn ? formula.getContent()
                    : formula.exStatement(cal, ColumnRow.valueOf(cellElement.getColumn(), cellElement.getRow()));
            // Each cell and its formula go in at the same position of the two lists, and
            // dealWithFormula pairs them by index. Both lists must always grow together.
            xssfCellList.add(cellWrapper.getCell());
            xssfCellFormulaList.add(BaseFormula.getPureFormulaContent(content));
            // The result stands in the cell until exportSheet sets the formula once the sheet is
            // done.
            return formula.getResult();
        }
        return value;
    }

    /**
     * Makes the cell an Excel formula of the text (without "="); text Excel cannot parse is written
     * as it is, with its "=".
     */
    void dealWithFormula(Cell cell, String content) {
        try {
            // Parsing against this workbook and sheet catches text that Excel cannot read before
            // the formula is set.
            FormulaParser.parse(content, SXSSFEvaluationWorkbook.create(workbook), FormulaType.CELL,
                    workbook.getSheetIndex(cell.getSheet()));
            cell.setCellFormula(content);
        } catch (FormulaParseException e) {
            // With the "=", the cell shows the formula text as a plain string.
            cell.setCellValue("=" + content);
        }
    }
}
