/*
 * Writes one report element case into a new sheet of a streaming Excel 2007 workbook. export()
 * sets the sheet name and page setup and reads row heights and column widths. When hidden rows or
 * columns are not exported, it drops the zero-sized ones. It then walks the cells row by row,
 * shifting positions past hidden and filtered rows, and writes values, styles, merged regions,
 * comments and cell pictures. Multi-row merges are tracked in a MergeCellDynamicIterator so their
 * later rows still get styled cells. Floating elements become pictures or text boxes, column
 * widths are set last, and style, value and formula work is handed to the shared
 * StreamExcel2007Exporter.
 */
package com.fr.io.exporter.excel.stream;

import com.fr.base.BaseFormula;
import com.fr.base.CustomConfigManager;
import com.fr.base.DynamicUnitList;
import com.fr.base.FRContext;
import com.fr.base.GraphHelper;
import com.fr.base.Painter;
import com.fr.base.Style;
import com.fr.base.TextFormat;
import com.fr.base.Utils;
import com.fr.base.background.ColorBackground;
import com.fr.base.chart.BaseChartPainter;
import com.fr.base.types.StringNumberType;
import com.fr.file.ResultChangeWhenExport;
import com.fr.general.Background;
import com.fr.general.DateUtils;
import com.fr.general.GeneralContext;
import com.fr.io.attr.ExcelExportAttr;
import com.fr.io.core.PageExcelExporterReport;
import com.fr.io.exporter.POIPictureLocation;
import com.fr.io.exporter.poi.wrapper.POISheetAction;
import com.fr.io.exporter.poi.wrapper.PaperSettingWrapper;
import com.fr.io.exporter.poi.wrapper.XssfCellWrapper;
import com.fr.io.exporter.poi.wrapper.XssfClientAnchorWrapper;
import com.fr.io.exporter.poi.wrapper.XssfFooterWrapper;
import com.fr.io.exporter.poi.wrapper.XssfHeaderWrapper;
import com.fr.io.exporter.poi.wrapper.XssfPatriarchWrapper;
import com.fr.io.exporter.poi.wrapper.XssfPrintSetupWrapper1;
import com.fr.io.exporter.poi.wrapper.XssfSheetWrapper;
import com.fr.io.exporter.poi.wrapper.XssfWorkbookWrapper;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.ExtraReportClassManager;
import com.fr.report.ReportHelper;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.core.ReportUtils;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.fun.CommentExcelProcessor;
import com.fr.report.report.Report;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.CoreGraphHelper;
import com.fr.stable.Primitive;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.script.ExTool;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.Comment;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFClientAnchor;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFDrawing;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.apache.poi.xssf.usermodel.XSSFTextBox;
import org.openxmlformats.schemas.drawingml.x2006.main.STTextAnchoringType;
import com.fr.web.core.utils.ExportUtils;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Time;
import java.text.Format;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 导出每个单元格，主要是出来一些单元格中的公式等信息。
 */
public class StreamExcelReportExporter {
    /**
     * Upper bound applied to every computed column width in setColumnWidth, whatever the
     * configured width adjustment multiplies it to.
     */
    private static final int MAX_COLUMN_WIDTH = 65280;

    private ElementCase report;
    private List paperSettingList;
    private DynamicUnitList rowHeightList;
    private DynamicUnitList columnWidthList;
    /**
     * Original (pre-removal) indices of zero-sized rows and columns; they are used to shift cell
     * positions, the freeze pane and exTool, and are shared by reference with exTool so later
     * additions are visible there too.
     */
    private Set<Integer> hiddenRowList = new HashSet<Integer>(), hiddenColList = new HashSet<Integer>();
    //calculator
    private Calculator cal = Calculator.createCalculator();
    /**
     * Registered on cal under ExTool.TAG in setAttr4ECReportSIL, so formulas evaluated for cells
     * can see which rows and columns were hidden.
     */
    private StreamExcelHiddenCellsTool exTool = new StreamExcelHiddenCellsTool();
    /**
     * Export options: the sheet protection word and whether hidden rows and columns are exported,
     * which decides if zero-sized ones are dropped or just hidden.
     */
    private ExcelExportAttr eea;
    private int reportIndex;

    /**
     * Parallel lists shared with the caller: entry i of xssfCellList is a POI cell whose formula
     * text is entry i of xssfCellFormulaList; updateFormula4Hidden drains both together.
     */
    private List xssfCellList;
    private List xssfCellFormulaList;

    private String sheetName;

    private SXSSFWorkbook wb;
    private Sheet xssfSheet;
    /**
     * Drawing on the underlying XSSF sheet, used for cell pictures, floating images, charts and
     * text boxes; patr is the separate drawing used for comments.
     */
    private XSSFDrawing patriarch;
    private Drawing patr;

    /**
     * One map per report, indexed by reportIndex, keyed by ColumnRow with the comment text as
     * value; a null array or null entry means no comments for that sheet.
     */
    protected Map[] columnRowPostileMaps;

    private StreamExcel2007Exporter exporter;

    /**
     * 一般构造函数
     *
     * @param report         模板
     * @param reportIndex        报表的index值
     * @param paperSettingList   分页信息
     */
    protected StreamExcelReportExporter(ElementCase report, String sheetName, SXSSFWorkbook wb,
                                        List xssfCellList, List xssfCellFormulaList,
                                        ExcelExportAttr eea, int reportIndex,
                                        List paperSettingList, Map[] columnRowPostileMaps,
                                        StreamExcel2007Exporter exporter) {
        // The sheet is created here, so each instance adds exactly one sheet to wb, in
        // construction order.
        super();
        this.report = report;
        this.sheetName = sheetName;
        this.wb = wb;
        this.paperSettingList = paperSettingList;
        this.eea = eea;
        this.reportIndex = reportIndex;
        this.xssfCellList = xssfCellList;
        this.xssfCellFormulaList = xssfCellFormulaList;
        this.xssfSheet = wb.createSheet();
        this.columnRowPostileMaps = columnRowPostileMaps;

        // The sheet is protected only when a non-empty protection word is configured.
        if (StringUtils.isNotEmpty(eea.getProtectedWord())) {
            xssfSheet.protectSheet(eea.getProtectedWord());
        }
        // Pictures and charts need the full XSSF sheet behind the streaming one, so the sheet is
        // looked up by index in the wrapped XSSFWorkbook.
        this.patriarch = wb.getXSSFWorkbook().getSheetAt(wb.getSheetIndex(xssfSheet)).createDrawingPatriarch(); //图表导出
        // The comment drawing is created up front only when this report has comments; export()
        // creates it later if a comment processor needs it.
        if (this.columnRowPostileMaps != null) {
            if (this.columnRowPostileMaps[reportIndex] != null) {
                this.patr = xssfSheet.createDrawingPatriarch(); //添加批注
            }
        }
        this.exporter = exporter;
    }

    /**
     * 导出报表
     */
    public void export() {
        // Order matters: the height and width lists must be read before initHiddenSet trims them,
        // setFreeze and setAttr4ECReportSIL need the hidden sets filled, and setColumnWidth runs
        // after cells so it uses the final column list.
        setSheetName();
        initPageSetting();
        Iterator iterator = report.cellIterator();
        rowHeightList = ReportHelper.getRowHeightList(report);
        columnWidthList = ReportHelper.getColumnWidthList(report);
        initHiddenSet();
        setFreeze();
        setAttr4ECReportSIL();
        exportCells(iterator);
        exportFloatElement();
        setColumnWidth();
        // An optional registered processor may add further cell comments; it reuses patr, creating
        // it here if the constructor did not because no comment map existed.
        CommentExcelProcessor processor = (CommentExcelProcessor) ExtraReportClassManager.getInstance().getSingle("CommentExcelProcessor");
        if (processor != null) {
            if (this.patr == null) {
                this.patr = xssfSheet.createDrawingPatriarch();
            }
            processor.addCellComment(xssfSheet, report, this.patr);
        }
    }

    private void setSheetName() {
        ExportUtils.setSheetName(new XssfWorkbookWrapper(wb), sheetName);
    }

    private void initPageSetting() {
        initECReportAndBlockPageSetting();
        // Default width works out to (int)(7.5 * 1.167) + 1 = (int)8.7525 + 1 = 9.
        this.xssfSheet.setDefaultColumnWidth((int) (7.5d * 1.167d) + 1);
    }

    private void initECReportAndBlockPageSetting() {
        // Page settings come from the report; margins, paper size and orientation are taken from
        // the paper setting list entry for reportIndex through PaperSettingWrapper.
        ReportSettingsProvider pageSetting = ReportUtils.getReportSettings((Report) report);
        PaperSettingWrapper paperSettingWrapper = new PaperSettingWrapper(paperSettingList, reportIndex, pageSetting);
        // 处理水平、垂直居中及页面白边
        ExportUtils.dealWithAlignAndMargin(new XssfSheetWrapper(this.xssfSheet), pageSetting, paperSettingWrapper.getMargin());
        // 设置页面方向；设置纸张大小；
        ExportUtils.dealWithPrintSetUp(new XssfPrintSetupWrapper1(this.xssfSheet.getPrintSetup()),
                paperSettingWrapper.getPaperSize(), paperSettingWrapper.getOrientation(), pageSetting);

        // 页眉
        if (pageSetting.getHeaderHeight().more_than_zero()) {
            // 当前不考虑分别为奇数页面和偶数页面指定不同的页眉
            ExportUtils.applyReportHFHeader(((Report) this.report).getHeader(0), new XssfHeaderWrapper(this.xssfSheet.getHeader()));
        }

        // Header and footer are applied only when their configured height is above zero, and only
        // the first header and footer variant (index 0) is used.
        if (pageSetting.getFooterHeight().more_than_zero()) {
            ExportUtils.applyReportHFFooter(((Report) this.report).getFooter(0), new XssfFooterWrapper(this.xssfSheet.getFooter()));
        }
    }

    /**
     * Maps a report cell to its sheet position by removing hidden rows and columns before it and
     * inside its span; skipped filtered rows are handled by the callers.
     */
    private CellPosition getCellPosition(CellElement cellElement) {
        int col = cellElement.getColumn(), row = cellElement.getRow(),
                colSpan = cellElement.getColumnSpan(), rowSpan = cellElement.getRowSpan();
        int[] tempRow = dealWithHiddenCR(row, rowSpan, hiddenRowList);
        row = tempRow[0];
        rowSpan = tempRow[1];
        int[] tempCol = dealWithHiddenCR(col, colSpan, hiddenColList);
        col = tempCol[0];
        colSpan = tempCol[1];
        return new CellPosition(col, colSpan, row, rowSpan);
    }

    /**
     * Consumes the row-ordered cell iterator one report row at a time; poiRowIndex is the next
     * sheet row still to be created, so every sheet row up to the current one is created in order
     * and the merge iterator advances once per created row.
     */
    private void exportCells(Iterator<CellElement> cellIterator) {
        // An empty report writes no rows at all.
        if (cellIterator.hasNext() == false) {
            return;
        }
        MergeCellDynamicIterator dynamicIterator = new MergeCellDynamicIterator();

        Row row = null;
        int poiRowIndex = 0;

        // Number of filtered report rows skipped so far in page export; every later row index is
        // reduced by it so the sheet has no gaps.
        int skipRows = 0;
        CellElement cellElement = cellIterator.next();
        boolean isPageExporter = report instanceof PageExcelExporterReport;
        CellElement nextElement;
        while (cellElement != null) {
            List<CellElement> eles = new ArrayList<CellElement>();
            // 合并同一行的单元格
            nextElement = fillSameRowElements(eles, cellElement, cellIterator);
            // In page export, heights and hidden sets are recomputed for each row group so
            // filtering is applied before heights are used.
            if (isPageExporter) {
                // 在表格内容真正输出之前，先去过滤掉数据再算高度
                this.rowHeightList = ReportHelper.getRowHeightList(report);
                this.initHiddenSet();
                // 被过滤掉的行跳过，并记录跳过的行数
                if (((PageExcelExporterReport) this.report).isFiltered(cellElement)) {
                    cellElement = nextElement;
                    ++skipRows;
                    continue;
                }
            }
            List<MergeCellHelper> mergeHelpers = new ArrayList<MergeCellHelper>();
            int rowIdx = getCellPosition(cellElement).getRow() - skipRows;//修正行号
            // Creates every missing row up to rowIdx, including empty ones; mergeHelpers ends up
            // holding what the merge iterator returns for the last created row, which is rowIdx.
            for (; poiRowIndex <= rowIdx; ++poiRowIndex) {
                row = createRow(poiRowIndex);
                //获取当前可能需要加入的合并单元格的cell信息
                mergeHelpers = dynamicIterator.next();
            }

            //处理当前行的单元格
            int tempMaxRowSpan = 0;
            for (CellElement ele : eles) {
                dealWithCell(ele, row, dynamicIterator, skipRows);
                // tempMaxRowSpan keeps the largest raw row span in this row; it bounds the fill
                // loop below when this is the last row.
                tempMaxRowSpan = tempMaxRowSpan > ele.getRowSpan() ? tempMaxRowSpan : ele.getRowSpan();
            }

            //当前行需要加入的合并单元格，除去边框那个单元格，都按格式处理
            for (MergeCellHelper item : mergeHelpers) {
                // Helpers starting on this row were already written by dealWithCell, so only
                // continuing rows of earlier merges are styled here.
                if ((cellElement.getRow() - skipRows) != item.getFirstRow()) {
                    dealWithMergeCell(item, row);
                }
            }

            //合并单元格的下边框创建
            if (dynamicIterator.hasNext()) {//还有合并单元格
                // Rows between this one and the next non-empty row are still created while merges
                // are pending, so merged areas get styled cells down to their bottom edge; e.g.
                // rowIdx 3, next cell at row 8 creates rows 4 to 7.
                int rowEnd = 0;
                if (nextElement != null) {
                    rowEnd = getCellPosition(nextElement).getRow() - skipRows;
                } else {
                    // Without a following cell the fill stops after the tallest span of this row;
                    // e.g. rowIdx 10 and max span 3 creates rows 11 and 12.
                    rowEnd = rowIdx + tempMaxRowSpan;
                }
                for (; poiRowIndex < rowEnd; ++poiRowIndex) {
                    row = createRow(poiRowIndex);
                    mergeHelpers = dynamicIterator.next();
                    for (MergeCellHelper item : mergeHelpers) {
                        dealWithMergeCell(item, row);
                    }
                }
            }
            cellElement = nextElement;
        }
    }

    /**
     * 到这里 cellElement.row 这一行拿到了
     *
     * @return 下一行的第一个cellElement，没有则为null
     */
    private CellElement fillSameRowElements(List<CellElement> eles, CellElement cellElement, Iterator<CellElement> iterator) {
        // The caller always passes a new list; the null check only matters for other callers.
        if (eles == null) {
            eles = new ArrayList<CellElement>();
        }

        eles.add(cellElement);
        while (iterator.hasNext()) {
            CellElement nextElement = iterator.next();
            // Relies on the iterator returning cells sorted by row; the first cell of a different
            // row ends the group and is returned, since it has already been taken from the
            // iterator.
            if (nextElement.getRow() == cellElement.getRow()) {
                eles.add(nextElement);
            } else {
                return nextElement;
            }
        }
        return null;
    }

    /**
     * Turns the hidden-adjusted position into the final sheet position by also subtracting the
     * filtered rows skipped so far.
     */
    private void dealWithCell(CellElement cellElement, Row row,
                              MergeCellDynamicIterator dynamicIterator, int skipRows) {
        CellPosition realPos = getCellPosition(cellElement);
        realPos = new CellPosition(realPos.getColumn(), realPos.getColumnSpan(),
                realPos.getRow() - skipRows, realPos.getRowSpan());
        dealWithCell(new CellHelper(cellElement, realPos), row, dynamicIterator);
    }

    /**
     * Returns {start, span} after removing hidden indices: hidden entries before cr move the start
     * up, hidden entries inside the span shrink it. Example: cr 5, span 3, hidden {2, 6} gives {4,
     * 2}.
     */
    protected int[] dealWithHiddenCR(int cr, int crSpan, Set<Integer> hiddenCRList) {
        //row、rowSpan、col、colSpan 经修正后
        int[] res = new int[2];
        res[0] = cr;
        res[1] = crSpan;
        for (int tempHiddenCR : hiddenCRList) {
            if (tempHiddenCR >= cr && tempHiddenCR < cr + crSpan) {
                res[1] -= 1;
            } else if (tempHiddenCR < cr) {
                res[0] -= 1;
            }
        }
        return res;
    }

    /**
     * Writes one cell at its final position: page breaks, a POI cell for every column of its first
     * row, the value in the first column, merged region registration and hand-off of multi-row
     * merges to the merge iterator.
     */
    private void dealWithCell(CellHelper cellHelper, Row row, MergeCellDynamicIterator dynamicIterator) {
        CellElement cellElement = cellHelper.getCell();
        int col = cellHelper.getRealPosition().getColumn(),
                row_ = cellHelper.getRealPosition().getRow(),
                colSpan = cellHelper.getRealPosition().getColumnSpan(),
                rowSpan = cellHelper.getRealPosition().getRowSpan();

        //处理隐藏行或隐藏列
        if (rowSpan <= 0 || colSpan <= 0) {
            return;
        }
        // Inclusive last column and row; e.g. col 2 with colSpan 3 gives col2 = 4.
        int col2 = col + colSpan - 1, row2 = row_ + rowSpan - 1;

        // 添加行/列分页符
        setColumnRowBreak(cellHelper.getCell(), new XssfSheetWrapper(this.xssfSheet), col, row_, col2, row2);

        CellGUIAttr cellGUIAttr = cellElement.getCellGUIAttr();
        // Cells without their own GUI attributes use the shared default, so the print flags below
        // can be read without null checks.
        if (cellGUIAttr == null) {
            cellGUIAttr = CellGUIAttr.DEFAULT_CELLGUIATTR;
        }
        // A cell that prints neither content nor background produces no POI cells and no merged
        // region.
        if (cellGUIAttr.isPrintContent() || cellGUIAttr.isPrintBackground()) {
            int endCol = col + colSpan;
            for (int currentCol = col; currentCol < endCol; currentCol++) {
                Cell cell = createCell(row, currentCol);
                // Called with the current column and the first column of the span.
                createComment(cell, row_, currentCol, col);
                // Columns after the first, and cells that print only background, get only the
                // style so borders and fill cover the whole merged area; the first column of a
                // content cell gets its value.
                if (currentCol != col || (!cellGUIAttr.isPrintContent() && cellGUIAttr.isPrintBackground())) {
                    Style newStyle = cellElement.getStyle();
                    CellStyle cellStyle = exporter.createXSSFCellStyle(wb ,newStyle);
                    cell.setCellStyle(cellStyle);
                } else {
                    dealWithValue(cellHelper.getCell(), cell, cellGUIAttr, col, row_, colSpan, rowSpan);
                }
            }
            // The merged region uses the hidden-adjusted spans, so a 3x2 cell with one hidden row
            // is merged as 2x2.
            if (rowSpan > 1 || colSpan > 1) {
                CellRangeAddress region = new CellRangeAddress(
                        row_, row_ + rowSpan - 1, (short) col, (short) (col + colSpan - 1));
                xssfSheet.addMergedRegion(region);
            }
            // Only merges taller than one row are registered; their remaining rows are styled
            // later by exportCells through dealWithMergeCell.
            if (rowSpan > 1) {
                dynamicIterator.addMergeCell(new MergeCellHelper(cellHelper, row_, row2, col, col2));
            }
        }
    }

    /**
     * Styles every column of a merged region on one of its later rows, so borders and background
     * appear across the merged area in the sheet.
     */
    private void dealWithMergeCell(MergeCellHelper item, Row row) {
        CellElement cellElement = item.getCell();
        //item的firstcol/lastcol都是合并单元格第一行的边框矩阵信息，用这个来创建后续单元格和style
        int col = item.getFirstCol(), col2 = item.getLastCol();
        CellGUIAttr cellGUIAttr = cellElement.getCellGUIAttr();
        if (cellGUIAttr == null) {
            cellGUIAttr = CellGUIAttr.DEFAULT_CELLGUIATTR;
        }
        if (cellGUIAttr.isPrintContent() || cellGUIAttr.isPrintBackground()) {
            int endCol = col2 + 1;
            for (int currentCol = col; currentCol < endCol; currentCol++) {
                Cell cell = createCell(row, currentCol);
                CellStyle cellStyle = exporter.createXSSFCellStyle(wb, cellElement.getStyle());
                cell.setCellStyle(cellStyle);
            }
        }
    }

    /**
     * Evaluates the cell value through the exporter, which may queue formula cells into the two
     * shared lists, writes it, flushes queued formulas when enough have built up, then applies the
     * final style.
     */
    private void dealWithValue(CellElement cellElement, Cell cell, CellGUIAttr cellGUIAttr,
                               int col, int row, int colSpan, int rowSpan) {
        Style style = cellElement.getStyle();
        Object cellValue = exporter.evalCellValue(cellElement, eea.isExportHidedRow(), eea.isExportHidedColumn(),
                xssfCellList, new XssfCellWrapper(cell), cal, style,
                xssfCellFormulaList, cellGUIAttr, rowHeightList, columnWidthList, col, row, colSpan,
                rowSpan, new XssfWorkbookWrapper(wb));
        CellStyle cellStyle = setPOICellValue(style, cellValue, cell, row, col, rowSpan, colSpan);
        //在xssfCellList堆积达到一定数量的时候，直接处理掉内容
        updateFormula4Hidden();
        setPOICellStyle(cell, style, cellGUIAttr, cellValue, cellStyle);
    }

    /**
     * Applies the final style; for Date and BaseFormula values the style set while writing the
     * value is kept, because it carries a date or formula-specific format.
     */
    protected void setPOICellStyle(Cell cell, Style style, CellGUIAttr cellGUIAttr, Object cellValue, CellStyle cellStyle) {
        if (cell.getCellType() == CellType.STRING && cell.getStringCellValue().startsWith("--")) {
            style.deriveFormat(TextFormat.getInstance());
        }
        // 以字符串保存的数字
        if (cell.getCellType() == CellType.STRING) {
            String formulaValue = cell.getStringCellValue();
            if (formulaValue != null && formulaValue.startsWith("--")) {
                style.deriveFormat(TextFormat.getInstance());
                cell.setCellValue((String) null);
                cell.setCellType(CellType.STRING);
                cell.setCellValue(formulaValue);
            }
        }
        // When background printing is off, the style is rebuilt without a background so only
        // content formatting remains.
        if (!cellGUIAttr.isPrintBackground()) {
            Style nstyle = style.deriveBackground(null);
            cell.setCellStyle(exporter.createXSSFCellStyle(wb,nstyle));
        } else {
            if (!(cellValue instanceof Date) && !(cellValue instanceof BaseFormula)) {
                cell.setCellStyle(cellStyle);
            }
        }
    }

    private void dealDateFormula(Cell cell, Object cellValue, SXSSFWorkbook wb, CellStyle cellStyle, Style style) {
        dealStringFormulaContent(cell, ((BaseFormula) cellValue).getContent(), wb, cellStyle, style);
    }

    /**
     * now() and today() become live Excel formulas with date-time and date formats; any other text
     * is sent to the exporter as a formula after dropping one leading '='.
     */
    private void dealStringFormulaContent(Cell cell, String stringValue, SXSSFWorkbook wb, CellStyle cellStyle, Style style) {
        if ("=now()".equalsIgnoreCase(stringValue)) {
            cell.setCellFormula("now()");
            cell.setCellStyle(exporter.createXSSFCellStyle(wb,style.deriveFormat(DateUtils.DATETIMEFORMAT2)));
        } else if ("=today()".equalsIgnoreCase(stringValue)) {
            cell.setCellFormula("today()");
            cell.setCellStyle(exporter.createXSSFCellStyle(wb,style.deriveFormat(DateUtils.DATEFORMAT2)));
        } else {
            if (stringValue.startsWith("=")) {//公式
                stringValue = stringValue.substring(1);
            }
            exporter.dealWithFormula(cell, stringValue);
            cell.setCellStyle(cellStyle);
        }
    }

    /**
     * Writes a value by its runtime type; BigDecimal and BigInteger are tested before Number so
     * they convert exactly via doubleValue rather than through their string form.
     */
    private CellStyle setPOICellValue(Style style, Object cellValue, Cell cell, int row, int col, int rowSpan, int colSpan) {
        Format format = style.getFormat();
        CellStyle cellStyle = exporter.createXSSFCellStyle(wb,style);
        // The number format is checked for Excel 2007 before any type test, so the value converted
        // here is the one that gets written.
        cellValue = ExportUtils.checkExcel2007NumberFormat(format, cellValue);

        // Values that change on export are swapped for their export form before the type is
        // chosen.
        if (cellValue instanceof ResultChangeWhenExport) {
            cellValue = ((ResultChangeWhenExport) cellValue).changeThis();
        }
        if (cellValue instanceof BaseFormula) {
            dealDateFormula(cell, cellValue, wb, cellStyle, style);
        } else if (cellValue instanceof StringNumberType) {
            // The numeric string is kept as text, not parsed.
            cell.setCellType(CellType.STRING);
            cell.setCellValue(((StringNumberType) cellValue).getValue());
        } else if (cellValue instanceof BigDecimal) {
            cell.setCellType(CellType.NUMERIC);
            cell.setCellValue(((BigDecimal) cellValue).doubleValue());
        } else if (cellValue instanceof BigInteger) {
            cell.setCellType(CellType.NUMERIC);
            cell.setCellValue(((BigInteger) cellValue).doubleValue());
        } else if (cellValue instanceof Number) {
            cell.setCellType(CellType.NUMERIC);
            // Other Number types go through their string form, e.g. an Integer 42 becomes 42.0.
            cell.setCellValue(Double.parseDouble(String.valueOf(cellValue)));
        } else if (cellValue instanceof Boolean) {
            cell.setCellType(CellType.BOOLEAN);
            cell.setCellValue((Boolean) cellValue);
        } else if (cellValue instanceof Painter || cellValue instanceof Image) {
            //这里处理的是单元格图片,对于图表会用浮动元素的流程。
            this.scalePic(col, row, colSpan, rowSpan, cellValue, style);
        } else if (cellValue instanceof XSSFRichTextString) {
            cell.setCellType(CellType.STRING);
            cell.setCellValue((XSSFRichTextString) cellValue);
        } else {
            if (cellValue instanceof Date) {
                // Only dates without a format get a default one, chosen by getDefaultDateStyle.
                if (style.getFormat() == null) {
                    style = getDefaultDateStyle((Date) cellValue, style);
                }
                cell.setCellStyle(exporter.createXSSFCellStyle(wb,style));
                //只有毫秒做掉，其它都保留
                Format oFormat = style.getFormat();
                Date date = (Date) cellValue;
                // Milliseconds are dropped unless the pattern shows them with SSS; e.g. a time of
                // 12345 ms becomes 12000 ms.
                if (!(oFormat instanceof SimpleDateFormat && StringUtils.contains(((SimpleDateFormat) oFormat).toPattern(), "SSS"))) {
                    date.setTime((date.getTime() / MILLISECOND_PER_SEC) * MILLISECOND_PER_SEC);
                }
                cell.setCellValue(date);
            } else {
                evalStringCellValue(cellValue, format, cell, wb, cellStyle, style);
            }
        }
        return cellStyle;
    }

    /*
     * 给定一个默认的日期格式
     */
    private Style getDefaultDateStyle(Date date, Style style) {
        // Time values get a time-only format; other dates get a date-only format when their
        // default date-time text ends with 00:00:00, otherwise a full date-time format.
        if (date instanceof Time) {//如果默认用Style里的时间格式，这里date是时分秒的话会导致分秒丢失,所以这里用时分秒
            return style.deriveFormat(DateUtils.TIMEFORMAT);
        } else if (GeneralContext.getDefaultValues().getDateTimeFormat().format(date).endsWith("00:00:00")) {
            return style.deriveFormat(DateUtils.DATEFORMAT2);
        } else {
            return style.deriveFormat(DateUtils.DATETIMEFORMAT2);
        }
    }

    /**
     * Turns any other value into text: unformatted strings and primitives use toString, everything
     * else is formatted with the cell's format.
     */
    private void evalStringCellValue(Object cellValue, Format format, Cell cell, SXSSFWorkbook wb, CellStyle cellStyle, Style fStyle) {
        String cellValue2 = null;
        if (format == null && (cellValue instanceof String || cellValue instanceof Primitive)) {
            cellValue2 = cellValue.toString();
        } else {
            cellValue2 = Style.valueToText(cellValue, format);
        }
        // A null or empty text leaves the cell without a value.
        if (cellValue2 != null) {
            if (cellValue2.startsWith("=")) {//公式
                dealStringFormulaContent(cell, cellValue2, wb, cellStyle, fStyle);
            } else if (cellValue2.length() > 0) {
                cellValue2 = ExportUtils.replaceNewLineChar(cellValue2);
                // Text from a number format that still parses as a number is stored as numeric; if
                // parsing fails it falls back to a string.
                if (format instanceof NumberFormat && StableUtils.isNumber(cellValue2)) {
                    try {
                        cell.setCellValue(Double.parseDouble(cellValue2));
                        cell.setCellType(CellType.NUMERIC);
                    } catch (NumberFormatException e) {
                        cell.setCellType(CellType.STRING);
                        cell.setCellValue(cellValue2);
                    }
                } else {
                    cell.setCellType(CellType.STRING);
                    // Text with line breaks is stored as rich text; other text as a plain string.
                    if (cellValue2.contains("\n")) {
                        cell.setCellValue(new XSSFRichTextString(cellValue2));
                    } else {
                        cell.setCellValue(cellValue2);
                    }
                }
            }
        }
    }

    /**
     * Renders a cell picture or painter into a bitmap the size of the cell's merged area and
     * anchors it over columns col to col+colSpan and rows row to row+rowSpan, so it moves and
     * resizes with them.
     */
    private void scalePic(int col, int row, int colSpan, int rowSpan, Object value, Style style) {
        XSSFClientAnchor anchor = new XSSFClientAnchor(0, 0, 0, 0, (short) col, row, (short) (col + colSpan), row + rowSpan);
        if (value != null) {
            anchor.setAnchorType(ClientAnchor.AnchorType.MOVE_AND_RESIZE);
            // Width and height are the summed column widths and row heights of the span, in pixels
            // at 96 dpi, taken from the hidden-trimmed lists.
            double width = columnWidthList.getRangeValue(col, col + colSpan).toPixI(96);
            double height = rowHeightList.getRangeValue(row, row + rowSpan).toPixI(96);
            double scaleX = 1, scaleY;

            // 2: 图片适应单元格
            if (value instanceof Image && style.getImageLayout() == 2) {
                scaleX = Math.min(((Image) value).getWidth(null) / width,
                        ((Image) value).getHeight(null) / height);
            }

            scaleY = scaleX;

            int tempWidth = (int) (width * scaleX),
                    tempHeight = (int) (height * scaleY);

            // The bitmap is one pixel larger in each direction; content is drawn after shifting by
            // the left and top border widths, with its size reduced by the same amounts.
            BufferedImage bi = CoreGraphHelper.createBufferedImage(tempWidth + 1, tempHeight + 1,
                    BufferedImage.TYPE_INT_ARGB);
            Graphics2D g2d = bi.createGraphics();
            g2d.translate(style.getBorderLeftWidth(), style.getBorderTopWidth());
            Style.paintContent(g2d, value, style, tempWidth - style.getBorderLeftWidth(), tempHeight - style.getBorderTopWidth(), 96);
            bi.flush();
            g2d.dispose();
            // A failure while adding the picture is logged and the rest of the sheet still
            // exports.
            try {
                int pictureIdx = ExportUtils.loadPicture(bi, new XssfWorkbookWrapper(wb));
                patriarch.createPicture(anchor, pictureIdx);
            } catch (IOException e) {
                FRContext.getLogger().error(e.getMessage());
            }
        }
    }

    /**
     * 添加行/列分页符
     */
    private void setColumnRowBreak(CellElement cell, POISheetAction wrapper, int firstcol, int firstrow, int lastcol, int lastrow) {
        exporter.setColumnRowBreak(cell, wrapper, firstcol, firstrow, lastcol, lastrow);
    }

    private Cell createCell(Row row, int col) {
        return row.createCell((short) col);
    }

    /**
     * 添加批注
     */
    private void createComment(Cell cell, int row, int col2, int col) {
        //row行的索引值
        if (col2 != col || this.columnRowPostileMaps == null) {
            return;
        }

        if (this.columnRowPostileMaps[this.reportIndex] != null) {
            String strValue = (String) this.columnRowPostileMaps[this.reportIndex].get(ColumnRow.valueOf(col, row));
            if (strValue == null) {
                return;
            }
            // Despite its name, rowCount counts the columns the comment box spans: columns from
            // col are added until the running width exceeds 50 * 60960, and the column that
            // crosses the limit is counted too.
            int rowCount = 0;
            long temp = 0;
            for (int index = col; index < this.report.getColumnCount(); index++) {
                temp += this.report.getColumnWidth(index).getLen();
                if (temp > 50 * 60960) {
                    rowCount++;
                    break;
                }
                rowCount++;
            }

            // Likewise columnCount counts rows, added until the running height exceeds 75 * 60960;
            // e.g. if the first row alone exceeds it, the box is one row tall.
            int columnCount = 0;
            temp = 0;
            for (int index = row; index < this.report.getRowCount(); index++) {
                temp += this.report.getRowHeight(index).getLen();
                if (temp > 75 * 60960) {
                    columnCount++;
                    break;
                }
                columnCount++;
            }
            XSSFClientAnchor anchor = new XSSFClientAnchor(0, 0, 0, 0,
                    (short) col, row, (short) (col + rowCount), row + columnCount);
            // Any failure while building the comment is caught, so the cell still exports without
            // it.
            try {
                Comment comment = this.patr.createCellComment(anchor);
                XSSFRichTextString str = new XSSFRichTextString(strValue);
                comment.setString(str);
                comment.setAuthor("FineReport");
                cell.setCellComment(comment);
            } catch (Throwable e) {
                //ignore it.
            }
        }
    }

    /**
     * Returns the existing sheet row if present, otherwise creates it and sets its height from the
     * hidden-trimmed height list, which is indexed by sheet row.
     */
    private Row createRow(int row) {

        // Negative indices are clamped to row 0.
        row = Math.max(0, row);

        Row xr = xssfSheet.getRow(row);
        if (xr != null) {
            return xr;
        }
        xr = xssfSheet.createRow(row);

        long rul = rowHeightList.get(row).toFU();
        // A zero or negative height hides the row only when hidden rows are exported; otherwise
        // the row stays visible at the default height.
        if (rul <= 0) {
            //隐藏行与默认行高都为0
            xr.setZeroHeight(eea.isExportHidedRow());
        } else {
            // The height is the scaled point value times the configured Excel height adjustment,
            // capped at Short.MAX_VALUE so the short cast cannot wrap.
            xr.setHeight((short) Math.min(rowHeightList.get(row).toPTValue4Scale2() *
                    CustomConfigManager.getInstance().getExcelAdjustHeight(), Short.MAX_VALUE));
        }

        return xr;
    }

    /**
     * Places each floating element: the exporter computes its anchor from the trimmed heights and
     * widths, and the value decides whether it is drawn as an image, a chart bitmap or a text box.
     */
    private void exportFloatElement() {
        Iterator fit = report.floatIterator();

        while (fit.hasNext()) {
            FloatElement fe = (FloatElement) fit.next();

            Object value = fe.getValue();

            POIPictureLocation fl = exporter.getFloatElementLocation(fe, rowHeightList, columnWidthList, report, value);

            XSSFClientAnchor anchor = new XSSFClientAnchor(fl.getFirst_cell_x(), fl.getFirst_cell_y(), fl.getSecond_cell_x(), fl.getSecond_cell_y(),
                    fl.getFirst_cell_col(),
                    fl.getFirst_cell_row(),
                    fl.getSecond_cell_col(),
                    fl.getSecond_cell_row());

            Style fStyle = fe.getStyle();
            if (fStyle == null) {
                fStyle = Style.DEFAULT_STYLE;
            }

            int width = fe.getWidth().toPixI(96),
                    height = fe.getHeight().toPixI(96);
            // Formula values are replaced by their result before choosing how to draw them.
            if (value instanceof BaseFormula) {
                value = ((BaseFormula) value).getResult();
            }

            if (value instanceof Image) {
                Image isrc = (Image) value;
                // Images are resized into a bitmap the size of the element according to the
                // style's image layout.
                dealWithBufferImage(value, anchor, GraphHelper.createBufferedImageFromImageWithLayout(isrc, width, height, fStyle));
            } else if (value instanceof BaseChartPainter) {
                // Charts are drawn in order background, chart, border on a transparent bitmap of
                // the element's pixel size at 96 dpi.
                BufferedImage bi = CoreGraphHelper.createBufferedImage(width, height, BufferedImage.TYPE_4BYTE_ABGR);
                Graphics2D g2d = bi.createGraphics();
                Style.paintBackground(g2d, fStyle, width, height);
                ((BaseChartPainter) value).paint(g2d, width, height, 96, fStyle);
                Style.paintBorder(g2d, fStyle, width, height);
                g2d.dispose();
                dealWithBufferImage(value, anchor, bi);
            } else {
                dealWithTextBox(value, anchor, fStyle);
            }


        }
    }

    /**
     * Style vertical alignment 3 maps to bottom, 1 to top, and any other value to centre.
     */
    private STTextAnchoringType.Enum changeVertAlignment(Style style) {
        int ver = style.getVerticalAlignment();
        // 3: 底部对齐
        if (ver == 3) {
            return STTextAnchoringType.B;
        }
        // 1: 顶部对齐
        if (ver == 1) {
            return STTextAnchoringType.T;
        }
        return STTextAnchoringType.CTR;
    }

    // 文本框添加底色
    private void dealWithTextBox(Object value, XSSFClientAnchor anchor, Style fStyle) {
        String textString = Utils.objectToString(value);

        XSSFTextBox textBox = patriarch.createTextbox(anchor);
        Color bgColor = Color.white;
        Background bg = fStyle.getBackground();
        if (bg != null && bg instanceof ColorBackground) {
            bgColor = ((ColorBackground) bg).getColor();
        }

        textBox.getCTShape().getTxBody().getBodyPr().setAnchor(changeVertAlignment(fStyle));
        if (bgColor != null) {
            textBox.setFillColor(bgColor.getRed(), bgColor.getGreen(), bgColor.getBlue());
        }

        Color lineColor = fStyle.getBorderLeftColor();
        textBox.setLineStyleColor(lineColor.getRed(), lineColor.getGreen(), lineColor.getBlue());
        XSSFRichTextString rstring = new XSSFRichTextString(textString);
        XSSFFont xfont = createFont(fStyle.getFRFont());
        // == compares references, so only the shared Color.BLACK instance matches, not an equal
        // colour built elsewhere; that case gets an explicit RGB colour with blue 1 instead of 0.
        if (fStyle.getFRFont().getForeground() == Color.BLACK) {
            xfont.setColor(new XSSFColor(new Color(Color.BLACK.getRed(), Color.BLACK.getGreen(), Color.BLACK.getBlue() + 1), null));
        }
        rstring.applyFont(xfont);
        textBox.setText(rstring);
    }

    private XSSFFont createFont(Font font) {
        return exporter.createFont(wb,font);
    }

    private void dealWithBufferImage(Object value, ClientAnchor anchor, BufferedImage bi) {
        ExportUtils.dealWithBufferImage(value, new XssfClientAnchorWrapper(anchor),
                new XssfPatriarchWrapper(patriarch), bi,
                new XssfWorkbookWrapper(wb));
    }

    /**
     * Passes the hidden row and column sets and the report to exTool and registers it on the
     * calculator; this must happen before cells are evaluated so their formulas see them.
     */
    private void setAttr4ECReportSIL() {
        cal.setAttribute(ExTool.TAG, exTool);

        exTool.setRowHiddenList(hiddenRowList);
        exTool.setColHiddenList(hiddenColList);
        exTool.setReport((Report) report);
        exTool.setHhMap(null);
    }

    /**
     * Sets widths for columns 0 to colCount inclusive from the trimmed width list; zero-width
     * columns are hidden only when hidden columns are exported, as for rows.
     */
    private void setColumnWidth() {
        int colCount = this.report.getColumnCount();
        int maxWidth = MAX_COLUMN_WIDTH;
        for (int colIdx = 0; colIdx <= colCount; colIdx++) {
            long rul = columnWidthList.get(colIdx).toFU();
            if (rul <= 0) {
                //隐藏列与默认列宽都为0
                xssfSheet.setColumnHidden((short) colIdx, this.eea.isExportHidedColumn());
            } else {
                // The width is the column's pixel size at 96 dpi times the configured adjustment,
                // then capped at MAX_COLUMN_WIDTH.
                int tempWidth = (int) (columnWidthList.get(colIdx).toPixD(96) *
                        CustomConfigManager.getInstance().getExcelAdjustWidth());
                tempWidth = Math.min(tempWidth, maxWidth);
                xssfSheet.setColumnWidth((short) colIdx, tempWidth);
            }
        }
    }

    /*冻结单元格需要在导出的时候考虑隐藏行列
     * 像这个报表，冻结到第10行第6列，由于第10行和第6列格子隐藏了，
     * 所以实际冻结到第9行第5列就可以了,否则破坏了报表效果*/
    private void setFreeze() {
        // The freeze point moves left and up by the number of hidden columns and rows before it;
        // e.g. freezing at column 6 with hidden columns {2, 4} freezes at column 4.
        if (report.getReportPageAttr() != null && report.getReportPageAttr().getFreezeColumnRow() != null) {
            ColumnRow freezeCR = report.getReportPageAttr().getFreezeColumnRow();
            int col = freezeCR.getColumn(), row = freezeCR.getRow();
            for (int i = 0; i < freezeCR.getColumn(); i++) {
                if (hiddenColList.contains(i)) {
                    col--;
                }
            }
            for (int i = 0; i < freezeCR.getRow(); i++) {
                if (hiddenRowList.contains(i)) {
                    row--;
                }
            }
            this.xssfSheet.createFreezePane(col, row);
        }
    }

    //strip out the row/col which be hidden on frontend page
    //Temporarily get the frontend page showing condition by the row/col height/width
    private void initHiddenSet() {
        // Removal runs from the last index down, so removing an entry never shifts indices still
        // to be checked and the set stores original indices.
        if (!this.eea.isExportHidedRow()) {
            //把隐藏行数及高度更新到list中，去掉隐藏行的高度
            for (int index = rowHeightList.size() - 1; index >= 0; index--) {
                if (rowHeightList.get(index).equal_zero()) {
                    hiddenRowList.add(index);
                    this.rowHeightList.remove(index);
                }
            }
        }

        if (!this.eea.isExportHidedColumn()) {
            //把隐藏列数及宽度更新到list中，去掉隐藏列的宽度
            for (int index = columnWidthList.size() - 1; index >= 0; index--) {
                if (columnWidthList.get(index).equal_zero()) {
                    hiddenColList.add(index);
                    this.columnWidthList.remove(index);
                }
            }
        }
    }

    /**
     * Once more than CELL_FORMULA_FLUSH_THRESHOLD queued cells exist and both lists have the same
     * length, each cell gets its formula by matching index, then both lists are cleared; with
     * unequal lengths nothing is flushed.
     */
    private void updateFormula4Hidden() {
        //计算
        if (this.xssfCellList.size() > CELL_FORMULA_FLUSH_THRESHOLD && this.xssfCellList.size() == this.xssfCellFormulaList.size()) {
            for (int index = 0; index < xssfCellList.size(); ++index) {
                Cell xcell = (Cell) xssfCellList.get(index);
                String content = (String) xssfCellFormulaList.get(index);
                exporter.dealWithFormula(xcell, content);
            }
            this.xssfCellList.clear();
            this.xssfCellFormulaList.clear();
        }
    }

    /**
     * Queue size that must be exceeded before updateFormula4Hidden writes queued formulas; with
     * 80, the flush happens at the 81st queued cell.
     */
    private static final int CELL_FORMULA_FLUSH_THRESHOLD = 80;
    /**
     * Used to round date values down to whole seconds in setPOICellValue.
     */
    private static final int MILLISECOND_PER_SEC = 1000;
}
