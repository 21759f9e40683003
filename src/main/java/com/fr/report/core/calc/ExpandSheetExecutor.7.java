package com.fr.report.core.calc;
import com.fr.base.DynamicUnitList;
import com.fr.base.FRContext;
import com.fr.base.chart.BaseChartCollection;
import com.fr.base.headerfooter.FormulaHFElement;
import com.fr.base.headerfooter.HFElement;
import com.fr.base.present.Present;
import com.fr.calculate.cell.BoxCEProvider;
import com.fr.data.TableDataSource;
import com.fr.general.PageCalRelationRuntimeException;
import com.fr.page.ReportHFProvider;
import com.fr.report.ReportHelper;
import com.fr.report.cell.Cell;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.WriteCellElement;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.cellcase.SheetExecutorCellCase;
import com.fr.report.core.ReportUtils;
import com.fr.report.core.sheet.SheetExecutor;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.report.Report;
import com.fr.report.report.TemplateReport;
import com.fr.report.stable.fun.Actor;
import com.fr.report.worksheet.AbstractResECWorkSheet;
import com.fr.report.worksheet.FormElementCase;
import com.fr.report.worksheet.PageRWorkSheet;
import com.fr.script.CurrentValueNameSpace;
import com.fr.stable.ColumnRow;
import com.fr.stable.FormulaProvider;
import com.fr.stable.Primitive;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorKey;
import com.fr.stable.script.ExTool;
import com.fr.stable.script.NameSpace;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import java.awt.Point;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.NoSuchElementException;

// This file shows part of the class. This part holds the cell grid of an expanded sheet,
// its iterators, and the steps that calculate, present and map the cells.
// Members declared in other parts and used here:
//   BoxCellElement getCell(int row, int column)
//   void expandCell(BoxCellElement cellElement, Actor actor)
//   void executeHighlight(BoxCellElement cellElement)
//   void computeChartSizes(ResultElementCase cellCase)
//   void flushPendingCharts()
//   int getRowEnd(BoxCEProvider provider)
//   int getColumnEnd(BoxCEProvider provider)
//   int mapRowIndex(int index, boolean flag)
//   int mapColumnIndex(int index, boolean flag)
//   HFElement calculateHFElement(FormulaHFElement element, boolean recalculate)
//   class CellIteratorBase implements Iterator
//   class RegionCellIterator extends CellIteratorBase
public class ExpandSheetExecutor extends SheetExecutor {
	private TemplateReport templateReport;
	private TemplateElementCase templateElementCase;
	private int index;
	private ExTool et = new ExpandExTool(this);
	private static final CalculatorKey linkedListKey;

	// 以提供者与模板格子的同一性作为键
	private class ProviderCellKey {
		BoxCEProvider provider;
		TemplateCellElement cellElement;

		public ProviderCellKey(BoxCEProvider provider, TemplateCellElement cellElement) {
			this.provider = provider;
			this.cellElement = cellElement;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) {
				return true;
			}
			if (o != null && getClass() == o.getClass()) {
				ProviderCellKey key = (ProviderCellKey) o;
				return provider == key.provider && cellElement == key.cellElement;
			}
			return false;
		}

		@Override
		public int hashCode() {
			return 31 * (provider != null ? provider.hashCode() : 0)
					+ (cellElement != null ? cellElement.hashCode() : 0);
		}
	}

	public final class ExpandedCellCase implements SheetExecutorCellCase {

		int[] rowMapping;
		int[] columnMapping;

		/**
		 * 转换纸张
		 * @param sheet 纸张
		 * @param elementCase 页面参数
		 * @param actor 呼叫者
		 * @return 扩展后的页面
		 */
		public AbstractResECWorkSheet calculateSheet(AbstractResECWorkSheet sheet,
				FormElementCase elementCase, Actor actor) {
			// The sheet takes this case before anything else runs, so the name space and the cell
			// expansion below work on this grid.
			sheet.setCellCase(this);
			// Expands cells and sizes rows and columns; the name space it pushes stays on the
			// calculator until the removeNameSpace call after the mapping is built.
			NameSpace nsp = prepareNameSpace(sheet, (ElementCase) templateElementCase, actor);
			calculator.setAttribute(ElementCase.KEY, sheet);
			calculator.setAttribute(Report.KEY, sheet);
			// A data source already set on the calculator wins; the form's source is only a
			// fallback.
			if(calculator.getAttribute(TableDataSource.KEY) == null) {
				// 未设置数据源时使用表单的数据源
				TableDataSource ds = elementCase.getTableDataSource();
				calculator.setAttribute(TableDataSource.KEY, ds);
			}
			calculateAll(sheet, actor, false);
			mapFreezePane(sheet);
			computeChartSizes(sheet);
			flushPendingCharts();
			CellScriptHelper.dealFloatElements(sheet, calculator);
			AbstractResECWorkSheet newSheet = expandSheet((PageRWorkSheet) sheet,
					((FormElementCase) templateElementCase).getWorkSheetAttr());
			newSheet.recalculateCellCase();
			// The mapping is taken from the expanded sheet, so float elements placed past the last
			// cell still fall inside a mapped row and column.
			int[][] map = calculateMapping(newSheet);
			calculator.removeNameSpace(nsp);
			newSheet.setRowMappingArray(map[0]);
			newSheet.setColumnMappingArray(map[1]);

			return newSheet;
		}

		/**
		 * Visits each anchor cell once, in row then column order, then evaluates float formulas
		 * and copies sizes. Expanded row i takes the height of template row rowMapping[i]: with
		 * rowMapping {0,1,1,1,2}, rows 1 to 3 all take the height of template row 1.
		 */
		private NameSpace prepareNameSpace(ResultElementCase newCellCase, ElementCase cellCase,
				Actor actor) {
			calculator.setAttribute(ExTool.TAG, et);
			NameSpace nsp = NameSpaceFactory.create(ExpandSheetExecutor.this);
			calculator.pushNameSpace(nsp);

			for (int i = 0, len = cells.length; i < len; i++) {
				BoxCellElement[] rowCells = cells[i];

				for (int j = 0, clen = rowCells.length; j < clen; j++) {
					// A merged cell fills every slot it spans, but only its top-left slot matches
					// its own row and column; the other slots are skipped so each cell is handled
					// once.
					if (rowCells[j] == null || rowCells[j].getRow() != i
							|| rowCells[j].getColumn() != j) {
						continue;
					}

					expandCell(rowCells[j], actor);
				}
			}

			evalFloatFormulas(newCellCase);

			for (int i = 0, len = rowMapping.length; i < len; i++) {
				newCellCase.setRowHeight(i, cellCase.getRowHeight(rowMapping[i]));
			}

			for (int i = 0, len = columnMapping.length; i < len; i++) {
				newCellCase.setColumnWidth(i, cellCase.getColumnWidth(columnMapping[i]));
			}

			return nsp;
		}

		private void evalFloatFormulas(ResultElementCase cellCase) {
			for (Iterator it = cellCase.floatIterator(); it.hasNext();) {
				FloatElement fe = (FloatElement) it.next();
				Object value = fe.getValue();

				if (value instanceof BaseChartCollection) {
					// Charts are not drawn here; they are queued with their size in pixels at 96
					// dots per inch and sized and flushed later.
					addPendingChart(null, fe, fe.getWidth().toPixI(96), fe.getHeight().toPixI(96));
				} else if (value instanceof FormulaProvider) {
					try {
						fe.setValue(((FormulaProvider) value).evalValue(calculator));
					} catch (UtilEvalError e) {
						FRContext.getLogger().error(e.getMessage(), e);
					}
				}
			}
		}

		/**
		 * 调整浮动位置
		 * @param cellCase 原cellcase
		 * @param expandRowLenList range of list per expand row
		 * @param expandColumnWidthList list of column width per expand column
		 */
		private void adjustFloatElements(ResultElementCase cellCase,
				DynamicUnitList expandRowLenList, DynamicUnitList expandColumnWidthList) {
			DynamicUnitList resultColumnWidth = ReportHelper.createColumnWidthList(cellCase);
			DynamicUnitList resultRowLen = ReportHelper.createRowHeightList(cellCase);

			for (Iterator it = cellCase.floatIterator(); it.hasNext();) {
				FloatElement fe = (FloatElement) it.next();
				// The new lists go first and the old lists last, matching the parameter order of
				// adjustFloatDistance.
				this.adjustFloatDistance(resultColumnWidth, resultRowLen, fe, expandRowLenList,
						expandColumnWidthList);
			}
		}

		// 按扩展后的行列数，针对表格设置冻结列行
		private void mapFreezePane(ResultElementCase cellCase) {
			ColumnRow columnRow = cellCase.getReportPageAttr().getFreezeColumnRow();
			if(columnRow == null) {
				return;
			}
			
			int mappingRow = mapRowIndex(columnRow.row, true);
			int mappingColumn = mapColumnIndex(columnRow.column, true);

			// ColumnRow.valueOf takes the column first, then the row.
			cellCase.getReportPageAttr().setFreezeColumnRow(ColumnRow.valueOf(mappingColumn, mappingRow));
		}

		/**
		 * 调整浮动格子位移
		 *
		 * @param expandRowLenList 行高
		 * @param expandColumnWidthList 列宽
		 * @param fe 浮动格子
		 * @param oldExpandRowLenList  old expand row length list
		 * @param oldExpandColumnWidthList old expand column width list
		 */
		private void adjustFloatDistance(DynamicUnitList expandColumnWidthList,
				DynamicUnitList expandRowLenList, FloatElement fe,
				DynamicUnitList oldExpandRowLenList, DynamicUnitList oldExpandColumnWidthList) {
			Point startColumnRow = ReportHelper.calculateStartColumnAndRowOfFloatElement(
					oldExpandColumnWidthList, oldExpandRowLenList, fe);
			int orginColumn = startColumnRow.x;
			int orginRow = startColumnRow.y;

			int newColumn = this.mapColumnIndex(startColumnRow.x, true);
			int newRow = this.mapRowIndex(startColumnRow.y, true);

			// 扩展前
			long oldDistanceY = oldExpandRowLenList.getRangeValue(0, orginRow).toFU();
			long oldDistanceX = oldExpandColumnWidthList.getRangeValue(0, orginColumn).toFU();

			// 扩展后
			long distanceY = expandRowLenList.getRangeValue(0, newRow).toFU();
			long distanceX = expandColumnWidthList.getRangeValue(0, newColumn).toFU();

			long moveDistanceY = distanceY - oldDistanceY;
			long moveDistanceX = distanceX - oldDistanceX;

			long floatLeft = fe.getLeftDistance().toFU() + moveDistanceX;
			FU newLeftDis = FU.getInstance(floatLeft);
			fe.setLeftDistance(newLeftDis);

			long floatTop = fe.getTopDistance().toFU() + moveDistanceY;
			FU newTopDis = FU.getInstance(floatTop);
			fe.setTopDistance(newTopDis);
		}

		/**
		 * 计算
		 * @param cellCase 格子
		 * @param actor 呼叫者
		 */
		public void calculate(ElementCase cellCase, Actor actor) {
			calculateAll(cellCase, actor, false);
		}

		/**
		 * Three passes, each run over every cell before the next begins: evaluate highlights and
		 * scripts, pretreat presents, then present and shrink.
		 */
		private void calculateAll(ElementCase cellCase, Actor actor, boolean calculateSheetSize) {
			LinkedList cellStack = (LinkedList) calculator
					.getAttribute(ExpandSheetExecutor.linkedListKey);
			int shrinkMode = ReportUtils.getReportSettings(templateReport).getShrinkToFitMode();

			presentCells(actor, cellStack);
			pretreatPresents();

			calculateCells(cellCase, actor, calculateSheetSize, shrinkMode);

			cellCase.shrinkToFitPaper(calculator);
			calculator.setCurrentFromColumnRow(null);
		}

		/**
		 * The current column row is the template cell the cell came from; the from column row is
		 * its position in the expanded grid.
		 */
		private void enterCell(BoxCellElement ce) {
			ColumnRow from = ColumnRow.valueOf(ce.getColumn(), ce.getRow());

			calculator.setCurrentColumnRow(ce.getColumnRowFrom());
			calculator.setCurrentFromColumnRow(from);
		}

		/**
		 * Both are cleared so the next evaluation does not inherit this cell's position.
		 */
		private void exitCell() {
			calculator.setCurrentColumnRow(null);
			calculator.setCurrentFromColumnRow(null);
		}

		private void calculateCells(ElementCase cellCase, Actor actor, boolean calculateSheetSize,
				int shrinkMode) {
			for (int i = 0, len = cells.length; i < len; i++) {
				BoxCellElement[] rowCells = cells[i];

				for (int j = 0, clen = rowCells.length; j < clen; j++) {
					if (rowCells[j] == null || rowCells[j].getRow() != i
							|| rowCells[j].getColumn() != j) {
						continue;
					}

					BoxCellElement ce = rowCells[j];

					enterCell(ce);
						
					// When only the sheet size is wanted, each cell is entered and left without
					// being presented or shrunk.
					if (!calculateSheetSize) {
						resolveCellText(ce);
						applyPresent(ce, actor);
						shrinkCell(ce, cellCase, shrinkMode);
					}
					
					exitCell();
				}
			}
		}

		private void pretreatPresents() {
			for (int i = 0, len = cells.length; i < len; i++) {
				BoxCellElement[] row = cells[i];
				for (int j = 0, lenn = row.length; j < lenn; j++) {
					if (row[j] == null || row[j].getRow() != i || row[j].getColumn() != j) {
						continue;
					}

					BoxCellElement bce = row[j];
					Present p = getCellPresent(bce);

					if(p != null) {
						enterCell(bce);
						p.valuePretreatment(bce.getValue(), calculator);
						exitCell();
					}
				}
			}
		}

		private void presentCells(Actor actor, LinkedList cellStack) {
			for (int i = 0, len = cells.length; i < len; i++) {
				BoxCellElement[] rowCells = cells[i];

				for (int j = 0, clen = rowCells.length; j < clen; j++) {
					if (rowCells[j] == null || rowCells[j].getRow() != i
							|| rowCells[j].getColumn() != j) {
						continue;
					}

					BoxCellElement bce = rowCells[j];

					enterCell(bce);
					evaluateCell(bce, cellStack, actor);
					exitCell();
				}
			}
		}

		// Tooltip 支持公式
		private void resolveCellText(BoxCellElement bce) {
			if (bce.getBeFrom().get_ce_from().getCellGUIAttr() == null) {
				return;
			}
			
			Object value = bce.getValue();
			ColumnRow currentCR = null;
			CellGUIAttr cellGUIAttr = bce.getCellGUIAttr();
			// 处理Tooltip文本
			if (StringUtils.isNotEmpty(cellGUIAttr.getTooltipText())) {
				currentCR = ColumnRow.valueOf(bce.getColumn(), bce.getRow());
				String txt = cellGUIAttr.getTooltipText();
				// Text starting with "=" is evaluated as a formula with this cell's value as the
				// current value; other text is kept unchanged.
				Object newTxt = this.evalTextFormula(txt, value, currentCR);
				
				// A null result becomes the text "null" through String.valueOf.
				cellGUIAttr.setTooltipText(String.valueOf(newTxt));
			}
			
			// 处理FileName文本
			String fileName = cellGUIAttr.getFileName();
			if (StringUtils.isNotEmpty(fileName)) {
				ColumnRow cr = currentCR != null ? currentCR : ColumnRow.valueOf(bce.getColumn(), bce.getRow());
				Object newFileName = this.evalTextFormula(fileName, value, cr);
				cellGUIAttr.setFileName(String.valueOf(newFileName));
			}
		}
		
		private Object evalTextFormula(String formulaText, Object value, ColumnRow cr) {
			if (formulaText != null && formulaText.startsWith("=")) {
				CurrentValueNameSpace nsp = new CurrentValueNameSpace(value);
				calculator.pushNameSpace(nsp);
				String string = formulaText.substring(1);
				calculator.setCurrentFromColumnRow(cr);
				try {

					return calculator.evalValue(string);
				} catch (PageCalRelationRuntimeException prt) {
					// A page relation error becomes the error value text instead of being logged.
					return Primitive.ERROR_VALUE.toString();
				} catch (UtilEvalError e) {
					// On an evaluation error the original text, "=" included, is returned.
					FRContext.getLogger().error(
							"Tooltip/FileName Formula Error, " + formulaText + " : " + e.getMessage(), e);
				} finally {
					// The pushed name space is always removed, whether the formula succeeds or
					// fails.
					calculator.removeNameSpace(nsp);
				}
			}
			
			return formulaText;
		}

		// 处理单元格生成时就可以确定的一些程序控制，比如收缩要不要考虑格式
		private void shrinkCell(BoxCellElement bce, ElementCase cc, int shrinkMode) {
			// 处理删除行列
			if (bce.isWrite() && ((WriteCellElement) bce).isDel()) {
				// A deleted write cell zeroes the width of every column it spans or, otherwise,
				// the height of every row it spans.
				boolean delCol = ((WriteCellElement) bce).isColDel();
				if (delCol) {
					for (int i = 0, len = bce.getColumnSpan(); i < len; i++) {
						cc.setColumnWidth(bce.getColumn() + i, UNIT.ZERO);
					}	
				} else {
					for (int i = 0, len = bce.getRowSpan(); i < len; i++) {
						cc.setRowHeight(bce.getRow() + i, UNIT.ZERO);
					}
				}
			}

			CellGUIAttr cellGUIAttr = bce.getCellGUIAttr();

			// With no GUI attribute the sheet's shrink mode alone decides.
			if (cellGUIAttr == null) {
				if (shrinkMode == 1) {
					cc.prepare2ShrinkRealWidthOrHeight4Cell(bce, 1);
				} else if (shrinkMode == 2) {
					cc.prepare2ShrinkRealWidthOrHeight4Cell(bce, 2);
				}
				return;
			}

			// Cells hidden in preview or in print are not shrunk.
			if (!cellGUIAttr.isPreviewContent() || !cellGUIAttr.isPrintContent()) {
				return;
			}

			// Adjust mode 1 or 2 picks that shrink directly; adjust mode 3 follows the sheet's
			// shrink mode when it is 1 or 2.
			if ((shrinkMode == 1 && cellGUIAttr.getAdjustMode() == 3)
					|| cellGUIAttr.getAdjustMode() == 1) {
				cc.prepare2ShrinkRealWidthOrHeight4Cell(bce, 1);
			} else if ((shrinkMode == 2 && cellGUIAttr.getAdjustMode() == 3)
					|| cellGUIAttr.getAdjustMode() == 2) {
				cc.prepare2ShrinkRealWidthOrHeight4Cell(bce, 2);
			}
		}

		private void evaluateCell(BoxCellElement bce, LinkedList cellStack, Actor actor) {
			// The cell stays on the calculator's cell stack while its highlight and scripts run.
			cellStack.add(bce);
			executeHighlight(bce);
			CellScriptHelper.dealCellScripts(bce, calculator, actor);
			cellStack.remove(bce);
		}

		/**
		 * The cell's own present wins; otherwise the present of the template cell it came from is
		 * used.
		 */
		private Present getCellPresent(BoxCellElement bce) {
			if(bce.getPresent() != null){
				return bce.getPresent();
			} else {
				return bce.getBeFrom().get_ce_from().getPresent();
			}
		}
		
		private void applyPresent(BoxCellElement bce, Actor actor) {
			Present p = this.getCellPresent(bce);
			if (p == null) {
				return;
			}
			
			ColumnRow column_row = ColumnRow.valueOf(bce.getColumn(), bce.getRow());
			// analyze present的关联单元格
			p.analyzeCorrelative(calculator, et, column_row);
			actor.present(bce, p, p.modifyCellStyle(bce.getStyle(), bce.getValue()));
			actor.present(bce, p, p.present(bce.getValue(), calculator, column_row));
		}

		private int[][] calculateMapping(ElementCase cc) {
			int[][] res = new int[2][];

			int maxRow = 0;
			int maxColumn = 0;

			for (Iterator it = cc.floatIterator(); it.hasNext();) {
				FloatElement fe = (FloatElement) it.next();

				Object[] position = ReportHelper.calculateLastColumnAndRowOfFloatElement(cc, fe);

				// Index of the last row or column a float touches, plus one, gives a count.
				maxColumn = Math.max(maxColumn, ((Point) position[0]).x + 1);
				maxRow = Math.max(maxRow, ((Point) position[0]).y + 1);
			}

			int columnLen = Math.max(columnMapping.length, maxColumn);
			int rowLen = Math.max(rowMapping.length, maxRow);

			fillRowMapping(res, rowLen);
			fillColumnMapping(res, columnLen);

			return res;
		}

		/**
		 * Rows past the current mapping continue one after the last mapped index: {0,1,1,2}
		 * widened to 6 gives {0,1,1,2,3,4}. An empty mapping starts at 0. When no widening is
		 * needed the same array is returned, not a copy.
		 */
		private void fillRowMapping(int[][] res, int rowLen) {
			if (rowMapping.length >= rowLen) {
				res[0] = rowMapping;
			} else {
				res[0] = new int[rowLen];
				System.arraycopy(rowMapping, 0, res[0], 0, rowMapping.length);

				int baseVal = -1;
				if (rowMapping.length > 0) {
					baseVal = rowMapping[rowMapping.length - 1];
				}

				for (int i = rowMapping.length; i < rowLen; i++) {
					res[0][i] = baseVal + 1 + (i - rowMapping.length);
				}
			}
		}

		/**
		 * Same rule as fillRowMapping, for columns.
		 */
		private void fillColumnMapping(int[][] res, int columnLen) {
			if (columnMapping.length >= columnLen) {
				res[1] = columnMapping;
			} else {
				res[1] = new int[columnLen];
				System.arraycopy(columnMapping, 0, res[1], 0, columnMapping.length);

				int baseVal = -1;
				if (columnMapping.length > 0) {
					baseVal = columnMapping[columnMapping.length - 1];
				}

				for (int i = columnMapping.length; i < columnLen; i++) {
					res[1][i] = baseVal + 1 + (i - columnMapping.length);
				}
			}
		}

		// /add and get/////////////////////////
		/**
		 * 获取
		 * @param column 列
		 * @param row 行
		 * @return 格子
		 */
		public Cell get(int column, int row) {
			if (isOutOfRange(column, row)) {
				return null;
			}

			return cells[row][column];
		}

		// 越界检查
		private boolean isOutOfRange(int column, int row) {
			// The grid is sized from the mapping lengths, so these bounds match the array.
			return column < 0 || column >= columnMapping.length || row < 0
					|| row >= rowMapping.length;
		}

		/**
		 * Writes the same cell into every slot of its span; the span must fit inside the grid, as
		 * no upper bound is checked.
		 */
		private void placeCell(BoxCellElement bce) {
			for (int i = 0; i < bce.getRowSpan(); i++) {
				for (int j = 0; j < bce.getColumnSpan(); j++) {
					cells[bce.getRow() + i][bce.getColumn() + j] = bce;
				}
			}
		}

		/**
		 * 添加格子
		 * @param cell 格子
		 * @param over 是否先移除所占区域内已有的格子
		 */
		public void add(Cell cell, boolean over) {
			if (cell == null) {
				return;
			}

			if (!(cell instanceof BoxCellElement)) {
				throw new UnsupportedOperationException();
			}

			BoxCellElement bce = (BoxCellElement) cell;
			int row = bce.getRow();
			int rowSpan = bce.getRowSpan();
			int column = bce.getColumn();
			int columnSpan = bce.getColumnSpan();

			// Negative positions and spans of zero or less are ignored without error.
			if (isInvalidSpan(row, rowSpan, column, columnSpan)) {
				return;
			}

			// Each slot in the span removes the whole cell found there, not only that slot.
			if (over) {
				for (int i = 0; i < rowSpan; i++) {
					for (int j = 0; j < columnSpan; j++) {
						removeCell(column + j, row + i);
					}
				}
			}

			placeCell(bce);
		}

		// 合并行列越界检查
		private boolean isInvalidSpan(int row, int rowSpan, int column, int columnSpan) {
			return row < 0 || rowSpan <= 0 || column < 0 || columnSpan <= 0;
		}

		/**
		 * 删除
		 * @param column 列
		 * @param row 行
		 * @return cell
		 */
		public Cell removeCell(int column, int row) {
			// Note the swapped order: getCell takes the row first.
			BoxCellElement res = getCell(row, column);

			if (res == null) {
				return null;
			}

			clearCellRange(res);

			return res;
		}

		/**
		 * Only slots still holding this cell are cleared, so a cell that has since overwritten
		 * part of the range is left in place.
		 */
		private void clearCellRange(BoxCellElement res) {
			int eRow = getRowEnd(res);

			int eColumn = getColumnEnd(res);

			for (int i = res.getRow(); i < eRow; i++) {
				for (int j = res.getColumn(); j < eColumn; j++) {
					if (cells[i][j] == res) {
						cells[i][j] = null;
					}
				}
			}
		}

		/**
		 * 没有实现
		 */
		public void clear() {
			throw new UnsupportedOperationException();
		}

		/**
		 * 没有实现
		 * @param row 行
		 */
		public void insertRow(int row) {
			throw new UnsupportedOperationException();
		}

		/**
		 * 没有实现
		 * @param row 行
		 * @return 行
		 */
		public int removeRow(int row) {
			throw new UnsupportedOperationException();
		}

		/**
		 * 没有实现
		 * @param column 列
		 */
		public void insertColumn(int column) {
			throw new UnsupportedOperationException();
		}

		private class RowCellIterator implements Iterator {
			private int row;
			int column = -1;
			int nextIndex = 0;

			CellElement cell;

			/**
			 * A row outside the grid gives an empty iterator.
			 */
			public RowCellIterator(int row) {
				this.row = row;
				this.advance();
			}

			public boolean hasNext() {
				return this.cell != null;
			}

			public Object next() {
				if (!this.hasNext()) {
					throw new NoSuchElementException("At last element");
				}

				CellElement res = cell;

				this.advance();

				return res;
			}

			public void remove() {
				removeCell(column, row);
			}

			private void advance() {
				if (this.row < 0 || this.row >= cells.length) {
					cell = null;

					return;
				}

				// Only anchor slots of this row are returned.
				while (nextIndex < cells[this.row].length) {
					BoxCellElement ce = cells[this.row][nextIndex];
					this.column = nextIndex;
					this.nextIndex++;

					if (ce == null || ce.getColumn() != this.column || ce.getRow() != this.row) {
						continue;
					}
					
					cell = ce;

					return;
				}

				cell = null;
			}
		}

		private class ColumnCellIterator implements Iterator {
			private int column;
			private int row;

			private CellElement cell;

			ColumnCellIterator(int column) {
				this.column = column;
				row = -1;
				nextRow = 0;
				this.advance();
			}

			public boolean hasNext() {
				return this.cell != null;
			}

			public Object next() {
				if (!this.hasNext()) {
					throw new NoSuchElementException("At last element");
				}

				CellElement res = cell;

				this.advance();

				return res;
			}

			public void remove() {
				removeCell(column, row);
			}

			private void advance() {
				while (nextRow < cells.length) {
					BoxCellElement ce = cells[nextRow][this.column];
					this.row = nextRow;
					nextRow++;

					if (ce == null || ce.getColumn() != this.column || ce.getRow() != this.row) {
						continue;
					}
					
					cell = ce;

					return;
				}

				cell = null;
			}

			private int nextRow = 0;
		}

		private class AllCellIterator extends CellIteratorBase {
			public AllCellIterator() {
				super();

				this.advance();
			}

			@Override
			protected void advance() {
				// Resumes one column after the last cell returned; later rows start from column 0.
				int column = nextColumn + 1;
				
				for (int i = nextRow; i < cells.length; i++, column = 0) {
					for (int j = column; j < cells[i].length; j++) {
						BoxCellElement ce = cells[i][j];
						if (ce == null || ce.getColumn() != j || ce.getRow() != i) {
							continue;
						}

						this.nextRow = i;
						this.nextColumn = j;
						current = ce;

						return;
					}
				}

				current = null;
			}
		}

		private BoxCellElement[][] cells;

		/**
		 * 不做任何处理
		 */
		public void recalculate() {
		}

		/**
		 * clone
		 * @return 克隆的对象
		 * @throws CloneNotSupportedException 克隆异常
		 */
		@Override
		public Object clone() throws CloneNotSupportedException {
			ExpandedCellCase res = (ExpandedCellCase) super.clone();

			// The cloned grid takes its size from the mapping lengths, as get and isOutOfRange
			// expect.
			res.cells = new BoxCellElement[rowMapping.length][columnMapping.length];
			for (int i = 0; i < res.cells.length; i++) {
				for (int j = 0; j < res.cells[i].length; j++) {
					if (cells[i][j] != null) {
						res.cells[i][j] = (BoxCellElement) cells[i][j].clone();
					}
				}
			}

			return res;
		}

		private void processReport(Report rpt, boolean needRecalculate) {
			if (rpt == null) {
				return;
			}

			// Header and footer slots 0 to 4, both ends included.
			for (int i = 0; i <= 4; i++) {
				this.processHeaderFooter(rpt.getHeader(i), needRecalculate);
				this.processHeaderFooter(rpt.getFooter(i), needRecalculate);
			}
		}

		/**
		 * Each formula element in the left, center and right lists is replaced in place by its
		 * calculated element; other elements are kept.
		 */
		private void processHeaderFooter(ReportHFProvider hf, boolean needRecalculate) {
			if (hf == null) {
				return;
			}

			for (int i = 0; i < hf.getLeftList().size(); i++) {
				HFElement hfe = (HFElement) hf.getLeftList().get(i);
				if (hfe instanceof FormulaHFElement) {
					hf.getLeftList().set(i,
							calculateHFElement((FormulaHFElement) hfe, needRecalculate));
				}
			}

			for (int i = 0; i < hf.getCenterList().size(); i++) {
				HFElement hfe = (HFElement) hf.getCenterList().get(i);
				if (hfe instanceof FormulaHFElement) {
					hf.getCenterList().set(i,
							calculateHFElement((FormulaHFElement) hfe, needRecalculate));
				}
			}

			for (int i = 0; i < hf.getRightList().size(); i++) {
				HFElement hfe = (HFElement) hf.getRightList().get(i);
				if (hfe instanceof FormulaHFElement) {
					hf.getRightList().set(i,
							calculateHFElement((FormulaHFElement) hfe, needRecalculate));
				}
			}
		}

		/**
		 * 获取行mapping
		 *
		 * @return 行mapping
		 */
		public int[] getRows() {
			// The internal array is returned, not a copy; changes by the caller change this case.
			return rowMapping;
		}

		/**
		 *获取列mapping
		 *
		 * @return 列mapping
		 */
		public int[] getColumns() {
			return columnMapping;
		}

		/**
		 * 获取迭代器
		 * @return 迭代器
		 */
		public Iterator cellIterator() {
			return new AllCellIterator();
		}

		/**
		 *获取相交列范围的迭代器
		 *
		 * @param startColumn
		 *            开始列
		 * @param startRow
		 *            开始行
		 * @param endColumn
		 *            结束列
		 * @param endRow
		 *            结束行
		 * @return 迭代器
		 */
		public Iterator intersect(int startColumn, int startRow, int endColumn, int endRow) {
			return new RegionCellIterator(startColumn, startRow, endColumn, endRow);
		}

		/**
		 * 获取行索引对应的原行号
		 *
		 * @param index 行
		 * @return 原行号，越界时返回-1
		 */
		@Override
		public int getIndexRow(int index) {
			return this.getRowMapping(index);
		}

		/**
		 * 获取列索引对应的原列号
		 *
		 * @param index 列
		 * @return 原列号，越界时返回-1
		 */
		@Override
		public int getIndexColumn(int index) {
			return this.getColumnMapping(index);
		}

		/**
		 * 获取列数
		 * @return 列数
		 */
		@Override
		public int getColumnCount() {
			return columnMapping.length;
		}

		/**
		 * 获取行数
		 * @return 行数
		 */
		@Override
		public int getRowCount() {
			return rowMapping.length;
		}

		/**
		 * 获取行mapping
		 *
		 * @return 行mapping
		 */
		public int[] getRowMappingArray() {
			return rowMapping;
		}

		/**
		 * 获取列mapping
		 *
		 * @return 列mapping
		 */
		public int[] getColumnMappingArray() {
			return columnMapping;
		}

		/**
		 * 获取行索引mapping
		 *
		 * @param index 索引
		 * @return 行mapping，越界时返回-1
		 */
		public int getRowMapping(int index) {
			// Returns -1 for any index outside the mapping.
			if ((index >= rowMapping.length) || (index < 0)) {
				return -1;
			} else {
				return rowMapping[index];
			}
		}

		/**
		 * 获取列索引mapping
		 *
		 * @param index 索引
		 * @return 列mapping，越界时返回-1
		 */
		public int getColumnMapping(int index) {
			if ((index >= columnMapping.length) || (index < 0)) {
				return -1;
			} else {
				return columnMapping[index];
			}
		}

		/**
		 * 获取行迭代器
		 * @param row 行
		 * @return 行迭代器
		 */
		@Override
		public Iterator getRow(int row) {
			return new RowCellIterator(row);
		}

		/**
		 *获取列迭代器
		 *
		 * @param column
		 *            列
		 * @return 迭代器
		 */
		@Override
		public Iterator getColumn(int column) {
			return new ColumnCellIterator(column);
		}
	}
}
