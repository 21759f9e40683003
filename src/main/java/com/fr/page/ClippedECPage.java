/*
 * Represents one page cut out of a result element case. rowLineArray and columnLineArray each list
 * source row or column ranges that are joined, in array order, to form the page, and the
 * constructor flattens them into lists that map each page row and column to its source index. The
 * cell iterators walk those ranges and clip every source cell they meet to the current band,
 * producing PageExportCellElement copies placed in page grid coordinates; cut cells get
 * BrokenCellInfo, and their values are resolved through a per-iterator Calculator that knows page
 * numbers and in-page cell references. PageFloatIterator clips float elements the same way in
 * pixels, and painting, output, content sizing and writeXML all consume these iterators. Pixel
 * results depend on the inherited resolution field, which the int-taking list getters overwrite.
 */
package com.fr.page;

import com.fr.base.BaseFormula;
import com.fr.base.BaseUtils;
import com.fr.base.BaseXMLUtils;
import com.fr.base.DynamicNumberList;
import com.fr.base.DynamicPixList;
import com.fr.base.DynamicUnitList;
import com.fr.base.FRContext;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.Style;
import com.fr.base.background.ColorBackground;
import com.fr.cache.list.IntList;
import com.fr.data.DataUtils;
import com.fr.data.TableDataSource;
import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.general.PageCalObj;
import com.fr.js.NameJavaScript;
import com.fr.js.NameJavaScriptGroup;
import com.fr.page.stable.ReportPageAttr;
import com.fr.parser.ColumnRowRangeInPage;
import com.fr.report.ExtraReportClassManager;
import com.fr.report.ReportHelper;
import com.fr.report.cell.Cell;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.cellattr.BrokenCellInfo;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.cell.cellattr.CellPageAttr;
import com.fr.report.cell.cellattr.PageExportCellElement;
import com.fr.report.cell.cellattr.core.ResultSubReport;
import com.fr.report.cellcase.CellCase;
import com.fr.report.cellcase.DefaultCellCase;
import com.fr.report.core.A.e;
import com.fr.report.core.PaintUtils;
import com.fr.report.core.ReportUtils;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.elementcase.ElementGetter;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.report.fun.PageCalObjectProcessor;
import com.fr.report.report.Report;
import com.fr.report.report.ResultReport;
import com.fr.report.worksheet.AnalysisRWorkSheet;
import com.fr.script.Calculator;
import com.fr.stable.CoreGraphHelper;
import com.fr.stable.DeathCycleException;
import com.fr.stable.FCloneable;
import com.fr.stable.FT;
import com.fr.stable.ParameterProvider;
import com.fr.stable.Primitive;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.Atom;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.PT;
import com.fr.stable.unit.UNIT;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.FRFile;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.output.Outlet;
import com.fr.xml.ReportXMLUtils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * 报表分页, 被切页.
 */
public class ClippedECPage extends ClippedPage implements ElementGetter, Serializable, FCloneable {
	protected static final String XML_TAG = "ClippedPage";

	/**
	 * The report and element case this page is cut from: widths, cells and floats come from
	 * sourceElementCase, while sourceReport supplies filter marks, report settings and the
	 * calculator attributes.
	 */
	protected ResultReport sourceReport;
	protected ResultElementCase sourceElementCase;

	// 行列对应 一对一关系
	private FT[] columnLineArray;
	/**
	 * Each entry gives a half-open from..to range of source indices, read through its from and to
	 * fields; the ranges are concatenated in array order, so a page can join bands that are not
	 * adjacent in the source.
	 */
	private FT[] rowLineArray;

	/**
	 * Entry i is the source row or column shown as page row or column i. Example: rowLineArray
	 * ranges {0,2} and {10,13} give [0, 1, 10, 11, 12], so page row 2 is source row 10.
	 */
	private IntList rowHeightIndexList = null;
	private IntList columnWidthIndexList = null;

	/**
	 * Pixel lists for the whole source case, indexed by source index rather than page index; they
	 * can be replaced through the setters.
	 */
	private DynamicPixList columnWidthList;
	private DynamicPixList rowHeightList;
	
	/**
	 * Filled only by executeMinColumnWidth and indexed by source column; it stays null until
	 * output is called with a non-empty file path.
	 */
	private int[] minColWidths;
	
	/**
	 * When null, web page size falls back to the content size and every margin is UNIT.ZERO.
	 */
	private PaperSettingProvider paperSetting;
	
	/**
	 * Shared iterator with nothing in it, returned by EmptyClippedReportPage; hasNext is always
	 * false.
	 */
	private static Iterator emptyIterator = new Iterator() {

		public void remove() {
		}

		public Object next() {
			return null;
		}

		public boolean hasNext() {
			return false;
		}
	};

	/**
	 * 构造.
	 */
	public ClippedECPage() {
		// Zero offsets and indices; the subclasses built this way override the accessors, so the
		// index lists are never built for them.
		super(UNIT.ZERO, UNIT.ZERO, 0, 0);
	}
	
	/**
	 * 构造.
	 */
	public ClippedECPage(ResultReport sourceReport, 
						 ResultElementCase sourceElementCase,
						 int pages,
						 PaperSettingProvider paperSetting,
						 FT[] rowLineArray, FT[] columnLineArray,
						 int columnIndex,
						 int rowIndex) {
		// Same as the full constructor with both offsets set to UNIT.ZERO.
		this(sourceReport, sourceElementCase, pages, paperSetting, rowLineArray, columnLineArray, UNIT.ZERO, UNIT.ZERO, columnIndex, rowIndex);
	}
	
	/**
	 * Copies the full column widths and row heights of the source case as pixel lists, then
	 * flattens the line arrays into the page-to-source index lists, which every count, width and
	 * iterator method reads.
	 */
	public ClippedECPage(ResultReport sourceReport, ResultElementCase sourceElementCase, int pages, 
						 PaperSettingProvider paperSetting, 
						 FT[] rowLineArray, FT[] columnLineArray, UNIT xOffset, UNIT yOffset, int columnIndex, int rowIndex) {
		super(xOffset, yOffset, columnIndex, rowIndex);
		this.sourceReport = sourceReport;
		this.sourceElementCase = sourceElementCase;
		totalPageNumber = pages;
		this.rowLineArray = rowLineArray;
		this.columnLineArray = columnLineArray;
		this.paperSetting = paperSetting;
		columnWidthList = ReportHelper.getColumnWidthList(sourceElementCase).toDynamicPixList();
		rowHeightList = ReportHelper.getRowHeightList(sourceElementCase).toDynamicPixList();
		initRowHeightArray();
		initColumnWidthArray();
	}
	
	/**
	 * 获取实际的宽度
	 * 因为考虑到边框线 可能不准
	 * @return 实际宽度
	 */
	public UNIT getActualWidth(){
		UNIT actualWidth = UNIT.ZERO;
		// Sums page columns through the index mapping; a page with no columns gives UNIT.ZERO.
		for(int j = 0; j < this.getColumnCount(); j ++){
			actualWidth = actualWidth.add(this.getColumnWidth(j));
		}
		return actualWidth;
	}
	
	/**
	 * 获取实际的高度
	 * 因为考虑到边框线 可能不准
	 * @return 实际高度
	 */
	public UNIT getActualHeight(){
		// Same summation over page rows through the row index mapping.
		UNIT actualHeight = UNIT.ZERO;
		for(int j = 0;j < this.getRowCount(); j ++){
			actualHeight = actualHeight.add(this.getRowHeight(j));
		}
		return actualHeight;
	}
	
	/**
	 * 判断是否通过了过滤
	 * @param element 单元格
	 * @return 是否通过过滤
	 */
	public boolean isFiltered(CellElement element){
		//只有AnalysisRWorkSheet有filter
		if(!(sourceReport instanceof AnalysisRWorkSheet)){
			// Filter marks exist only on AnalysisRWorkSheet, so cells of any other report are
			// never filtered.
			return false;
		}
		AnalysisRWorkSheet ars = (AnalysisRWorkSheet)sourceReport;
		boolean rowFilter = false;
		boolean columnFilter = false;
		int row = element.getRow();
		int col = element.getColumn();
		//行过滤掉
		int[] rowfilterMark = ars.getRowFilterMarks();
		// A mark of 1 at the cell's row filters it; rows past the end of a shorter or null mark
		// array count as not filtered. Example: marks [0, 1] filter row 1 but not row 5.
		if(rowfilterMark != null && rowfilterMark.length > row){
			rowFilter = rowfilterMark[row] == 1;
		}
		//列过滤掉
		int[] colfilterMark = ars.getColumnFilterMarks();
		if(colfilterMark != null && colfilterMark.length > col){
			columnFilter = colfilterMark[col] == 1;
		}
		
		// Either a row mark or a column mark is enough to filter the cell.
		return rowFilter||columnFilter;
	}

	private void initColumnWidthArray() {
		// Built once; every source column of every range is appended in order, so the list length
		// is the page column count.
		if (columnWidthIndexList == null) {
			columnWidthIndexList = new IntList();
			for (int i = 0; i < columnLineArray.length; i++) {
				FT arrayElem = columnLineArray[i];
				for (int j = arrayElem.from; j < arrayElem.to; j++) {
					columnWidthIndexList.add(j);
				}
			}
		}
	}

	private void initRowHeightArray() {
		// Same flattening for rows; also called lazily from getRowHeightDynamicPixList if the list
		// is missing.
		if (rowHeightIndexList == null) {
			rowHeightIndexList = new IntList();
			for (int i = 0; i < rowLineArray.length; i++) {
				FT arrayElem = rowLineArray[i];
				for (int j = arrayElem.from; j < arrayElem.to; j++) {
					rowHeightIndexList.add(j);
				}
			}
		}
	}

	private Iterator cellIterator(Rectangle rect) {
		// rect holds column, row, column count and row count in grid units, not pixels.
		return sourceElementCase.intersect(rect.x, rect.y, rect.width, rect.height);
	}

	/**
	 * 给定一个 HTMLPainter 画出这一页来.
	 * 
	 * @param painterPro
	 *            页面画笔时间管理器.
	 * @param g2
	 *            画笔.
	 * @param resolution
	 *            分辨率, 每英寸象素点.
	 */
	public void paintPage(PagePainterProvider painterPro, Graphics2D g2, int resolution) {
		// Both lists are in page order at the current resolution; cells are prepared before
		// floats, with the page offsets converted to pixels.
		DynamicNumberList columnWidthArray = getColumnWidthDynamicPixList();
		DynamicNumberList rowHeightArray = getRowHeightDynamicPixList();
		int offsetX = getOffsetX().toPixI(resolution);
		int offsetY = getOffsetY().toPixI(resolution);
		painterPro.prepareCell(this, columnWidthArray, rowHeightArray, offsetX, offsetY);
		painterPro.prepareFloat(this, columnWidthArray, rowHeightArray, offsetX, offsetY);
	}

	public int[] getMinColWidths() {
		return minColWidths;
	}
	
	public <T> T output(Outlet<T> outlet, T ret, Repository repository, String filePath,
			NodeVisitor visitor) throws Exception {
		// Minimum column widths are computed only when output goes to a file path.
		if(StringUtils.isNotEmpty(filePath)){
			executeMinColumnWidth();
		}
		return outlet.clippedPageOutput(this, ret, filePath, visitor);
	}

	private void executeMinColumnWidth() {
		// Scans every cell of the whole source case, not just this page, and for each cell's
		// starting column keeps the largest per-column share of its preferred pixel width.
		if(this.sourceElementCase == null){
			return;
		}
		int size = sourceElementCase.getColumnCount();
		IntList minColWidthList = new IntList(size);
		for (int i = 0; i < size; i++) {
			minColWidthList.add(0);
		}
		DynamicUnitList rowHeightList = ReportHelper.getRowHeightList(sourceElementCase);
	    DynamicUnitList columnWidthList = ReportHelper.getColumnWidthList(sourceElementCase);
		Iterator iterator = sourceElementCase.cellIterator();
		// Shrink-to-fit mode comes from the report settings and decides per cell whether a
		// too-wide preferred width is kept.
		int shrinkToFitMode = ReportUtils.getReportSettings(sourceReport).getShrinkToFitMode();
		while (iterator.hasNext()) {
			CellElement cellElem = (CellElement) iterator.next();
			iteratorEachCell(cellElem, minColWidthList, rowHeightList, columnWidthList
					,shrinkToFitMode);
		}
		minColWidths = minColWidthList.toArray();
	}
	
	private void iteratorEachCell(CellElement cellElem, IntList minColWidthList, DynamicUnitList rowHeightList
									, DynamicUnitList columnWidthList ,int shrinkToFitMode){
	   int startCol = cellElem.getColumn();
	   // endCol is exclusive, so the range below covers all columns the cell spans.
	   int endCol = cellElem.getColumn() + cellElem.getColumnSpan();
	   int col = cellElem.getColumn();
	   int row = cellElem.getRow();
	   int colSpan = cellElem.getColumnSpan();
	   int rowSpan = cellElem.getRowSpan();
	   
	   //所有百分比宽度或高度为0的表格单元
	   long columnWidth = columnWidthList.getRangeValue(startCol, endCol).toFU();
	   // rowHeight sums the cell's spanned rows; a cell whose spanned columns total zero width is
	   // skipped entirely.
	   long rowHeight = rowHeightList.getRangeValue(row, row + rowSpan).toFU();
	   if(columnWidth == 0){
		   return;
	   }
	   
	   CellGUIAttr cellGUIAttr = cellElem.getCellGUIAttr();
	   if (cellGUIAttr == null) {
		   cellGUIAttr = new CellGUIAttr();
	   }
	   // Preferred width is measured at the cell's full row height; if it exceeds the column width
	   // and the cell's GUI attribute does not need to fit width under the shrink mode, it is
	   // capped at the column width.
	   long basicWidth = PaintUtils.getPreferredWidth(cellElem, PT.valueOfFU(rowHeight)).toFU();
		if (basicWidth > columnWidth) {
		      if(!cellGUIAttr.needFitWidth(shrinkToFitMode)) {
		        basicWidth = columnWidth;
		      }
		}
	    // Converted to pixels at the current resolution before being split across the span.
	    int cellWidth = FU.getInstance(basicWidth).toPixI(resolution);
		int prevColWidth = minColWidthList.get(col);
		// Example: 120 px over a colSpan of 3 gives 40, stored for the starting column only if
		// larger than the 30 already there; the other spanned columns are not updated.
		int minWidth = cellWidth / colSpan;
		if (minWidth < prevColWidth) {
			minWidth = prevColWidth;
		}
		minColWidthList.set(col, minWidth);
	}
	public ReportPageAttrProvider getReportPageAttr() {
		return sourceElementCase.getReportPageAttr();
	}

	public FU getColumnWidth(int i) {
		// Maps page column i to its source column before looking up the width.
		return sourceElementCase.getColumnWidth(columnWidthIndexList.get(i));
	}

	public FU getRowHeight(int i) {
		// Maps page row i to its source row before looking up the height.
		return sourceElementCase.getRowHeight(rowHeightIndexList.get(i));
	}

	public DynamicNumberList getColumnWidthDynamicPixList(int resolution) {
		// Overwrites the page resolution, which also changes later pixel conversions, including
		// iterators created afterwards.
		this.resolution = resolution;
		return getColumnWidthDynamicPixList();
	}

	public DynamicNumberList getColumnWidthDynamicPixList() {
		// Entry i is the pixel width of source column columnWidthIndexList.get(i) at the current
		// resolution.
		int columnCount = columnWidthIndexList.size();
		DynamicNumberList list = new DynamicNumberList(0, columnCount);
		for (int i = 0; i < columnCount; i++) {
			list.set(i, columnWidthList.get(columnWidthIndexList.get(i), resolution));
		}
		return list;
	}

	public void setColumnWidthDynamicPixList(DynamicPixList widthArray) {
		// Replaces the per-source-column pixel list used by the list getters and by cell and float
		// clipping.
		this.columnWidthList = widthArray;
	}

	public DynamicNumberList getRowHeightDynamicPixList(int resolution) {
		// Overwrites the page resolution in the same way as the column overload.
		this.resolution = resolution;
		return getRowHeightDynamicPixList();
	}

	public DynamicNumberList getRowHeightDynamicPixList() {
		// Rebuilds the index list if missing; when rowHeightList is null every entry stays at the
		// list's initial value.
		if (rowHeightIndexList == null) {
			initRowHeightArray();
		}
		int rowCount = rowHeightIndexList.size();
		DynamicNumberList list = new DynamicNumberList(0, rowCount);
		for (int i = 0; i < rowCount; i++) {
			if (rowHeightList != null) {
				list.set(i, rowHeightList.get(rowHeightIndexList.get(i), resolution));
			}
		}
		return list;
	}

	public void setRowHeightDynamicPixList(DynamicPixList heightArray) {
		// Replaces the per-source-row pixel list used by the list getters and by clipping.
		this.rowHeightList = heightArray;
	}

	public Iterator cellIterator() {
		// Each call builds a fresh iterator with its own calculator and formula caches.
		return new PageCellIterator();
	}

	public int getColumnCount() {
		return columnWidthIndexList.size();
	}

	public Iterator getRow(int rowIndex) {
		// Iterates only the cells that intersect one page row, given as a page row index.
		return new PageRowIterator(rowIndex);
	}

	public int getRowCount() {
		return rowHeightIndexList.size();
	}

	public Iterator floatIterator() {
		return new PageFloatIterator();
	}

	/**
	 * @return 取得网页内容宽度
	 */
	public int getWebPageWidth() {
		// Paper width converted at the current resolution when a paper setting exists, otherwise
		// the content width.
		if (paperSetting != null) {
			return ReportUtils.getPaperWidth(paperSetting).toPixI(resolution);
		} else {
			return getContentWidth();
		}
	}

	/**
	 * @return 取得网页内容宽度
	 */
	public int getContentWidth() {
		// Column widths in page order at a fixed 96 dpi, at least 1, widened to reach the right
		// edge of any float plus one pixel. Example: columns total 300 px and a float at 280 px
		// with width 50 gives 331.
		int maxX = ReportHelper.createColumnWidthList(this).getRangeValueFromZero(getColumnCount()).toPixI(96);
		maxX = Math.max(maxX, 1);
		Iterator it = floatIterator();
		while (it.hasNext()) {
			FloatElement fe = (FloatElement) it.next();
			int x = (int) (fe.getLeftDistance_inClippedPage().toPixF(96) + (fe.getWidth().toPixF(96) + 1));
			maxX = Math.max(maxX, x);
		}
		return maxX;
	}

	/**
	 * @return 取得网页内容高度
	 */
	public int getWebPageHeight() {
		// Paper height at the current resolution when a paper setting exists, otherwise the
		// content height.
		if (paperSetting != null) {
			return ReportUtils.getPaperHeight(paperSetting).toPixI(resolution);
		} else {
			return getContentHeight();
		}
	}

	/**
	 * @return 取得网页内容高度
	 */
	public int getContentHeight() {
		// Same as the content width, using row heights and each float's top distance plus its
		// height plus one pixel.
		int maxY = ReportHelper.createRowHeightList(this).getRangeValueFromZero(getRowCount()).toPixI(96);
		maxY = Math.max(maxY, 1);

		Iterator it = floatIterator();
		while (it.hasNext()) {
			FloatElement fe = ((FloatElement) it.next());
			int y = (int) (fe.getTopDistance_inClippedPage().toPixF(96) + (fe.getHeight().toPixF(96) + 1));
			maxY = Math.max(maxY, y);
		}
		return maxY;
	}

	/**
	 * Margins read the paper setting's margin and fall back to UNIT.ZERO without one; the next
	 * three getters follow the same rule.
	 */
	public UNIT getMarginTop() {
		if (paperSetting != null) {
			return paperSetting.getMargin().getTop();
		} else {
			return UNIT.ZERO;
		}
	}

	public UNIT getMarginLeft() {
		if (paperSetting != null) {
			return paperSetting.getMargin().getLeft();
		} else {
			return UNIT.ZERO;
		}
	}

	public UNIT getMarginBottom() {
		if (paperSetting != null) {
			return paperSetting.getMargin().getBottom();
		} else {
			return UNIT.ZERO;
		}
	}

	public UNIT getMarginRight() {
		if (paperSetting != null) {
			return paperSetting.getMargin().getRight();
		} else {
			return UNIT.ZERO;
		}
	}

	/**
	 * Protected factory, so subclasses can supply their own export element for each clipped cell.
	 */
	protected PageExportCellElement createPageExportCellElement(CellElement originCellElement, int columnIndex, int rowIndex, int colSpan, int rowSpan) {
		return new PageExportCellElement(originCellElement, columnIndex, rowIndex, colSpan, rowSpan);
	}

	/**
	 * Write XML
	 * 
	 * @param writer
	 *            XML Writer
	 */
	public void writeXML(XMLPrintWriter writer) {
		// Tags are written in this order: CellElementList, FloatElementList, WIDTH, HEIGHT,
		// PixWidth, PixHeight, the same names XMLClippedReportPage.readXML dispatches on; the cast
		// holds because the cell iterator yields PageExportCellElement values.
		writer.startTAG("CellElementList");
		Iterator it = cellIterator();
		while (it.hasNext()) {
			Object cellElem = it.next();
			if (cellElem instanceof CellElement) {
				ReportXMLUtils.writeReportPageCellElement(writer, (PageExportCellElement) cellElem);
			}
		}
		writer.end();

		writer.startTAG("FloatElementList");
		Iterator floatIt = floatIterator();
		while (floatIt.hasNext()) {
			Object floatElem = floatIt.next();
			if (floatElem instanceof FloatElement) {
				ReportXMLUtils.writeFloatElement(writer, (FloatElement) floatElem);
			}
		}
		writer.end();

		// WIDTH and HEIGHT hold comma-joined long values of each page column width and row height,
		// in page order.
		long[] widthValues = new long[getColumnCount()];
		for (int i = 0; i < widthValues.length; i++) {
			widthValues[i] = getColumnWidth(i).toFU();
		}
		writer.startTAG("WIDTH").textNode(BaseUtils.toLongArrayString(widthValues, ',')).end();

		long[] heightValues = new long[getRowCount()];
		for (int i = 0; i < heightValues.length; i++) {
			heightValues[i] = getRowHeight(i).toFU();
		}
		writer.startTAG("HEIGHT").textNode(BaseUtils.toLongArrayString(heightValues, ',')).end();
		
		writer.startTAG("PixWidth");
		// Calling the int overloads with 96 also leaves the page resolution at 96 after writing.
		BaseXMLUtils.writeDynamicNumberList(writer, this.getColumnWidthDynamicPixList(96));
		writer.end();
		
		writer.startTAG("PixHeight");
		BaseXMLUtils.writeDynamicNumberList(writer, this.getRowHeightDynamicPixList(96));
		writer.end();
	}

	/**
	 * Result of dealMergeRec: count is the number of column ranges plus row ranges a cell
	 * overlaps, and tmpWidth and tmpHeight are the summed overlaps in grid units.
	 */
	private static class IntersectObejct {
    protected int count = 0;
		protected int tmpWidth = 0;
		protected int tmpHeight = 0;
		public IntersectObejct() {
		}

		public int getCount() {
			return count;
		}

		public void setCount(int count) {
			this.count = count;
		}

		public int getTmpWidth() {
			return tmpWidth;
		}

		public void setTmpWidth(int tmpWidth) {
			this.tmpWidth = tmpWidth;
		}

		public int getTmpHeight() {
			return tmpHeight;
		}

		public void setTmpHeight(int tmpHeight) {
			this.tmpHeight = tmpHeight;
		}
		
	}
	
	/**
	 * A page with no rows, columns, cells or floats, using default page attributes and the shared
	 * empty iterator.
	 */
	public static class  EmptyClippedReportPage extends ClippedECPage{
		public ReportPageAttrProvider getReportPageAttr() {
			return new ReportPageAttr();
		}
		public DynamicNumberList getColumnWidthDynamicPixList() {
			return new DynamicNumberList(0, 0);
		}
		public DynamicNumberList getRowHeightDynamicPixList() {
			return new DynamicNumberList(0, 0);
		}
		public Iterator cellIterator() {
			return emptyIterator;
		}
		public int getColumnCount() {
			return 0;
		}
		public FU getColumnWidth(int i) {
			return UNIT.ZERO;
		}
		public Iterator getRow(int rowIndex) {
			return emptyIterator;
		}
		public int getRowCount() {
			return 0;
		}
		public FU getRowHeight(int i) {
			return UNIT.ZERO;
		}
		public Iterator floatIterator() {
			return emptyIterator;
		}
	}

	/**
	 * A page rebuilt from writeXML output: cells live in a DefaultCellCase, floats in a list, and
	 * sizes come from the parsed arrays instead of a source case.
	 */
	public static class XMLClippedReportPage extends ClippedECPage implements XMLReadable {
		private CellCase cellCase = new DefaultCellCase();
		private List floatElementList = new ArrayList();

		private long[] columnWidthArray;
		private long[] rowHeightArray;
		
		private DynamicNumberList colPixList;
		private DynamicNumberList rowPixList;

		public Iterator cellIterator() {
			return cellCase.cellIterator();
		}

		public int getColumnCount() {
			return cellCase.getColumnCount();
		}

		public FU getColumnWidth(int i) {
			// columnWidthArray is set only when a WIDTH tag was read; index i is a page column.
			return FU.getInstance(columnWidthArray[i]);
		}

		public Iterator getRow(int rowIndex) {
			return cellCase.getRow(rowIndex);
		}

		public DynamicNumberList getColumnWidthDynamicPixList() {
			return colPixList;
		}

		public DynamicNumberList getRowHeightDynamicPixList() {
			return rowPixList;
		}

		public int getRowCount() {
			return cellCase.getRowCount();
		}

		public FU getRowHeight(int i) {
			// rowHeightArray is set only when a HEIGHT tag was read.
			return FU.getInstance(rowHeightArray[i]);
		}

		public Iterator floatIterator() {
			return floatElementList.iterator();
		}

		/**
		 * Each child tag is matched by name and unknown tags are skipped; ClippedAttr restores the
		 * page offsets.
		 */
		public void readXML(final XMLableReader reader) {
			XMLReadable r = new XMLReadable() {

				public void readXML(XMLableReader subReader) {
					if (subReader.isChildNode()) {
						String tag = subReader.getTagName();
						if ("CellElementList".equals(tag)) {
							subReader.readXMLObject(new XMLReadable() {
								public void readXML(XMLableReader gc) {
									if (gc.isChildNode()) {
										// Every child of CellElementList becomes a
										// PageExportCellElement read from XML and added to
										// cellCase.
										PageExportCellElement cellElement = new PageExportCellElement();
										gc.readXMLObject(cellElement);
										cellCase.add(cellElement, true);
									}
								}

							});
							
						} else if ("FloatElementList".equals(tag)) {
							ReportXMLUtils.readFloatElementList(subReader, floatElementList, ClippedECPage.XMLClippedReportPage.this);
						} else if ("WIDTH".equals(tag)) {
							columnWidthArray = BaseUtils.toLongArrayFromStr(subReader.getElementValue(), ',');
						} else if ("HEIGHT".equals(tag)) {
							rowHeightArray = BaseUtils.toLongArrayFromStr(subReader.getElementValue(), ',');
						} else if ("PixWidth".equals(tag)) {
							colPixList = BaseXMLUtils.readDynamicNumberList(subReader);
						} else if ("PixHeight".equals(tag)) {
							rowPixList = BaseXMLUtils.readDynamicNumberList(subReader);
						} else if ("ClippedAttr".equals(tag)) {
							// A missing x or y attribute defaults to 0.
							offsetX = FU.getInstance(subReader.getAttrAsLong("x", 0));
							offsetY = FU.getInstance(subReader.getAttrAsLong("y", 0));
						}
					}
				}
			};
			reader.readXMLObject(r);
		}
	}

	/**
	 * Base cell iterator with one element of lookahead: next holds the element to return and the
	 * subclass's findNext moves it forward. Its calculator gets the workbook execute parameters
	 * when a result workbook exists, then the page namespace, then the report, element case and
	 * table data source as attributes.
	 */
	private abstract class RPCellIterator implements Iterator {
		/**
		 * executingCrSet holds cells whose page formula is being evaluated, for cycle detection;
		 * executedStatementMap caches results by formula content.
		 */
		private Set executingCrSet = null;
		private Map executedStatementMap = null;

		private Calculator calculator;
		private Iterator currentIt;

		/**
		 * Index into columnLineArray where the next scan resumes.
		 */
		protected int currentCi = 0;

		protected Cell next = null;

		/**
		 * Page grid position of the top-left of the current column and row band; x grows by each
		 * finished column range's width.
		 */
		protected Point offsetColumnRow;

		/**
		 * Source cells already emitted as one merged page cell; further hits on them are dropped
		 * so each appears once.
		 */
		private List mergedCellList;

		public RPCellIterator() {
			this.calculator = Calculator.createCalculator();
			if (sourceReport.getResultWorkBook() != null) {
			    this.calculator.pushNameSpace(ParameterMapNameSpace.create(sourceReport.getResultWorkBook().getExecuteParameters()));
			} 
			this.calculator.pushNameSpace(new PageCalNameSpace());
			this.calculator.setAttribute(Report.KEY, sourceReport);
			this.calculator.setAttribute(ElementCase.KEY, sourceElementCase);
			this.calculator.setAttribute(TableDataSource.KEY, sourceReport.getTableDataSource());
			mergedCellList = new ArrayList();
		}

		public boolean hasNext() {
			return next != null;
		}

		public void remove() {
			throw new java.lang.UnsupportedOperationException();
		}

		public Object next() {
			// Returns the stored lookahead and advances before returning, so hasNext reflects the
			// element after it.
			if (hasNext()) {
				Cell temp = next;
				findNext();
				return temp;
			} else {
				throw new NoSuchElementException("At last element");
			}
		}

		protected abstract void findNext();

		/**
		 * Scans column ranges from currentCi for cells in a one-row strip at currentRowOffset
		 * inside the row band and returns true with next set on the first hit. currentIt is kept
		 * between calls, so the following call resumes in the same strip.
		 */
		protected boolean iterateColumnsByRow(FT rowLineElem, int currentRowOffset) {
			boolean flag = false;
			for (int i = this.currentCi; i < columnLineArray.length; i++) {
				this.currentCi = i;
				FT columnLineElem = columnLineArray[i];
				// pageRect covers the whole band in grid units and is used to clip cells, while
				// lineRect below is a single row used only to find them.
				Rectangle pageRect = new Rectangle(columnLineElem.from, rowLineElem.from, columnLineElem.to - columnLineElem.from, rowLineElem.to - rowLineElem.from);
				if (currentIt == null) {
					Rectangle lineRect = new Rectangle(columnLineElem.from, rowLineElem.from + currentRowOffset, columnLineElem.to - columnLineElem.from, 1);
					currentIt = cellIterator(lineRect);
				}
				while (currentIt.hasNext()) {
					CellElement cellAsRowCi = (CellElement) currentIt.next();

					// A cell spanning rows meets every strip it crosses; it is emitted only at the
					// first strip it starts in. Example: band rows 10 to 14 and a cell at row 8
					// with row span 4 is kept at offset 0 but skipped at offset 1, since 8 < 11.
					if (currentRowOffset > 0 && cellAsRowCi.getRow() < rowLineElem.from + currentRowOffset) {
						continue;
					}

					PageExportCellElement cellInClippedPage = intersectCell(cellAsRowCi, pageRect, offsetColumnRow, columnWidthList, rowHeightList);

					if (cellInClippedPage != null) {
						next = cellInClippedPage;
						return true;
					}
				}
				// Range exhausted: the lookup is reset and the page column offset moves past this
				// range.
				currentIt = null;
				offsetColumnRow.x += columnLineElem.to - columnLineElem.from;
			}
			// flag is never set here, so reaching this line returns false.
			return flag;
		}
		
		/**
		 * Sums how far a cell's grid rectangle overlaps each column range and each row range,
		 * counting the ranges touched. Example: ranges {0,3} and {5,8} with a cell over columns 2
		 * to 6 give overlaps 1 and 2, so tmpWidth 3. Returns null if any touched range is outside
		 * this iterator's area.
		 */
		private IntersectObejct dealMergeRec(Rectangle cellRect){
			int minCol = cellRect.x;
			int maxCol = cellRect.x + cellRect.width;
			int minRow = cellRect.y;
			int maxRow = cellRect.y +cellRect.height;
			int tmpWidth = 0;
			int tmpHeight = 0;
			int count = 0;
			IntersectObejct intersectObejct = null;
			for (int i = 0; i < columnLineArray.length; i++) {
				FT columnLineElem = columnLineArray[i];
				if(minCol < columnLineElem.to && columnLineElem.from < maxCol){
					if(!isCellBelongToThisColumnArea(i)){
						return intersectObejct;
					}
					tmpWidth += (Math.min(columnLineElem.to, maxCol) - Math.max(minCol, columnLineElem.from));
					count ++;
				}
			}
			
			for (int i = 0; i < rowLineArray.length; i++) {
				FT rowLineElem = rowLineArray[i];
				if(minRow < rowLineElem.to && rowLineElem.from < maxRow ){
					if(!isCellBelongToThisRowArea(i)){
						return intersectObejct;
					}
					tmpHeight += (Math.min(rowLineElem.to, maxRow) - Math.max(minRow, rowLineElem.from));
					count ++;
				}
			}
			
			intersectObejct = new IntersectObejct();
			intersectObejct.setCount(count);
			intersectObejct.setTmpHeight(tmpHeight);
			intersectObejct.setTmpWidth(tmpWidth);
			
			return intersectObejct;
		}
		
		/**
		 * When count exceeds 1 the cell is recorded as merged and emitted spanning the summed
		 * overlaps at its clipped position; a zero sum falls back to the clipped span.
		 */
		private PageExportCellElement getValueFromMergeResult(PageExportCellElement value, IntersectObejct intersectObejct,
				CellElement cellFromSource, Rectangle cellAsRowColumn, Rectangle pageRect){
			int count = intersectObejct.getCount();
			int tmpWidth = intersectObejct.getTmpWidth();
			int tmpHeight = intersectObejct.getTmpHeight();
			if(count > 1){
				mergedCellList.add(cellFromSource);
				tmpWidth = tmpWidth == 0 ? cellAsRowColumn.width : tmpWidth;
				tmpHeight = tmpHeight == 0 ? cellAsRowColumn.height : tmpHeight;
				value = createPageExportCellElement(cellFromSource, offsetColumnRow.x + cellAsRowColumn.x - pageRect.x, offsetColumnRow.y
						+ cellAsRowColumn.y - pageRect.y, tmpWidth,tmpHeight);
				
			} 
			return value;
		}
		
		/**
		 * Clips a source cell to pageRect and places it at offsetColumnRow plus its offset inside
		 * the band. When the cell is cut, pixel rectangles describing the cut are built unless the
		 * cell repeats and does not hold a ResultSubReport, and the merge check below may widen or
		 * drop it.
		 */
		protected PageExportCellElement intersectCell(CellElement cellFromSource, Rectangle pageRect, Point offsetColumnRow, DynamicPixList colWidthList,
				DynamicPixList rowHeightList) {
			Rectangle originalCellInLayout = new Rectangle(cellFromSource.getColumn(), cellFromSource.getRow(), cellFromSource.getColumnSpan(), cellFromSource
					.getRowSpan());

			Rectangle cellAsRowColumn = originalCellInLayout.intersection(pageRect);

			PageExportCellElement value = null;
			CellPageAttr cpa = cellFromSource.getCellPageAttr();
			if (cpa == null) {
				cpa = CellPageAttr.DEFAULT_CELLPAGEATTR;
			}
			Rectangle oPageRect = null;
			Rectangle originalPageRect = null;

			boolean needRepeated = cpa.isRepeat() && !(cellFromSource.getValue() instanceof ResultSubReport);

			if (!isTheSameRect(cellAsRowColumn, originalCellInLayout)) {
			    if(!needRepeated){
				int temResolution = ClippedECPage.this.resolution;
				// oPageRect takes x and y from the pixel range between the clipped start and the
				// original start, and width and height from the full original cell;
				// originalPageRect negates that x and y and takes the clipped cell's pixel size.
				oPageRect = new Rectangle(colWidthList.getRangeValue(cellAsRowColumn.x, originalCellInLayout.x, temResolution), 
						rowHeightList.getRangeValue(cellAsRowColumn.y, originalCellInLayout.y, temResolution), 
						colWidthList.getRangeValue(originalCellInLayout.x, originalCellInLayout.x + originalCellInLayout.width, temResolution), 
						rowHeightList.getRangeValue(originalCellInLayout.y, originalCellInLayout.y + originalCellInLayout.height, temResolution));
				originalPageRect = new Rectangle(-oPageRect.x, -oPageRect.y, 
						colWidthList.getRangeValue(cellAsRowColumn.x, cellAsRowColumn.x + cellAsRowColumn.width, temResolution), 
						rowHeightList.getRangeValue(cellAsRowColumn.y, cellAsRowColumn.y + cellAsRowColumn.height, temResolution));
			    }
		
			  // Returning null makes iterateColumnsByRow keep scanning instead of emitting the
			  // same merged cell again.
			  if(mergedCellList.contains(cellFromSource)){
			  	return value;
			  }
			  
				//判断该单元格是跨多页还是多个单格合并成1个单格
				IntersectObejct intersectObejct = dealMergeRec(originalCellInLayout);
				//只判断左上角的单格的情况
				if(intersectObejct == null){
					return value;
				}
			  value = getValueFromMergeResult(value, intersectObejct, cellFromSource, cellAsRowColumn, pageRect);
			}
		
			if (value == null) {
				// Default placement: the clipped span at its position relative to the band.
				value = createPageExportCellElement(cellFromSource, offsetColumnRow.x + cellAsRowColumn.x - pageRect.x, offsetColumnRow.y + cellAsRowColumn.y - pageRect.y,
						cellAsRowColumn.width, cellAsRowColumn.height);
			}

			// Broken-cell info is attached only when the pixel rectangles were computed, that is
			// for cut cells that do not repeat.
			if (oPageRect != null) {
				value.setBrokenCellInfo(new BrokenCellInfo(oPageRect, originalPageRect, cellFromSource.getValue()));
			}

			checkCellElementValue(value, cellFromSource, cellAsRowColumn, originalCellInLayout, oPageRect, originalPageRect);
			return value;
		}

		/**
		 * True only when the clip equals the original rectangle, meaning the cell lies wholly
		 * inside pageRect.
		 */
		private boolean isTheSameRect(Rectangle cellAsRowColumn, Rectangle originalCellInLayout) {
			boolean ret = true;
			ret = ret & cellAsRowColumn.getX() == originalCellInLayout.getX();
			ret = ret & cellAsRowColumn.getY() == originalCellInLayout.getY();
			ret = ret & cellAsRowColumn.getWidth() == originalCellInLayout.getWidth();
			ret = ret & cellAsRowColumn.getHeight() == originalCellInLayout.getHeight();
			return ret;
		}

		/**
		 * 根据行决定是否需要进入下一页...
		 */
		protected abstract boolean isCellBelongToThisRowArea(int currentRowIndex);

		/**
		 * 根据列决定是否需要进入下一页
		 */
		protected abstract boolean isCellBelongToThisColumnArea(int currentColumnIndex);

		/**
		 * Files typed "image" are decoded into an image; other files are returned as they are, and
		 * a read failure is logged and keeps the file object.
		 */
		private Object resolveFRFile(FRFile Obj, CellElement ce) {
			Object value = Obj;
			if (ComparatorUtils.equals("image", Obj.getType())) {
				ByteArrayInputStream bais = new ByteArrayInputStream(Obj.getBytes());
				try {
					value = ImageIO.read(bais);
				} catch (IOException e) {
					FRContext.getLogger().error(e.getMessage(), e);
				}
			}
			return value;
		}

		/**
		 * Resolution order: show value, formula result, page-level calculation, display conversion
		 * from the GUI attributes, clipping of cut strings, then hyperlink parameters and the
		 * optional highlight processor.
		 */
		private void checkCellElementValue(CellElement value, CellElement originCE, Rectangle cellAsRowColumn, Rectangle originCellRect, Rectangle oc, Rectangle o) {
			Object obj = value.getValue();
			// Compared by reference, so any different show value object replaces the copied value.
			if (originCE.getShowValue() != obj) {
				obj = originCE.getShowValue();
			}
			if (obj instanceof BaseFormula) {
				obj = ((BaseFormula) obj).getResult();
			}

			// 先把计算资源解析掉...
			if (obj instanceof PageCalObj) {
				obj = resolvePageCalObj(originCE, (PageCalObj) obj);
			}

			CellGUIAttr cellGUI = originCE.getCellGUIAttr();
			boolean showAsImage = false;
			boolean showAsDownload = false;
			String fileName = null;
			if (cellGUI == null) {
				cellGUI = new CellGUIAttr();
			}

			showAsImage = cellGUI.isShowAsImage();
			showAsDownload = cellGUI.isShowAsDownload();
			fileName = cellGUI.getFileName();

			// Image, download and file-name settings from the GUI attribute decide how non-plain
			// values are converted.
			obj = DataUtils.resolveOtherValue(obj, showAsImage, showAsDownload, fileName, false);
			
			// 被切开的字符串按块裁剪或画成图片
			Object res = resolveStringValue(oc, o, obj, value, originCE);
			value.setValue(res);

			NameJavaScriptGroup nhtg = originCE.getNameHyperlinkGroup();
			if (nhtg != null) {
				dealWithNameJSGroup(nhtg);
			}

			// The processor is looked up by name; when none is registered no page highlight is
			// applied.
			PageCalObjectProcessor processor = (PageCalObjectProcessor) ExtraReportClassManager.getInstance().getSingle("PageCalObjectProcessor");
			if (processor != null) {
				processor.resolvePageCalHighlight(this.calculator, value);
			}
		}

		/**
		 * Only strings in cut cells are changed. If oc.width equals o.width the text is clipped as
		 * a block; otherwise it is drawn onto an ARGB image of the visible size and that image
		 * replaces the string.
		 */
		private Object resolveStringValue(Rectangle oc, Rectangle o, Object obj, CellElement value, CellElement originCE){
			Object res = obj;
			if(oc != null && res instanceof String){
				if(oc.width == o.width){
					res = PaintUtils.clipBlockValue(res, value.getStyle(), oc, o, resolution);
				}	else{
					boolean showAsHtml = originCE.getCellGUIAttr() == null ? false : originCE.getCellGUIAttr().isShowAsHTML();
				
					// 用style先把内容画到图片上.
					obj = res;
					// The image uses the visible size of the clipped cell, not the full cell.
					BufferedImage bi = CoreGraphHelper.createBufferedImage(o.width, o.height, BufferedImage.TYPE_INT_ARGB);
					Graphics2D g2d = bi.createGraphics();

					g2d.setPaint(Color.white);
					Background bg = originCE.getStyle().getBackground();
					if (bg == null) {
						bg = ColorBackground.getInstance(Color.white);
					}
					// The cell background is painted first, with white when the style has none, so
					// the image is never left transparent.
					bg.paint(g2d, new Rectangle2D.Double(0, 0, o.width, o.height));

					if (showAsHtml) {
						// HTML content goes through the HTML painter and everything else through
						// the style painter, both given the full and visible rectangles.
						PaintUtils.paintHTMLContent(g2d, (String) obj, resolution, originCE.getStyle(), oc, o);
					} else {
						Style.paintContent(g2d, obj, resolution, originCE.getStyle(), oc, o);
					}
					
					bi.flush();
					g2d.dispose();
					res = bi;			
				}
			}
			return res;
		}
		
		/**
		 * Replaces each hyperlink parameter whose formula result is PageCalObj.MARK with the
		 * formula evaluated by this page's calculator; an evaluation error is logged and the
		 * parameter keeps its value.
		 */
		private void dealWithNameJSGroup(NameJavaScriptGroup nhtg) {
			for (int i = 0; i < nhtg.size(); i++) {
				NameJavaScript njs = nhtg.getNameHyperlink(i);
				if (njs != null && njs.getJavaScript() != null) {
					ParameterProvider[] pps = njs.getJavaScript().getParameters();
					for (int j = 0; j < pps.length; j++) {
						if (pps[j].getValue() instanceof BaseFormula && ((BaseFormula) pps[j].getValue()).getResult() == PageCalObj.MARK) {
							PageCalObj pcob = new PageCalObj(((BaseFormula) pps[j].getValue()).getContent());
							try {
								pps[j].setValue(pcob.resolve(calculator));
							} catch (UtilEvalError e) {
								FRContext.getLogger().error(e.getMessage());
							}
						}
					}
				}
			}
		}

		/**
		 * Blank content gives null. Evaluation locks on the page, caches results by formula
		 * content, and throws DeathCycleException if the same cell is reached again while its
		 * formula is still being evaluated; an evaluation error is logged and null is cached.
		 */
		private Object resolvePageCalObj(CellElement originCE, PageCalObj obj) {
			if (obj == null || StringUtils.isBlank(obj.getContent())) {
				return null;
			}
			synchronized (ClippedECPage.this) {
				String key = obj.getContent();
				if (executedStatementMap == null) {
					executedStatementMap = new HashMap(4);
				}
				if (executedStatementMap.containsKey(key)) {
					return executedStatementMap.get(key);
				}
				if (executingCrSet == null) {
					executingCrSet = new HashSet(8);
				}
				if (executingCrSet.contains(originCE)) {
					String errorMessage = "Death cycle exists: " + executingCrSet;
					throw new DeathCycleException(errorMessage);
				} else {
					executingCrSet.add(originCE);
				}

				Object retValue = null;
				try {
					retValue = obj.resolve(calculator);
				} catch (UtilEvalError evalError) {
					StringBuffer errorMessage = new StringBuffer();
					errorMessage.append("error happens at calculating formula");
					errorMessage.append("\n");
					errorMessage.append("cell is ").append(originCE);
					errorMessage.append("\n");
					errorMessage.append("formula expression is ").append(obj.getContent());
					errorMessage.append("\n");
					errorMessage.append("error message is ").append(evalError.getMessage());
					FRContext.getLogger().error(errorMessage.toString());
				}
				// The cell leaves the executing set before caching, so later cells may reference
				// it without tripping the cycle check.
				executingCrSet.remove(originCE);
				executedStatementMap.put(key, retValue);
				return retValue;
			}
		}

		/**
		 * Answers page variables for the calculator: page number and total page number, in-page
		 * ranges, and plain ranges over the whole case; returning null hands the key to later
		 * namespaces.
		 */
		private class PageCalNameSpace extends AbstractNameSpace {
			PageCalNameSpace() {
			}

			public Object getVariable(Object key, CalculatorProvider calculator) {
				if (key instanceof ColumnRowRangeInPage) {
					// 取得到所有当前页面中的范围属于它的
					ColumnRowRangeInPage crrip = (ColumnRowRangeInPage) key;
					Atom atom = crrip.getAtom();
					if ((Object) atom instanceof ColumnRowRange) {
						ColumnRowRange cr = (ColumnRowRange) (Object) atom;
						// An Integer.MAX_VALUE first entry yields Primitive.NULL; otherwise
						// entries 0 to 3 are passed as start column, start row, column span and
						// row span.
						int[] intArray = e.A(cr);
						if (intArray[0] == Integer.MAX_VALUE) {
							return Primitive.NULL;
						}
						return resolveColumnRowInPageIntersect(calculator, intArray[0], intArray[1], intArray[2], intArray[3]);
					}
				} else if (ComparatorUtils.equals("$$totalPage_number", key)) {
					// Both page counters are shifted by the first page number. Example: first page
					// number 5 and current page 2 give 6.
					return getTotalPageNumber() + getFirstPageNumber() - 1;
				} else if (ComparatorUtils.equals("$$page_number", key)) {
					return getCurrentPageNumber() + getFirstPageNumber() - 1;
				} else if (key instanceof ColumnRowRange) {
					ColumnRowRange cr = (ColumnRowRange) key;
					int[] intArray = e.A(cr);
					if (intArray[0] == Integer.MAX_VALUE) {
						return Primitive.NULL;
					}
					return resolveColumnRowIntersect(calculator, intArray[0], intArray[1], intArray[2], intArray[3]);
				}
				// 不命中, return null给后续命名空间解析...
				return null;
			}

			/**
			 * Referenced cells holding page formulas are evaluated here too, under the same cache
			 * and cycle check.
			 */
			private Object dealWithCellElemenetValue(CellElement ce) {
				Object obj = ce.getValue();
				if (obj instanceof BaseFormula) {
					obj = ((BaseFormula) obj).getResult();
				}
				if (obj instanceof PageCalObj) {
					obj = resolvePageCalObj(ce, (PageCalObj) obj);
				}
				return obj;
			}

			// 这里接下来考虑从column的最上一行一直到第一行, 然后是最左下下一行到最右下/一行....
			private Object resolveColumnRowInPageIntersect(CalculatorProvider calculator, int startColumn, int startRow, int columnSpan, int rowSpan) {
				int[] rowMappingArray = sourceElementCase.getRowMappingArray();
				int[] columnMappingArray = sourceElementCase.getColumnMappingArray();
				if (rowMappingArray == null || columnMappingArray == null) {
					return Primitive.NULL;
				}

				List list = new ArrayList();

				IntList yList = new IntList(getRowCount());
				IntList xList = new IntList(getColumnCount());

				for (int rowIndex = startRow; rowIndex < startRow + rowSpan; rowIndex++) {
					for (int rowLineIndex = 0; rowLineIndex < rowLineArray.length; rowLineIndex++) {
						FT rowLineElem = rowLineArray[rowLineIndex];
						for (int rowPageIndex = rowLineElem.from; rowPageIndex < rowLineElem.to; rowPageIndex++) {
							if (rowMappingArray[rowPageIndex] == rowIndex) {
								yList.add(rowPageIndex);
							}
						}
					}
				}

				for (int columnIndex = startColumn; columnIndex < startColumn + columnSpan; columnIndex++) {
					for (int columnLineIndex = 0; columnLineIndex < columnLineArray.length; columnLineIndex++) {
						FT columnLineElem = columnLineArray[columnLineIndex];
						for (int columnPageIndex = columnLineElem.from; columnPageIndex < columnLineElem.to; columnPageIndex++) {
							if (columnMappingArray[columnPageIndex] == columnIndex) {
								xList.add(columnPageIndex);
							}
						}
					}
				}
				// 横向搞完了...
				addCellToList(list, yList, xList);

				// 再次检查是否只添加了一个
				return validResult(list);
			}

			/**
			 * No values gives Primitive.NULL, one gives that value with null turned into
			 * Primitive.NULL, and several give an FArray in collection order.
			 */
			private Object validResult(List list) {
				Object value = null;
				switch (list.size()) {
				case 0:
					value = Primitive.NULL;
					break;
				case 1:
					value = list.get(0);
					break;
				default:
					value = new FArray(list);
				}
				if (value == null) {
					value = Primitive.NULL;
				}
				return value;
			}

			/**
			 * Covers the whole source case, not just this page, skipping cells for which isExist
			 * is false.
			 */
			protected Object resolveColumnRowIntersect(CalculatorProvider calculator, int startColumn, int startRow, int columnSpan, int rowSpan) {
				// 这里得到所有的ColumnRowRange, 根据ColumnRowRange的设定得到..
				List list = new ArrayList();
				Iterator it = sourceElementCase.intersect(startColumn, startRow, columnSpan, rowSpan);
				while (it.hasNext()) {
					CellElement ce = (CellElement) it.next();
					if (!ce.isExist()) {
						continue;
					}
					list.add(dealWithCellElemenetValue(ce));
				}
				// 再次检查是否只添加了一个
				return validResult(list);
			}

			/**
			 * Cells spanning more than one row are remembered so a later grid row of the same cell
			 * is not added again; single-row cells are not tracked.
			 */
			private void addCellToList(List list, IntList yList, IntList xList) {
				Set tempSet = new HashSet();
				for (int yi = 0; yi < yList.size(); yi++) {
					for (int xi = 0; xi < xList.size(); xi++) {
						CellElement originalCE = sourceElementCase.getCellElement(xList.get(xi), yList.get(yi));
						if (originalCE.isExist() && !tempSet.contains(originalCE)) {
							if (originalCE.getRowSpan() > 1) {
								tempSet.add(originalCE);
							}
							list.add(dealWithCellElemenetValue(originalCE));
						}
					}
				}
			}
		}
	}

	/**
	 * Iterates the cells of one page row only, within that row's band.
	 */
	private class PageRowIterator extends RPCellIterator {
		private int currentRi = -1;
		private int rowOffset = -1;
		private PageRowIterator(int index) {
			// offsetColumnRow.y starts at the page row where the band holding the requested row
			// begins.
			this.offsetColumnRow = new Point(0, initialRowOfOffsetColumnrow(index));
			findNext();
		}
		
    /**
     * Subtracts band heights until the index falls inside a band, setting currentRi and the row
     * offset and returning the band's starting page row. Example: bands {0,2} and {10,13} with
     * index 3 give currentRi 1, rowOffset 1 and return 2; an index past every band leaves
     * currentRi at -1, so the iterator is empty.
     */
    protected int initialRowOfOffsetColumnrow(int index) {
      int val = index;
  		for (int i = 0; i < rowLineArray.length; i++) {
  			FT rowLineElem = rowLineArray[i];
  			int currentLineRowCount = rowLineElem.to - rowLineElem.from;
  			if (currentLineRowCount > val) {
  				this.currentRi = i;
  				rowOffset = val;
  				break;
  			} else {
  				val -= currentLineRowCount;
  			}
  		}
  		return index - val;
    }

		/**
		 * A single strip: each call resumes the same row through iterateColumnsByRow until it
		 * yields nothing.
		 */
		protected void findNext() {
			if (currentRi == -1) {
				return;
			}
			FT rowLineElem = rowLineArray[currentRi];
			if (iterateColumnsByRow(rowLineElem, rowOffset)) {
				return;
			}
			next = null;
		}

		/**
		 * Column ranges before the current one are excluded, so a merged cell reaching back into
		 * an earlier range is not emitted here.
		 */
		protected boolean isCellBelongToThisColumnArea(int currentColumnIndex) {
			// 横向只需要当前切页搞定
			return currentCi <= currentColumnIndex;
		}

		protected boolean isCellBelongToThisRowArea(int currentRowIndex) {
			// 只需要当前切页搞定
			return currentRi <= currentRowIndex;
		}
	}

	/**
	 * Walks every band: row ranges in order, each row of a range as a strip, and column ranges
	 * across each strip, resuming from currentRi, currentRow and currentCi.
	 */
	private class PageCellIterator extends RPCellIterator {
		private int currentRi = 0;
		private int currentRow = 0;
		
		private PageCellIterator() {
			this.offsetColumnRow = new Point(0, 0);
			findNext();
		}

		protected void findNext() {
			boolean isNext = false;
			for (int i = this.currentRi; i < rowLineArray.length; i++) {
				FT rowLineElem = rowLineArray[i];
				this.currentRi = i;
				for (int j = this.currentRow; j < rowLineElem.to - rowLineElem.from; j++) {
					this.currentRow = j;
					if (iterateColumnsByRow(rowLineElem, j)) {
						isNext = true;
						break;
					}
					// The strip yielded nothing, so the column scan restarts from the first range
					// for the next row.
					currentCi = 0;
					offsetColumnRow.x = 0;
				}
				if (isNext) {
					break;
				} else {
					// Band finished: the row counter resets and the page row offset moves past the
					// band's height.
					this.currentRow = 0;
					offsetColumnRow.y += rowLineElem.to - rowLineElem.from;
				}
			}

			if (!isNext) {
				next = null;
			}
		}
		
		/**
		 * Every column and row range belongs to this iterator, so merged cells are never rejected
		 * by area.
		 */
		protected boolean isCellBelongToThisColumnArea(int columnLineArrayElemIndex) {
			// 横向不用考虑换页
			return true;
		}

		protected boolean isCellBelongToThisRowArea(int rowLineArrayElemIndex) {
			// 此情况不需要考虑
			return true;
		}
	}

	/**
	 * For each source float, tests it against each column band and row band pair in pixels and
	 * yields the first clipped piece it finds; resolution is captured when the iterator is
	 * created.
	 */
	private class PageFloatIterator implements Iterator {
		private FloatElement next = null;
		private Iterator currentIt;
		private int resolution;

		private PageFloatIterator() {
			resolution = ClippedECPage.this.resolution;
			currentIt = sourceElementCase.floatIterator();
			findNext();
		}

		public boolean hasNext() {
			return next != null;
		}

		public Object next() {
			if (hasNext()) {
				FloatElement temp = next;
				findNext();
				return temp;
			} else {
				throw new NoSuchElementException("At last element");
			}
		}

		public void remove() {
			throw new java.lang.UnsupportedOperationException();
		}

		private void findNext() {
			while (currentIt.hasNext()) {
				// Offset restarts for each float, since the band scan begins again from the first
				// column band.
				Point offsetColumnRow = new Point(0, 0);
				FloatElement fe = (FloatElement) currentIt.next();
				for (int i = 0; i < columnLineArray.length; i++) {
					FT columnLine = columnLineArray[i];
					for (int j = 0; j < rowLineArray.length; j++) {
						FT rowLine = rowLineArray[j];
						Rectangle pageRect = new Rectangle(columnLine.from, rowLine.from, columnLine.to - columnLine.from, rowLine.to - rowLine.from);
						// The band's pixel rectangle starts at the total pixel size of all source
						// columns and rows before the band.
						FloatElement f = intersectFloatElement(fe, pageRect, new Rectangle(columnWidthList.getRangeValueFromZero(pageRect.x, resolution), rowHeightList
								.getRangeValueFromZero(pageRect.y, resolution), columnWidthList.getRangeValue(pageRect.x, pageRect.x + pageRect.width, resolution),
								rowHeightList.getRangeValue(pageRect.y, pageRect.y + pageRect.height, resolution)), offsetColumnRow, columnWidthList, rowHeightList);
						if (f != null) {
							next = f;
							return;
						}
						// The row offset advances after each row band and resets before moving to
						// the next column band.
						offsetColumnRow.y += rowLine.to - rowLine.from;
					}
					offsetColumnRow.y = 0;
					offsetColumnRow.x += columnLine.to - columnLine.from;
				}
			}
			next = null;
		}

		/**
		 * Clips the float to the band in pixels and derives a copy placed at its offset inside the
		 * band plus the pixel size of earlier page columns and rows. A float entering from above
		 * or from the left gets its in-page top or left distance set to FU.getInstance(1).
		 */
		private FloatElement intersectFloatElement(FloatElement inputElement, Rectangle pageGridRect, Rectangle pagePixRect, Point offsetColumnRow,
				DynamicPixList colWidthList, DynamicPixList rowHeightList) {

			Rectangle originalFloatInLayout = new Rectangle(inputElement.getLeftDistance().toPixI(resolution), inputElement.getTopDistance().toPixI(resolution), 
					inputElement.getWidth().toPixI(resolution), inputElement.getHeight().toPixI(resolution));

			Rectangle floatAsRowColumn = pagePixRect.intersection(originalFloatInLayout);
			// A clip with zero width or height yields null, so the band is skipped.
			if (floatAsRowColumn.width > 0 && floatAsRowColumn.height > 0) {
				FloatElement v = inputElement;
				try {
					v = v.deriveFloatElement(
					    FU.valueOfPix(floatAsRowColumn.x - pagePixRect.x + getColumnWidthDynamicPixList().getRangeValue(0, offsetColumnRow.x), resolution), 
					    FU.valueOfPix(floatAsRowColumn.y - pagePixRect.y + getRowHeightDynamicPixList().getRangeValue(0, offsetColumnRow.y), resolution), 
					    FU.valueOfPix(floatAsRowColumn.width, resolution), 
					    FU.valueOfPix(floatAsRowColumn.height, resolution));
					
					if (originalFloatInLayout.y < pagePixRect.y && originalFloatInLayout.y + originalFloatInLayout.height > pagePixRect.y) {
						v.setTopDistance_inClippedPage(FU.getInstance(1));
					}
					if (originalFloatInLayout.x < pagePixRect.x && originalFloatInLayout.x + originalFloatInLayout.width > pagePixRect.x) {
						v.setLeftDistance_inClippedPage(FU.getInstance(1));
					}
				} catch ( CloneNotSupportedException e ) {
					// If cloning fails, the error is logged and the source float itself is moved
					// and resized to the absolute pixel clip.
					FRContext.getLogger().error(e.getMessage(), e);
					v.setLeftDistance(FU.valueOfPix(floatAsRowColumn.x, resolution));
					v.setTopDistance(FU.valueOfPix(floatAsRowColumn.y, resolution));
					v.setWidth(FU.valueOfPix(floatAsRowColumn.width, resolution));
					v.setHeight(FU.valueOfPix(floatAsRowColumn.height, resolution));
				}
				
				return v;
			}
			return null;
		}
	}
	
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

}
