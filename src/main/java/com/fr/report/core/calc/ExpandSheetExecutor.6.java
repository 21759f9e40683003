package com.fr.report.core.calc;
import com.fr.base.ConfigManager;
import com.fr.base.DynamicUnitList;
import com.fr.base.chart.BaseChartCollection;
import com.fr.calculate.cell.BoxCEProvider;
import com.fr.data.TableDataSource;
import com.fr.form.FormElementCaseProvider;
import com.fr.form.ui.Widget;
import com.fr.report.ReportHelper;
import com.fr.report.cell.CellElementValueConverter;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.WidgetAttrElem;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cellcase.SheetExecutorCellCase;
import com.fr.report.core.calc.context.BoxCEContext;
import com.fr.report.core.sheet.FamilyMemberAction;
import com.fr.report.core.sheet.SheetExecutor;
import com.fr.report.core.sheet.SheetSequenceExecutor;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.poly.PolyECBlock;
import com.fr.report.poly.ResultECBlock;
import com.fr.report.report.Report;
import com.fr.report.report.ResultECReport;
import com.fr.report.report.TemplateReport;
import com.fr.report.stable.fun.Actor;
import com.fr.report.worksheet.AbstractResECWorkSheet;
import com.fr.report.worksheet.PageRWorkSheet;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.ColumnRow;
import com.fr.stable.collections.map.LongMap;
import com.fr.stable.script.ColumnRowLocation;
import com.fr.stable.script.NameSpace;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExpandSheetExecutor extends SheetExecutor {
	private TemplateReport templateReport;
	private TemplateElementCase templateElementCase;
	private int rowCount;
	private int columnCount;
	private int currentIndex;
	private ExpandBox[][] blockExecutions;// 执行 用的数据表
	private BoxCEFactory boxFactory;
	private SheetSequenceExecutor sheetSequence;
	private BoxCEContext calcContext;

	private LongMap longCache = new LongMap();

	private void runProviderActions(BoxCEProvider tempBE, FamilyMemberAction action, List cellLinkArr, int t) {
		CellLinkInfo tempCtrl = (CellLinkInfo) cellLinkArr.get(t);
		int tempColumn = tempCtrl.columnRow.getColumn();
		int tempRow = tempCtrl.columnRow.getRow();
		ExpandBox eb = getCellBox(tempColumn, tempRow, false);
		List tempArray = eb.getSons();
		for (int i = 0, len = tempArray.size(); i < len; i++) {
			runProviderAction(tempBE, action, tempArray, i);

		}

	}

	private void runProviderAction(BoxCEProvider tempBE, FamilyMemberAction action, List<ExpandBoxElement> tempArray, int i) {
		ExpandBoxElement tempNode = tempArray.get(i);
		// Reference comparison: only children whose left or up parent is this exact provider run
		// the action. Children with no result cells are skipped.
		if ((tempNode.leftPE != tempBE) && (tempNode.upPE != tempBE)) {
			return;
		}
		List ceList = tempNode.resultCEs;
		if (ceList == null) {
			return;
		}
		action.runArray(ceList);
	}

	/**
	 * 获取对应块,如果越界或为空且不Mark,直接返回一个新的空块.
	 *
	 * @param c  列
	 * @param r  行
	 * @param mk 是否Mark.
	 * @return 块.
	 */
	private ExpandBox getCellBox(ColumnRow c, boolean mk) {
		return getCellBox(c.column, c.row, mk);
	}

	/**
	 * 获取对应块,如果越界或为空且不Mark,直接返回一个新的空块.
	 *
	 * @param column  列
	 * @param row  行
	 * @param mk 是否Mark.
	 * @return 块.
	 */
	private ExpandBox getCellBox(int column, int row, boolean mk) {
		// With mk false, a missing or out-of-range position gives a new empty box that is never
		// stored in the grid. With mk true, the caller can get null.
		ExpandBox rs = null;
		if (isInBounds(column, row)) {
			rs = blockExecutions[row][column];
		}
		if (rs == null && !mk) {
			return new ExpandBox(new ArrayList<ExpandBoxElement>(), null);
		}
		return rs;
	}

	/**
	 * 判断是否在边界之间
	 *
	 * @param column  列
	 * @param row   行
	 * @return 是返回true
	 */
	private boolean isInBounds(int column, int row) {
		return row < this.rowCount && row >= 0 && column < this.columnCount && column >= 0;

	}

	//单元格扩展起始定位类.
	private class CellExpandLocator {
		private ColumnRow anchor;
		private ColumnRowLocation columnLocation;
		private ColumnRowLocation rowLocation;
		private Map indexMap;
		private List columnList;
		private List rowList;
		private List expandedCells;
		private List<ExpandBoxElement> expandedBoxes;
		private int lastIndex;


		public CellExpandLocator(ColumnRow anchor, ColumnRowLocation columnLocation, ColumnRowLocation rowLocation, Map indexMap, List columnList, List rowList) {
			this.anchor = anchor;
			this.columnLocation = columnLocation;
			this.rowLocation = rowLocation;
			this.indexMap = indexMap;
			this.columnList = columnList;
			this.rowList = rowList;

		}

		public List getExpandedCells() {
			return expandedCells;
		}

		public List<ExpandBoxElement> getExpandedBoxes() {
			return expandedBoxes;
		}

		public int getLastIndex() {
			return lastIndex;
		}

		/**
		 * computeIndexes must return at least one index on a located side; an empty array fails on
		 * the lastIndex read. Columns are filtered first, and then rows are filtered from the
		 * tail.
		 */
		public CellExpandLocator locate() {
			expandedCells = new ArrayList();
			lastIndex = 0;
			if ((columnLocation == ColumnRowLocation.ALL) && (rowLocation == ColumnRowLocation.ALL)) {
				expandedBoxes = cc_be_list_all(anchor);
			} else if ((columnLocation != ColumnRowLocation.ALL) && (rowLocation == ColumnRowLocation.ALL)) {
				int[] expandedColumns = computeIndexes(columnLocation, indexMap, columnList);
				expandedBoxes = cc_be_array_from_one_side(expandedColumns, cc_be_list_all(anchor), true);
				lastIndex = expandedColumns[expandedColumns.length - 1];
			} else if ((columnLocation == ColumnRowLocation.ALL) && (rowLocation != ColumnRowLocation.ALL)) {
				int[] expandedRows1 = computeIndexes(rowLocation, indexMap, rowList);
				expandedBoxes = cc_be_array_from_one_side_trackFromTail(expandedRows1, cc_be_list_all(anchor), false);
				lastIndex = expandedRows1[expandedRows1.length - 1];
			} else {
				int[] expandedColumns = computeIndexes(columnLocation, indexMap, columnList);
				int[] expandedRows1 = computeIndexes(rowLocation, indexMap, rowList);
				expandedBoxes = cc_be_array_from_one_side(expandedColumns, cc_be_list_all(anchor), true);
				expandedBoxes = cc_be_array_from_one_side_trackFromTail(expandedRows1, expandedBoxes, false);
				lastIndex = expandedColumns[expandedColumns.length - 1];


				// The last column index wins. The last row index is used only when that column
				// index is 0.
				lastIndex = (lastIndex == 0) ? expandedRows1[expandedRows1.length - 1] : lastIndex;
			}
			return this;
		}
	}

	public final class ExpandedCellCase implements SheetExecutorCellCase {
		private static final long serialVersionUID = 1L;

		int[] rowMapping;
		int[] columnMapping;
		private BoxCellElement[][] cellGrid;
		//暂时将所有的图表都存起来,等行列的扩展结束,在根据行高列宽计算width和height.
		private List pendingCharts = new ArrayList();

		/**
		 * Mappings start as identity, so each result row or column points to the template index of
		 * the same number. For example, 3 rows gives {0, 1, 2}.
		 */
		ExpandedCellCase(int rows, int columns) {
			rowMapping = new int[rows];
			for (int r = 0; r < rows; r++) {
				rowMapping[r] = r;
			}
			columnMapping = new int[columns];

			for (int c = 0; c < columns; c++) {
				columnMapping[c] = c;
			}
			cellGrid = new BoxCellElement[rows][columns];
		}

		public int[] getRowMapping() {
			return rowMapping;
		}

		public int[] advance() {
			return columnMapping;
		}

		public BoxCellElement[][] getCells() {
			return cellGrid;
		}

		public BoxCellElement getCell(int i, int j) {
			if (isValidCell(i, j)) {
				return cellGrid[i][j];
			}
			return null;
		}

		private boolean isValidCell(int i, int j) {
			return (i >= 0) && (i < cellGrid.length) && (j >= 0) && (j < cellGrid[i].length);
		}

		/**
		 * The cell always gets its coordinates and is returned. It is stored in the grid only when
		 * the position is in range.
		 */
		public BoxCellElement setCell(BoxCellElement ce, int i, int j) {
			ce.setColumn(j);
			ce.setRow(i);
			if (isInRange(i, j)) {
				cellGrid[i][j] = ce;
			}
			return ce;
		}

		private boolean isInRange(int i, int j) {
			return (i >= 0) && (i < cellGrid.length) && (j < cellGrid[0].length);
		}

		/**
		 * preElemArray must be non-empty, because its first element supplies the source box. After
		 * the merge, the source box's resultCEs holds only the merged cell.
		 */
		private BoxCellElement mergeCells(List<BoxCellElement> preElemArray, int i, int j) {
			Object tempObj = CellElementValueConverter.cv_of_ce_array(preElemArray, true);
			BoxCellElement tempCell = boxFactory.createBoxCE(tempObj, preElemArray.get(0).getBeFrom());
			tempCell.getBeFrom().resultCEs = new ArrayList<BoxCellElement>();
			tempCell.getBeFrom().resultCEs.add(tempCell);//注意将创建结果表格单元加入到表元列表里

			tempCell.setColumn(j);
			tempCell.setRow(i);
			// Child boxes that pointed at any cell from the same source box as their left or up
			// parent are repointed to the merged cell. Otherwise they would keep referring to the
			// replaced cells.
			if (tempCell.getBeFrom().sonBEs != null) {
				// 将原有Box，发出的 所有连接的新的Box单元都更换一下.
				for (int k = 0; k < tempCell.getBeFrom().sonBEs.length; k++) {
					ExpandBoxElement tempBE = tempCell.getBeFrom().sonBEs[k];
					if (tempBE.leftPE instanceof BoxCellElement && ((BoxCellElement) tempBE.leftPE).getBeFrom() == tempCell.getBeFrom()) {
						tempBE.setLeftPE((BoxCellElement) tempCell);
					}
					if (tempBE.upPE instanceof BoxCellElement && ((BoxCellElement) tempBE.upPE).getBeFrom() == tempCell.getBeFrom()) {
						tempBE.setUpPE(tempCell);
					}
				}

			}

			cellGrid[i][j] = tempCell;
			return tempCell;
		}

		/**
		 * Each entry is {insert position in the old rows, first source row, last source row,
		 * repeat count}. Entries must come in ascending position order, or the arraycopy length
		 * below goes negative. For example, {5, 2, 3, 4} puts 8 new rows before old row 5, mapped
		 * to rows 2, 3, 2, 3 and so on.
		 */
		protected void expandRows(List toInsertInfoArray) {
			int[][] insertInfos = (int[][]) toInsertInfoArray.toArray(new int[toInsertInfoArray.size()][]);

			// 需要插入的行数
			int toInsertRowCount = 0;
			for (int i = 0; i < insertInfos.length; i++) {
				toInsertRowCount += ((insertInfos[i][2] - insertInfos[i][1]) + 1) * insertInfos[i][3];
			}

			int[] oldRowMapping = rowMapping;
			rowMapping = new int[oldRowMapping.length + toInsertRowCount];
			BoxCellElement[][] oldCellGrid = cellGrid;
			cellGrid = new BoxCellElement[oldCellGrid.length + toInsertRowCount][];

			// now: 新数组中的位置, old: 原数组中的位置
			int now = 0;
			int old = 0;
			for (int k = 0; k < insertInfos.length; k++) {
				// Copies the mapping of the untouched rows before this insert point. The loop
				// below moves those rows' cells and renumbers them to their new index.
				System.arraycopy(oldRowMapping, old, rowMapping, now, insertInfos[k][0] - old);

				while (old < insertInfos[k][0]) {
					cellGrid[now] = oldCellGrid[old];
					for (int c = 0; c < cellGrid[now].length; c++) {
						if (cellGrid[now][c] != null) {
							cellGrid[now][c].setRow(now);
						}
					}
					old++;
					now++;
				}

				// 循环insertCount次
				for (int m = 0; m < insertInfos[k][3]; m++) {
					// Inserted rows take the mapping of the repeated source rows and start as
					// empty arrays as wide as the current column mapping.
					for (int i = insertInfos[k][1]; i <= insertInfos[k][2]; i++) {
						rowMapping[now] = oldRowMapping[i];
						cellGrid[now] = new BoxCellElement[columnMapping.length];
						now++;
					}
				}
			}
			System.arraycopy(oldRowMapping, old, rowMapping, now, oldRowMapping.length - old);

			// Rows after the last insert point keep their order. Only their row numbers change.
			copyRows(oldRowMapping, oldCellGrid, now, old);
		}

		private void copyRows(int[] oldRowMapping, BoxCellElement[][] oldCellGrid, int now, int old) {
			while (old < oldRowMapping.length) {
				cellGrid[now] = oldCellGrid[old];
				for (int k = 0; k < cellGrid[now].length; k++) {
					if (cellGrid[now][k] != null) {
						cellGrid[now][k].setRow(now);
					}
				}
				old++;
				now++;
			}
		}

		/**
		 * Same entry layout as expandRows, applied to columns. The mapping is rebuilt first and
		 * the cells are moved after that.
		 */
		protected void expandColumns(List toInsertArray) {
			int[][] insertInfos = (int[][]) toInsertArray.toArray(new int[toInsertArray.size()][]);

			// 总的插入列数
			int toInsertColumnCount = 0;
			for (int i = 0; i < insertInfos.length; i++) {
				toInsertColumnCount += ((insertInfos[i][2] - insertInfos[i][1]) + 1) * insertInfos[i][3];
			}

			int[] oldColumnMapping = columnMapping;
			columnMapping = new int[oldColumnMapping.length + toInsertColumnCount];
			// now: 新数组中的位置, old: 原数组中的位置
			int now = 0;
			int old = 0;
			for (int k = 0; k < insertInfos.length; k++) {
				System.arraycopy(oldColumnMapping, old, columnMapping, now, insertInfos[k][0] - old);
				now = now + (insertInfos[k][0] - old);

				old = insertInfos[k][0];
				for (int i = 0; i < insertInfos[k][3]; i++) {
					for (int j = insertInfos[k][1]; j <= insertInfos[k][2]; j++) {
						columnMapping[now] = oldColumnMapping[j];
						now++;
					}
				}
			}
			System.arraycopy(oldColumnMapping, old, columnMapping, now, oldColumnMapping.length - old);
			shiftColumns(insertInfos, toInsertColumnCount, oldColumnMapping);
		}

		private void shiftColumns(int[][] insertInfos, int toInsertColumnCount, int[] oldColumnMapping) {
			for (int i = 0; i < cellGrid.length; i++) {
				BoxCellElement[] oldRowCells = cellGrid[i];
				cellGrid[i] = new BoxCellElement[oldColumnMapping.length + toInsertColumnCount];
				int now = 0;
				int old = 0;
				for (int k = 0; k < insertInfos.length; k++) {
					while (old < insertInfos[k][0]) {
						cellGrid[i][now] = oldRowCells[old];
						if (cellGrid[i][now] != null) {
							cellGrid[i][now].setColumn(now);
						}
						old++;
						now++;
					}
					// Skips the inserted columns, so they stay null in every row. Only cells that
					// already existed get a new column number.
					now = now + (insertInfos[k][3] * ((insertInfos[k][2] - insertInfos[k][1]) + 1));
				}
				while (old < oldRowCells.length) {
					cellGrid[i][now] = oldRowCells[old];
					if (cellGrid[i][now] != null) {
						cellGrid[i][now].setColumn(now);
					}
					old++;
					now++;
				}
			}
		}

		/**
		 * Inserts insertMappings as one block before toInsertCol, without repeating it. Returns
		 * the number of columns inserted.
		 */
		protected int insertColumnMappings(int toInsertCol, int[] insertMappings) {
			int insertLen = insertMappings.length;
			int[] oldColumnMapping = columnMapping;

			columnMapping = new int[oldColumnMapping.length + insertLen];
			System.arraycopy(oldColumnMapping, 0, columnMapping, 0, toInsertCol);
			System.arraycopy(insertMappings, 0, columnMapping, toInsertCol, insertLen);
			System.arraycopy(oldColumnMapping, toInsertCol, columnMapping, toInsertCol + insertLen, oldColumnMapping.length - toInsertCol);

			for (int r = 0; r < cellGrid.length; r++) {
				BoxCellElement[] oldRowCells = cellGrid[r];

				cellGrid[r] = new BoxCellElement[oldColumnMapping.length + insertLen];

				System.arraycopy(oldRowCells, 0, cellGrid[r], 0, toInsertCol);
				System.arraycopy(oldRowCells, toInsertCol, cellGrid[r], toInsertCol + insertLen, oldRowCells.length - toInsertCol);
				int standard = 0;
				for (int i = 0, len = cellGrid[r].length; i < len; i++) {
					if (i < toInsertCol + insertLen) {
						continue;
					}

					// 插入位置之后的单元格需要平移,没有父格的横向扩展单元格除外
					BoxCellElement currentCell = cellGrid[r][i];
					if (currentCell != null) {
						CellExpandAttr currentExpandColumnCEA = currentCell.getCellExpandAttr();
						if (currentExpandColumnCEA != null) {
							// Direction-2 cells with no left or up parent, and neither parent set
							// to default, are skipped and keep their old column number. All other
							// cells after the inserted block are renumbered.
							if (currentExpandColumnCEA.getDirection() == ((byte) 2)) {
								ColumnRow leftpc = currentExpandColumnCEA.getLeftParentColumnRow();
								ColumnRow uppc = currentExpandColumnCEA.getUpParentColumnRow();
								if ((leftpc == null) && (uppc == null) && !currentExpandColumnCEA.isUpParentDefault() && !currentExpandColumnCEA.isLeftParentDefault()) {
									continue;
								}
							}
						}
						// A cell with columnSpan greater than 1 is the same object in several
						// consecutive slots. standard counts how many of those slots have been
						// seen, so every slot sets the column back to the first one. For example,
						// span 3 in slots 10, 11 and 12 gives 10 each time, and standard resets to
						// 0 after the third slot.
						if (currentCell.getColumnSpan() > 1) {
							standard++;
							int span = currentCell.getColumnSpan();
							if (standard <= span) {
								currentCell.setColumn(i + 1 - standard);
							}
							if (standard == span) {
								standard = 0;
							}
						} else {
							currentCell.setColumn(i);
						}
					}
				}
			}
			return insertMappings.length;
		}

		/**
		 * Inserts insertMappings times times. For example, 2 mappings and times 3 at row 4 gives
		 * rowLen 6: new empty rows 4 to 9, and old row 4 moves to 10.
		 */
		protected int insertRowMappings(int toInsertRow, int[] insertMappings, int times) {
			int thisLen = insertMappings.length;
			//需要插入的总插入行数
			int rowLen = insertMappings.length * times;
			int[] oldRowMapping = rowMapping;
			rowMapping = new int[oldRowMapping.length + rowLen];

			//对于之前的不用考虑,直接复制就行.
			System.arraycopy(oldRowMapping, 0, rowMapping, 0, toInsertRow);

			//insertMappings长度对于插入次数,需要循环插入.
			for (int i = 0; i < times; i++) {
				System.arraycopy(insertMappings, 0, rowMapping, toInsertRow + (i * thisLen), thisLen);
			}

			System.arraycopy(oldRowMapping, toInsertRow, rowMapping, toInsertRow + rowLen, oldRowMapping.length - toInsertRow);

			// 增加需要插入的行的位置，以便将插入的那一行的前方数据和后方数据分开来
			BoxCellElement[][] oldCellGrid = cellGrid;

			cellGrid = new BoxCellElement[oldCellGrid.length + rowLen][];
			System.arraycopy(oldCellGrid, 0, cellGrid, 0, toInsertRow);

			// 插入的行先初始化为空行
			for (int i = toInsertRow; i < toInsertRow + rowLen; i++) {
				cellGrid[i] = new BoxCellElement[columnMapping.length];
			}
			System.arraycopy(oldCellGrid, toInsertRow, cellGrid, toInsertRow + rowLen, oldCellGrid.length - toInsertRow);

			// 处理被插入行之后各个格的行数,rowSpan大于1的单元格只平移一次
			List renew = new ArrayList();


			// A rowSpan greater than 1 cell sits in several rows of the grid. It is shifted only
			// once: at its anchor slot, where its recorded row equals i - rowLen and its column
			// equals j, and only if it is not already in renew. Single-row cells just take their
			// new index.
			for (int i = toInsertRow + rowLen, len = rowMapping.length; i < len; i++) {
				for (int j = 0; j < cellGrid[i].length; j++) {
					if (cellGrid[i][j] != null) {
						if (cellGrid[i][j].getRowSpan() <= 1) {
							cellGrid[i][j].setRow(i);

						} else if ((cellGrid[i][j].getRow() >= toInsertRow) && !renew.contains(cellGrid[i][j]) && (cellGrid[i][j].getRow() == (i - rowLen)) && (cellGrid[i][j].getColumn() == j)) {

							cellGrid[i][j].setRow(cellGrid[i][j].getRow() + rowLen);
							renew.add(cellGrid[i][j]);
						}
					}
				}
			}
			return insertMappings.length;
		}

		ResultECReport createResultSheet(WorkSheet currentSheet, Actor actor) {
			AbstractResECWorkSheet rsWS = actor.createResultECWorkSheet(ExpandSheetExecutor.this);
			// A failed clone is rethrown unchecked, so no result sheet is built from a partial
			// copy.
			try {
				currentSheet.cloneWithoutCellCase(rsWS);
			} catch (CloneNotSupportedException e) {
				throw new RuntimeException(e);
			}

			rsWS = executeSheet(rsWS, currentSheet, actor, false);
			actor.cacheCellElement(rsWS, ConfigManager.getProviderInstance().getMaxCacheCellCount(), 1, false);
			return rsWS;
		}

		private ResultECBlock createResultBlock(PolyECBlock currentBlock, Actor actor) {
			ResultECBlock rsBlock = actor.createResultECBlock();

			try {
				currentBlock.cloneWithoutCellCase(rsBlock);
			} catch (CloneNotSupportedException e) {
				throw new RuntimeException(e);
			}

			rsBlock = executeBlock(rsBlock, currentBlock, actor);
			rsBlock.cacheCellElement(800, 1, false);

			return rsBlock;
		}

		/**
		 * 向pendingCharts中添加map,map中分别为:box,对象{BoxCE/Float},width,height.
		 *
		 * @param box     单元格.
		 * @param elememt 对象{BoxCE/Float}.
		 * @param width   width
		 * @param height  height.
		 */
		private void addPendingChart(BoxCellElement box, Object elememt, int width, int height) {
			Map chart = new HashMap();
			chart.put("box", box);
			chart.put("element", elememt);

			chart.put("width", width);
			chart.put("height", height);
			pendingCharts.add(chart);
		}

		private void computeChartSizes(ResultElementCase rec) {
			DynamicUnitList columnList = ReportHelper.createColumnWidthList(rec);
			DynamicUnitList rowList = ReportHelper.createRowHeightList(rec);

			int width, height;
			//每行每列的遍历检查.
			for (int i = 0; i < this.cellGrid.length; i++) {
				BoxCellElement[] rowCEs = this.cellGrid[i];
				for (int j = 0; j < rowCEs.length; j++) {
					if (rowCEs[j] != null) {
						// Only the anchor slot of a spanned cell is handled, so a chart that spans
						// several slots is queued once.
						if ((rowCEs[j].getRow()) == (i) && ((rowCEs[j].getColumn()) == (j))) {
							Object content = (rowCEs[j]).getValue();
							if (content instanceof BaseChartCollection) {
								BaseChartCollection bcc = (BaseChartCollection) content;
								BaseChartCollection cc1 = null;
								try {

									cc1 = (BaseChartCollection) ((BaseChartCollection) content).clone();
								} catch (CloneNotSupportedException e) {
								}
								// The size sums the widths or heights over the cell's span and
								// converts them to pixels at 96 dpi. For example, column 2 with
								// span 3 covers columns 2, 3 and 4.
								width = columnList.getRangeValue(rowCEs[j].getColumn(), rowCEs[j].getColumn() + rowCEs[j].getColumnSpan()).toPixI(96);
								height = rowList.getRangeValue(rowCEs[j].getRow(), rowCEs[j].getRow() + rowCEs[j].getRowSpan()).toPixI(96);
								addPendingChart(rowCEs[j], rowCEs[j], width, height);
							}
						}
					}
				}
			}

		}

		/**
		 * The name is empty when there is no calc context. Otherwise it comes from the template at
		 * the context's current sheet index.
		 */
		private String getSheetName() {
			String ecName = "";
			if (calcContext != null) {
				int index = calcContext.getCurrentSheetIndex();
				FormElementCaseProvider fec = (FormElementCaseProvider) calcContext.getTemplateByIndex(index);
				ecName = fec.getName();
			}
			return ecName;
		}

		private void dealFloatChart(Object element, int sheetIndex, String ecName, BoxCellElement elem, int width, int height, List widgetNames) {
			FloatElement fl = (FloatElement) element;
			if (!(fl.getValue() instanceof BaseChartCollection)) {
				return;
			}
			// A float element is not tied to a cell, so the current cell position is cleared
			// before the chart formulas are evaluated.
			calculator.setCurrentFromColumnRow(null);
			BaseChartCollection bcc = (BaseChartCollection) fl.getValue();
			bcc.setID("Float__" + fl.getName());
			bcc.setSheetIndex(sheetIndex);
			bcc.dealFormula(calculator);
			fl.setValue(dealWithChart(elem, calculator, bcc, width, height));
			if(bcc.dependence(calculator) != null)
			widgetNames.addAll(Arrays.asList(bcc.dependence(calculator)));
		}

		private void dealCellChart(Object element, int sheetIndex, String ecName, BoxCellElement elem, int width, int height, List widgetNames) {
			BoxCellElement bce = (BoxCellElement) element;
			if (!(bce.getValue() instanceof BaseChartCollection)) {
				return;
			}
			BaseChartCollection bcc = (BaseChartCollection) bce.getValue();
			// The ID combines the source cell and the result position, so every expanded copy of
			// the same chart gets its own ID.
			bcc.setID("Cells__" + bce.getColumnRowFrom().toString() + "__" + ColumnRow.valueOf(bce.getColumn(), bce.getRow()));
			bcc.setSheetIndex(sheetIndex);
			bcc.setECName(ecName);
			bce.setValue(dealWithChart(elem, calculator, bcc, width, height));
			//记录图表所依赖的控件
			if(bcc.dependence(calculator) != null)
			widgetNames.addAll(Arrays.asList(bcc.dependence(calculator)));
		}

		/**
		 * 用当前sheet的名字处理暂存的图表
		 */
		private void flushPendingCharts() {

			dealPendingCharts(getSheetName());
		}

		private void dealPendingCharts(String ecName) {
			// The sheet index is 0 when there is no sheet sequence. With no pending charts the
			// method returns early, and no widget is marked.
			int sheetIndex = sheetSequence == null ? 0 : sheetSequence.getCurrentSheetIndex();
			if (pendingCharts.size() == 0) {
				return;
			}

			Map chart;
			List widgetNames = new ArrayList();
			for (int i = 0; i < pendingCharts.size(); i++) {
				chart = (Map) pendingCharts.get(i);
				BoxCellElement elem = (BoxCellElement) chart.get("box");
				Object element = chart.get("element");
				int width = (Integer) chart.get("width");
				int height = (Integer) chart.get("height");

				if (element instanceof  BoxCellElement){
					dealCellChart(element,sheetIndex,ecName,elem,width,height,widgetNames);
				}else if (element instanceof FloatElement){
					dealFloatChart(element,sheetIndex,ecName,elem,width,height,widgetNames);
				}
			}
			
			//标记图表所依赖的控件
			for (int i = 0; i < cellGrid.length; i++) {
				BoxCellElement[] rowCEs = cellGrid[i];
				for (int j = 0; j < rowCEs.length; j++) {
					if (rowCEs[j] != null) {
						if ((rowCEs[j].getRow()) == (i) && ((rowCEs[j].getColumn()) == (j))) {
							markChartWidget(rowCEs[j], widgetNames);
						}
					}
				}
			}
			
			// Cleared so that a later call does not process these charts again.
			pendingCharts.clear();
		}
		
		private void markChartWidget(BoxCellElement box, List widgetNames){
			if(!(box instanceof WidgetAttrElem)){
				return;
			}
			
			Widget widget = ((WidgetAttrElem)box).getWidget();
			
			if(isChartWidget(widgetNames, widget)){
				widget.setChartRelated(true);
			}
		}
		
		private boolean isChartWidget(List widgetNames, Widget widget){
			// A name matches only when the dependency list holds it with a "$" prefix, in all
			// lower or all upper case. Mixed-case entries are not matched.
			return widget != null && widget.getWidgetName() != null && (widgetNames.contains("$" + widget.getWidgetName().toLowerCase()) || widgetNames.contains("$" + widget.getWidgetName().toUpperCase()));
		}

		private ResultECBlock executeBlock(ResultECBlock resultBlock, PolyECBlock currentBlock, Actor actor) {
			// The cell case must be set before the namespace and calculator attributes are built
			// from the block. Charts are sized only after the cells are prepared and the floats
			// adjusted, because their size depends on the final row heights and column widths.
			resultBlock.setCellCase(this);
			//如果resultBlock是个ResultElementCase,为之建NameSpace
			NameSpace polySheetNS = prepareNameSpace(resultBlock, templateElementCase, actor);
			calculator.setAttribute(ElementCase.KEY, resultBlock);
			calculator.setAttribute(Report.KEY, templateReport);
			calculator.setAttribute(TableDataSource.KEY, templateReport.getBook());
			processReport(templateReport, true);
			prepareBlockCells(resultBlock, actor);
			//the current sheet adjustFloats
			adjustFloatElements(resultBlock, ReportHelper.createRowHeightList(currentBlock), ReportHelper.createColumnWidthList(currentBlock));
			computeChartSizes(resultBlock);
			
			dealPendingCharts(resultBlock.getBlockName());
			
			CellScriptHelper.dealFloatElements(resultBlock, this.calculator);
			resultBlock.recalculateCellCase();

			// The mapping is read before the namespace is removed. Index 0 holds the rows and
			// index 1 the columns.
			int[][] mappings = calculateMapping(resultBlock);
			calculator.removeNameSpace(polySheetNS);
			resultBlock.setRowMappingArray(mappings[0]);
			resultBlock.setColumnMappingArray(mappings[1]);
			return resultBlock;
		}

		public AbstractResECWorkSheet executeSheet(AbstractResECWorkSheet rsWS, WorkSheet currentSheet, Actor actor, boolean cache) {
			rsWS.setCellCase(this);
			//如果rsWS是个ResultElementCase,为之建NameSpace
			NameSpace sheetNS = prepareNameSpace(rsWS, templateElementCase, actor);
			calculator.setAttribute(ElementCase.KEY, rsWS);
			calculator.setAttribute(Report.KEY, rsWS);
			calculator.setAttribute(TableDataSource.KEY, currentSheet.getTableDataSource());
			processReport(rsWS, false);
			prepareSheetCells(rsWS, actor, cache);
			mapFreezePane(rsWS);

			//the current sheet adjustFloats
			adjustFloatElements(rsWS, ReportHelper.createRowHeightList(currentSheet), ReportHelper.createColumnWidthList(currentSheet));
			computeChartSizes(rsWS);
			flushPendingCharts();
			CellScriptHelper.dealFloatElements(rsWS, this.calculator);

			// toPageSheet may return a different sheet, so the recalculation and the mappings
			// below must use the returned one.
			rsWS = toPageSheet(rsWS, currentSheet);
			rsWS.recalculateCellCase();

			int[][] mappings = calculateMapping(rsWS);
			calculator.removeNameSpace(sheetNS);
			rsWS.setRowMappingArray(mappings[0]);
			rsWS.setColumnMappingArray(mappings[1]);

			return rsWS;
		}

		private AbstractResECWorkSheet toPageSheet(AbstractResECWorkSheet rsWS, WorkSheet currentSheet) {
			// The sheet is re-expanded only for a page sheet whose template is a WorkSheet with
			// sheet attributes whose direction is not 2. Otherwise rsWS is returned as it is.
			if (rsWS instanceof PageRWorkSheet) {
				if (currentSheet.getTemplateReport() instanceof WorkSheet) {
					WorkSheet sheet = (WorkSheet) currentSheet;
					if (sheet.getWorkSheetAttr() != null && sheet.getWorkSheetAttr().getDirection() != 2) {
						rsWS = expandSheet((PageRWorkSheet) rsWS, sheet.getWorkSheetAttr());
					}
				}
			}
			return rsWS;
		}
	}
}
