package com.fr.report.core.calc;

import com.fr.base.BaseFormula;
import com.fr.base.DsDynamicParamsKey;
import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.base.Style;
import com.fr.cache.list.IntList;
import com.fr.data.impl.AbstractDBDataModel;
import com.fr.data.impl.Group;
import com.fr.data.impl.GroupColumnMap;
import com.fr.data.impl.GroupList;
import com.fr.data.impl.Grouper;
import com.fr.general.Inter;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.performance.PerformanceManager;
import com.fr.plugin.ExtraClassManager;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.finegrain.CellPrivilegeControl;
import com.fr.privilege.finegrain.ColumnRowPrivilegeControl;
import com.fr.privilege.finegrain.FloatPrivilegeControl;
import com.fr.privilege.finegrain.PrivilegeControl;
import com.fr.report.ExtraReportClassManager;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.CellHelper;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.cellcase.CellElementCaseHelper;
import com.fr.report.core.calc.box.BoxCEContext;
import com.fr.report.core.block.BlockSequenceExecutor;
import com.fr.report.core.sheet.SheetExecutor;
import com.fr.report.core.sheet.SheetSequenceExecutor;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.fun.CellValueProvider;
import com.fr.report.stable.fun.Actor;
import com.fr.script.Calculator;
import com.fr.script.CurrentValueNameSpace;
import com.fr.stable.ColumnRow;
import com.fr.stable.DeathCycleException;
import com.fr.stable.FormulaProvider;
import com.fr.stable.Primitive;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.collections.map.LongMap;
import com.fr.stable.fun.FunctionProcessor;
import com.fr.stable.monitor.MemoryAlarmException;
import com.fr.stable.monitor.MemoryHelper;
import com.fr.stable.script.CalculatorKey;
import com.fr.stable.script.ExTool;
import com.fr.stable.script.Expression;
import com.fr.stable.unit.UNIT;
import antlr.ANTLRException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ExpandSheetExecutor extends SheetExecutor {

	private TemplateElementCase templateCase;
	private int currentIndex;
	private CellLinkInfo[][] cellBoxes;
	private ExpandBox[][] expandBoxes;
	private boolean[][] cellCalculated;	// 跟具体的位置相关

	private CellResultTable resultTable;

	// 保存正在计算的单元格集合
	private Set<ColumnRow> calculatingCells = new HashSet<ColumnRow>();

	// 运行数据
	private BoxCEFactory boxFactory;
	private SheetSequenceExecutor sheetSequence;
	private BlockSequenceExecutor blockExecutor;
	private BoxCEContext calcContext;
	private LongMap longCache = new LongMap();
	private ExTool exTool = new CellRelationTool(this);

	// calculator attrs
	private static final CalculatorKey currentSheetExecutorKey;
	private static final CalculatorKey linkedListKey;
	private static final CalculatorKey beCcSetKey;

	private final LeadProcessor columnLeadProcessor = new LeadProcessor(CellHelper.COL_LEAD_HELPER,
			CellElementCaseHelper.COL_LEAD_HELPER, BoxCEHelper.COL_LEAD_HELPER, BoxHelper.COL_LEAD_HELPER, false) {
	};

	/**
	 * Expands one grouping level per column: level j reads the box at column locateCRCoord[1] + j,
	 * row locateCRCoord[0]. The i-th name in tmpGroupNameList feeds the i-th son box of that
	 * level.
	 */
	private void expandGroupData(DataModel dm, int[] cols, int directionField, Grouper[] sortArrays, int[] locateCRCoord) {

		AbstractDBDataModel ds = (AbstractDBDataModel) dm;

		Object[] groupObjects = null;
		try {
			groupObjects = ds.iterateResultSet4Group(cols, directionField, sortArrays);
		} catch (Exception ex) {
			FRContext.getLogger().error(ex.getMessage());
		}
		List<String> tmpGroupNameList = new ArrayList<String>();
		// Seeded with a single prefix so the first level does exactly one lookup, for one parent.
		tmpGroupNameList.add("");
		for (int j = 0; j < groupObjects.length; j++) {
			List<ExpandBoxElement> sonBoxes = getCellBox(ColumnRow.valueOf(j + locateCRCoord[1], locateCRCoord[0]),
					false).getSons();
			GroupColumnMap data = (GroupColumnMap) groupObjects[j];
			ArrayList<String> newGroupNameList = new ArrayList<String>();
			// Assumes the level has at least as many son boxes as there are prefixes carried down
			// from the previous level.
			for (int i = 0; i < tmpGroupNameList.size(); i++) {
				String groupName = tmpGroupNameList.get(i);
				GroupList groupList = data.get(groupName);
				if (groupList != null) {
					ArrayList grouprs = groupList.getG();
					ArrayList<BoxCellElement> sons = new ArrayList<BoxCellElement>();
					fillGroupExtends(directionField, j, sonBoxes, newGroupNameList, i, groupName, grouprs, sons);
					sonBoxes.get(i).cc_ce_array(sons);
				}
			}
			// No group at this level produced a name, so every son box gets one NULL placeholder.
			// The list carried forward is then empty, so every later level lands here too and also
			// gets placeholders.
			if (newGroupNameList.size() == 0) {
				int length = sonBoxes.size();
				for (int i = 0; i < length; i++) {
					ArrayList<BoxCellElement> result = new ArrayList<BoxCellElement>();
					// 没有分组数据时以空值占位
					result.add(boxFactory.createBoxCEExtend(new int[0], Primitive.NULL, sonBoxes.get(i)));
					sonBoxes.get(i).cc_ce_array(result);
				}
			}
			tmpGroupNameList = newGroupNameList;
			// Relations are refreshed after each level, before the next column's boxes are read.
			refresh_be_array_relation(sonBoxes);
		}
	}

	/**
	 * Builds the prefixes for the next level. Up to directionField (or always, when it is -1) each
	 * group adds its value to the prefix, so the next level splits per group. Beyond it every
	 * group repeats the bare prefix. Example: prefix "A", groups x and y give "Ax", "Ay" at or
	 * before directionField, and "A", "A" after it.
	 */
	private void fillGroupExtends(int directionField, int currentIndex, List<ExpandBoxElement> sonBEs,
			ArrayList<String> newGroupNameList, int index, String prefixGroupName, ArrayList grouprs,
			List<BoxCellElement> result) {
		for (int k = 0; k < grouprs.size(); k++) {
			Group group = (Group) grouprs.get(k);
			String groupName = group.getValue().toString();
			IntList intList = group.getArray();
			// A group without an index list is passed on with a null row array.
			int[] array = intList == null ? null : intList.toArray();
			result.add(boxFactory.createBoxCEExtend(array, group.getValue(), sonBEs.get(index)));
			if (directionField == -1 || currentIndex <= directionField) {
				newGroupNameList.add(prefixGroupName + groupName);
			} else {
				newGroupNameList.add(prefixGroupName);
			}
		}
	}

	// 释放数据并通知actor，记录执行耗时
	private void finishActor(Actor pa, long starttime) {

		releaseTableData();
		pa.release(this);

		// 写log
		long endTime = System.currentTimeMillis();
		long costTime = endTime - starttime;
		FRContext.getLogger().info(Inter.getLocText("INFO-End_Executing_Report") + "\t:" + costTime + "ms!");
	}

	/**
	 * Called with false by checkMemory. Table data is kept for the caller to release.
	 */
	@Override
	public void releaseWithoutTableData(boolean isSheetClose) {

		this.templateCase = null;
		this.calculator = null;
		this.parameterMap = null;
		this.cellBoxes = null;
		this.cellCalculated = null;

		if (!isSheetClose) {
			if (resultTable != null) {
				int releaseRowLength = resultTable.cellGrid.length;
				for (int rr = 0; rr < releaseRowLength; rr++) {
					int releaseColumnLength = resultTable.cellGrid[rr].length;
					for (int cc = 0; cc < releaseColumnLength; cc++) {
						BoxCellElement releaseValue = resultTable.cellGrid[rr][cc];
						if (releaseValue != null) {
							// A merged cell may occupy several grid slots. Only the slot matching
							// its own row and column is cleared, so each element is handled once.
							if (releaseValue.getColumn() == cc && releaseValue.getRow() == rr) {
								releaseValue.setLeftSonBe(null);
							}
						}
					}
				}

				this.expandBoxes = null;
				this.longCache = null;
			}
		}

		this.sheetSequence = null;
		this.blockExecutor = null;
		this.exTool = null;
		this.resultTable = null;
		this.calculatingCells = null;
	}

	// 首先建立家族关系
	List[] buildGenealogyAndCheckSheetExecuteSequence() {
		this.cellBoxes = new CellLinkInfo[templateCase.getRowCount()][templateCase.getColumnCount()];
		HashSet<CellElement> beva_tr = new HashSet<CellElement>();
		// 关联sil或者bil
		Iterator<TemplateCellElement> iter = templateCase.cellIterator();
		List silList = new ArrayList();
		List bilList = new ArrayList();
		int i = 0;
		String[] roles = PrivilegeManager.getRoleFromCalculator(this.calculator);
		// 应用权限控制
		applyPrivilegeControl(roles);
		// 处理单元格
		while (iter.hasNext()) {
			TemplateCellElement ce = iter.next();
			if (ce != null) {
				CellPrivilegeControl pc = ce.getCellPrivilegeControl();
				if (pc.checkInvisible(roles)) {
					// 隐藏无权限控制的单元格
					FunctionProcessor process = ExtraClassManager.getInstance().getFunctionProcessor();
					if(!pc.isEmpty() && process != null){
                        process.recordFunction(FunctionProcessor.PRIVILEGE_CONTROL);
                    }
					ce.setValue("");
					ce.setStyle(Style.DEFAULT_STYLE);
				} else {
					// 替换无权限控制的内容
					Object obj = pc.getNewValueFromRole(roles);
					if (obj != null) {
						ce.setValue(obj);
					}
					Object cevalue = ce.getValue();
					if (cevalue instanceof BaseFormula) {
						try {
							BaseFormula formulaContent = (BaseFormula) cevalue;
							Expression exp = formulaContent.parse(calculator);
							exp.trav4HuntSIL(silList);
							exp.trav4HuntBIL(bilList);
						} catch (ANTLRException exp) {
							FRContext.getLogger().error(exp.getMessage(), exp);
						}
					}
				}
			}

			createFamilyMember(ce, beva_tr);
			// True at i = 0, 8, 16 …, so memory is checked once every 8 cells.
			if ((i++ & 7) == 0) {
				checkMemory();
			}
		}
		return new List[] { silList, bilList };
	}

	// 应用权限控制
	private void applyPrivilegeControl(String[] roles) {
		// 对列、行控制权限
		hidePrivilegedColumnsAndRows(roles);
		// 根据浮动元素权限控制的结果删除有控制的浮动元素
		removePrivilegedFloats(roles);
	}

	// 根据权限控制情况隐藏列，隐藏行
	private void hidePrivilegedColumnsAndRows(String[] roles) {
		// 控制列权限
		int coloumnCount = templateCase.getColumnCount();
		for (int i = 0; i < coloumnCount; i++) {
			ColumnRowPrivilegeControl columnPC = templateCase.getColumnPrivilegeControl(i);
			if (columnPC.checkInvisible(roles)) {
				// 宽层设置为0表示隐藏
				templateCase.setColumnWidth(i, UNIT.ZERO);
			}
			recordPrivilegeFunction(columnPC);
		}
		// 控制行权限
		int rowCount = templateCase.getRowCount();
		for (int i = 0; i < rowCount; i++) {
			ColumnRowPrivilegeControl rowPC = templateCase.getRowPrivilegeControl(i);
			if (rowPC.checkInvisible(roles)) {
				// 高层设置为0表示隐藏
				templateCase.setRowHeight(i, UNIT.ZERO);
			}
			recordPrivilegeFunction(rowPC);
		}
	}

	private void recordPrivilegeFunction(PrivilegeControl privilegeControl) {
		FunctionProcessor process = ExtraClassManager.getInstance().getFunctionProcessor();
		if(!privilegeControl.isEmpty() && process != null){
			process.recordFunction(FunctionProcessor.PRIVILEGE_CONTROL);
		}
	}

	// 根据浮动元素权限控制的结果删除有控制的浮动元素
	private void removePrivilegedFloats(String[] roles) {
		Iterator iterator = templateCase.floatIterator();
		List<String> floatNames = new ArrayList<String>();
		while (iterator.hasNext()) {
			FloatElement floatElement = (FloatElement) iterator.next();
			FloatPrivilegeControl fpc = floatElement.getFloatPrivilegeControl();
			if (fpc.checkInvisible(roles)) {
				floatNames.add(floatElement.getName());
			}
			recordPrivilegeFunction(fpc);
		}
		/**
		 * 不能在上面的遍历iterator里面修改floats， 因此将需要删除的浮动元素在遍历时添加到floatNames中
		 */
		int size = floatNames.size();
		for (int i = 0; i < size; i++) {
			templateCase.removeFloatElement(floatNames.get(i));
		}
	}

	/**
	 * Memoised in cellBoxes. beva_tr holds only the chain being built right now, so reaching a
	 * cell already on it means its parent links form a cycle. Parents are built first so the new
	 * CellLinkInfo can point to them.
	 */
	private CellLinkInfo createFamilyMember(TemplateCellElement ce, Set<CellElement> beva_tr) {

		if (ce == null) {
			return null;
		}
		if (cellBoxes[ce.getRow()][ce.getColumn()] != null) {
			return cellBoxes[ce.getRow()][ce.getColumn()];
		}
		if (beva_tr.contains(ce)) {
			beva_tr.add(ce);
			throw new DeathCycleException(Inter.getLocText("FR-Engine_NS_exception_deathCircle") + beva_tr);
		}
		beva_tr.add(ce);
		TemplateCellElement tce1 = null, tce2 = null;
		CellExpandAttr cea = ce.getCellExpandAttr();
		ColumnRow cr;
		CellLinkInfo lp = null, up = null;
		if ((cr = cea.getLeftParentColumnRow()) != null) {
			tce1 = templateCase.getTemplateCellElement(cr.column, cr.row);
			lp = createFamilyMember(tce1, beva_tr);
		}
		if ((cr = cea.getUpParentColumnRow()) != null) {
			tce2 = templateCase.getTemplateCellElement(cr.column, cr.row);
			up = createFamilyMember(tce2, beva_tr);
		}
		CellLinkInfo son = new CellLinkInfo(ce, lp, up);
		cellBoxes[ce.getRow()][ce.getColumn()] = son;
		// Leaves the chain once built, so two cells sharing an ancestor are not taken for a cycle.
		beva_tr.remove(ce);
		return linkFamilyMember(lp, up, son);
	}

	/**
	 * A cell that is both left and up parent of the same son lists that son twice in its children.
	 */
	private CellLinkInfo linkFamilyMember(CellLinkInfo lp, CellLinkInfo up, CellLinkInfo son) {
		if (lp != null) {
			if (lp.children == null) {
				lp.children = new ArrayList<CellLinkInfo>();
			}
			lp.children.add(son);
		}
		if (up != null) {
			if (up.children == null) {
				up.children = new ArrayList<CellLinkInfo>();
			}
			up.children.add(son);
		}
		return son;
	}

	/**
	 * Memoised in expandBoxes, which must be allocated before the first call. Each parent's sonBEs
	 * array was sized from its children list, so the indexOf/lastIndexOf positions below are valid
	 * slots. When one cell is both parents, the first slot comes from the left link and the last
	 * from the up link, so both are filled.
	 */
	private ExpandBox createBlockExecution(CellLinkInfo son) {

		if (son == null) {
			return null;
		}
		ExpandBox fe = null;
		ExpandBoxElement lpBE = null, upBE = null, sonBE = null;
		TemplateCellElement tce = son.element;

		// father并非肯定是第一个element，也可能是最后一个element，取决于upParent和leftParent在其children
		// list中的相对位置
		int fatherIndex = -1, sonIndex = -1;
		if ((fe = expandBoxes[tce.getRow()][tce.getColumn()]) != null) {
			return fe;
		}
		if (son.leftParent != null) {
			fe = createBlockExecution(son.leftParent);
			// At this point a parent box still holds exactly one son, the element it was created
			// with.
			lpBE = (ExpandBoxElement) fe.getSons().get(0);
			fatherIndex = son.leftParent.children.indexOf(son);
		}
		if (son.upParent != null) {
			fe = createBlockExecution(son.upParent);
			upBE = (ExpandBoxElement) fe.getSons().get(0);
			sonIndex = son.upParent.children.lastIndexOf(son);
		}
		sonBE = boxFactory.createBE(lpBE, upBE);
		List<BoxCellElement> deout = new ArrayList<BoxCellElement>();
		deout.add(sonBE);

		fe = expandBoxes[tce.getRow()][tce.getColumn()] = new ExpandBox(deout, tce);
		fe.setElementCase(templateCase);
		if (son.children != null) {
			// Leaf cells keep a null sonBEs.
			sonBE.sonBEs = new ExpandBoxElement[son.children.size()];
		}

		if (lpBE != null) {
			lpBE.sonBEs[fatherIndex] = sonBE;
		}
		if (upBE != null) {
			upBE.sonBEs[sonIndex] = sonBE;
		}
		return fe;
	}

	/**
	 * Each cell is calculated at most once, after its left and up parents, so their results exist
	 * before its own sons are computed. The position includes the spans. If calculation throws,
	 * the cell stays in calculatingCells and is never marked calculated.
	 */
	private void calculateCell(TemplateCellElement element, boolean para_response) {
		if (element == null) {
			return;
		}

		if (cellCalculated[element.getRow()][element.getColumn()]) {
			// 已经计算过的单元格不再重复计算
			return;
		}

		// 依次交给CellValueProvider处理单元格的值
		Set set = ExtraReportClassManager.getInstance().getArray("CellValueProvider");
		for (Iterator iterator = set.iterator(); iterator.hasNext();) {
			CellValueProvider cce = (CellValueProvider) iterator.next();
			element.setValue(cce.process(element.getValue(), calculator));
		}
		ColumnRow valueOf = ColumnRow.valueOf(element.getColumn(), element.getRow(), element.getColumnSpan(),
				element.getRowSpan());
		// Re-entering a cell still in progress means its dependencies loop back to it.
		if (calculatingCells.contains(valueOf)) {
			calculatingCells.add(valueOf);
			throw new DeathCycleException(Inter.getLocText("FR-Engine_NS_exception_deathCircle") + calculatingCells);
		}
		calculatingCells.add(valueOf);

		List parameters = new ArrayList();
		collectCellParameters(element, parameters);
		// Parameters are loaded into the calculator before the parents are calculated.
		fillParameters(parameters);// 把容器中的参数填充到计算器中
		parameters.clear();

		CellLinkInfo cmt = cellBoxes[element.getRow()][element.getColumn()];

		if (cmt != null && cmt.leftParent != null) {
			calculateCell(cmt.leftParent.element, para_response);
		}
		if (cmt != null && cmt.upParent != null) {
			calculateCell(cmt.upParent.element, para_response);
		}

		ExpandBox deout = getCellBox(valueOf, false);

		List<ExpandBoxElement> sons = deout.getSons();

		List createtiming = (List) calculator.getAttribute(beCcSetKey);
		LinkedList tLinkedList = (LinkedList) calculator.getAttribute(linkedListKey);
		ExpandSheetExecutor tsheetProt = (ExpandSheetExecutor) calculator.getAttribute(currentSheetExecutorKey);
		calculateCellAndRefresh(para_response, valueOf, sons, createtiming, tLinkedList, tsheetProt);

		calculatingCells.remove(valueOf);
		cellCalculated[valueOf.row][valueOf.column] = true;
	}

	private void calculateCellAndRefresh(boolean para_response, ColumnRow tb, List<ExpandBoxElement> sons,
			List createtiming, LinkedList tLinkedList, ExpandSheetExecutor tsheetProt) {
		if (PerformanceManager.isUsePerformanceRecorder()) {
			long start = System.nanoTime();
			runCellCalculation(sons, createtiming, tLinkedList, tsheetProt);
			long end = System.nanoTime();
			PerformanceManager.getRecorder().recordCellCalculateTime(tb.toString(), end - start);
		} else {
			runCellCalculation(sons, createtiming, tLinkedList, tsheetProt);
		}
		// 参数响应时不刷新扩展关系
		if (!para_response) {
			refresh_be_array_relation(sons);
		}
	}

	/**
	 * 运行单元格计算
	 */
	private void runCellCalculation(List<ExpandBoxElement> sons, List createtiming, LinkedList tLinkedList,
			ExpandSheetExecutor tsheetProt) {
		int ij = 0, size = sons.size();
		for (; ij < size; ij++) {
			// True at 0, 4096, 8192 …, so memory is checked once per 4096 son boxes.
			if ((ij & 0xFFF) == 0) {
				checkMemory();
			}
			sons.get(ij).cc_ce_array(calculator, createtiming, tLinkedList, tsheetProt);
		}
	}

	/**
     * 获取参系行列位置处的单元格
     * 
     * @param column 指定列
     * @param row    指定行
     * @return 参系单元格
     */
	public CellLinkInfo getCellFamilyMember(int column, int row) {
		return cellBoxes[row][column];
	}

	/**
	 * 对扩展后的单元格进行排序
	 * 
	 * @param tce
	 *            扩展单元格
	 */
	private void sortExpandedCells(TemplateCellElement tce) {
		if (tce == null) {
			return;
		}
		CellExpandAttr cellExpandAttr = tce.getCellExpandAttr();
		String sortFormulaString = cellExpandAttr.getSortFormula();
		int length = sortFormulaString == null ? 0 : sortFormulaString.length();
		if (length > 0 && sortFormulaString.startsWith("="))
			sortFormulaString = sortFormulaString.substring(1);
		if (StringUtils.isBlank(sortFormulaString)) {
			return;
		}

		ExpandBox pe = getCellBox(tce.getColumn(), tce.getRow(), false);
		List<ExpandBoxElement> sons = pe.getSons();
		if (sons.isEmpty()) {
			return;
		}
		sortExpandedElements(cellExpandAttr, sortFormulaString, sons);
	}

	/**
	 * Each son box is sorted on its own; lists of 0 or 1 results are left alone. While the formula
	 * runs, the element is pushed on the linked list and its value is the current value.
	 * removeLast pairs with that push. An evaluation error leaves the key null. Arrays.sort on
	 * objects is stable, so equal keys keep their expanded order. Result indexes are rewritten
	 * 1-based.
	 */
	private void sortExpandedElements(CellExpandAttr cellExpandAttr, String sortFormulaString,
			List<ExpandBoxElement> sons) {
		int len = sons.size();
		for (int i = 0; i < len; i++) {
			List<BoxCellElement> results = sons.get(i).resultCEs;
			if (results == null || results.size() <= 1) {
				continue;
			}
			CellSortKey[] keys = new CellSortKey[results.size()];
			LinkedList tll = (LinkedList) calculator.getAttribute(linkedListKey);
			CurrentValueNameSpace ns = new CurrentValueNameSpace(null);
			calculator.pushNameSpace(ns);
			int idx = 0, size = results.size();
			for (; idx < size; idx++) {
				Object value = null;
				tll.add(results.get(idx));
				ns.setCurrentValue(results.get(idx).getValue());
				try {
					value = calculator.evalValue(sortFormulaString);
				} catch (UtilEvalError e) {
					String errorMessage = "error happens at After-Expand.sort" + "\nformula expression is "
							+ sortFormulaString + "\nerror message is " + e.getMessage();
					FRContext.getLogger().error(errorMessage, e);
				}
				tll.removeLast();
				keys[idx] = new CellSortKey(results.get(idx), value);
			}
			calculator.removeNameSpace(ns);
			Arrays.sort(keys, new CellOrderComparator(cellExpandAttr.getOrder()));
			for (idx = 0, size = keys.length; idx < size; idx++) {// 排序结果就地写回
				results.set(idx, (BoxCellElement) keys[idx].getCell());
				results.get(idx).mark_result_index(idx + 1);
			}
		}
	}

	/**
	 * 是否有按指定列/行排序的属性
	 */
	private boolean hasSortOrder(TemplateCellElement expElement) {

		if (expElement != null) {
			CellExpandAttr expAttr = expElement.getCellExpandAttr();
			if ((expAttr != null) && (expAttr.getOrder() != 0)) {
				return true; // 0表示不排序
			}
		}

		return false;
	}

	/*
	 * 返回一个扩展单元格数组
	 */
	protected List<BoxCellElement> dealWithBEDSColumn(ExpandBoxElement sonBE, DSColumn information) {

		Object[] dsName_dm = dealWithDsName(information.getDSName());
		String ky = (String) dsName_dm[0];
		DataModel dm = (DataModel) dsName_dm[1];

		if (dm == null) {
			// 从容器或者数据集中获取datamodel.
			dm = resolveDataModel(sonBE, information, ky, dm);
		}

		int result_column = 0;
		try {
			result_column = dm.getColumnCount();
		} catch (TableDataException e) {
			FRContext.getLogger().error(e.getMessage(), e);
			throw new RuntimeException(e.getMessage(), e);
		}
		int column_spec = information.getColumn().getColumnIndex(dm, calculator);
		int[] rowSpec = null;

		if (column_spec >= -1 && column_spec < result_column) {// 列索引在[-1, 列数)范围内时才取行
			rowSpec = getRowIndexes(sonBE, dm, information);
			sonBE.setSourceDSName(ky);
			sonBE.setSourceResultSet(dm);
		} else {
			rowSpec = new int[0];
		}

		return createDSColumnExtends(sonBE, information, dm, column_spec, rowSpec);
	}

	private List<BoxCellElement> createDSColumnExtends(ExpandBoxElement sonBE, DSColumn information, DataModel dm,
			int column_spec, int[] rowSpec) {
		// 排序；过滤，生产扩展单元格;
		com.fr.report.cell.cellattr.core.group.Group[] groups = information
				.dealwith_condition_group_sort_select_result(dm, column_spec, rowSpec, calculator);
		int length = groups.length;
		List<BoxCellElement> result = new ArrayList<BoxCellElement>();
		// No groups still yields one cell: a NULL value with an empty row array.
		if (length == 0) {
			result.add(boxFactory.createBoxCEExtend(new int[0], Primitive.NULL, sonBE));
			return result;
		}

		for (int j = 0; j < length; j++) {
			result.add(boxFactory.createBoxCEExtend(groups[j].getArray(), groups[j].getValue(), sonBE));
			// True at j = 4095, 8191 …, so memory is checked after each 4096 cells created, not
			// before the first.
			if (((j + 1) & 0xFFF) == 0) {
				checkMemory();
			}
		}

		return result;
	}

	/**
	 * A reselecting column never inherits a parent's model. Otherwise the parents' model with the
	 * same name is preferred, then a parameterised or a plain lookup by name.
	 */
	private DataModel resolveDataModel(ExpandBoxElement sonBE, DSColumn information, String ky, DataModel dm) {
		if (!information.isReselect()) {
			dm = cc_be_source_resultset(sonBE, ky);
		}
		if (dm == null) {
			if (information.getParameters().length > 0) {
				// 替换title的参数，生成动态名字
				dm = getParameterizedDataModel(ky, information.getParameters());
			} else {
				dm = __s_name2ResultSet(ky);
			}
		}
		return dm;
	}

	/**
     * 检测内存
     */
	public void checkMemory() {

		try {
			MemoryHelper.getMemoryAlarmProcessor().interruptIfConditionMet();
		} catch (MemoryAlarmException mae) {
			releaseWithoutTableData(false);
			throw mae;// 向上层抛出
		}
	}

	/**
     * 获取要参数化的数据集
     * 
     * @param ky 数据名字
     * @param params 参数集
     * @return 数据集
     */
	private DataModel getParameterizedDataModel(String ky, Parameter[] params) {
		DataModel dm = null;
		// 参数的值，可以是汉字，也可以是公式
		Map map = new HashMap();
		int pl = params.length;
		for (int i = 0; i < pl; i++) {
			Object value = params[i].getValue();
			if (value instanceof FormulaProvider) {
				FormulaProvider fp = ((FormulaProvider) value);
				if (!fp.isEmpty()) {
					try {
						value = fp.evalValue(calculator);
					} catch (UtilEvalError uee) {
						FRContext.getLogger().error(uee.getMessage(), uee);
					}
				}
			}
			map.put(params[i].getName(), value);
		}
		String dynamicKey = (new DsDynamicParamsKey(ky, map)).toString();
		if (liveDataModelMap.containsKey(dynamicKey)) {
			dm = (DataModel) liveDataModelMap.get(dynamicKey);
		} else {
			dm = __us_name2New_ResultSet(ky, map);
			liveDataModelMap.put(dynamicKey, dm);
		}
		return dm;
	}

	/**
	 * Searches both parents for a model named para_ds. When both have one, direction 0 picks the
	 * left one, 1 the up one, and any other value gives null.
	 */
	public DataModel cc_be_source_resultset(ExpandBoxElement parameter_be, String para_ds) {
		if (parameter_be == null || para_ds == null) {
			return null;
		}

		DataModel d1 = getDataModelFromBeFrom((BoxCellElement) parameter_be.leftPE, para_ds);
		DataModel d2 = getDataModelFromBeFrom((BoxCellElement) parameter_be.upPE, para_ds);

		if (d1 == null && d2 == null) {
			return null;
		} else if (d1 == null) {
			return d2;
		} else if (d2 == null) {
			return d1;
		} else {
			if (parameter_be.get_ce_from().getCellExpandAttr() != null) {
				if (parameter_be.get_ce_from().getCellExpandAttr().getDirection() == 0) {
					return d1;
				} else if (parameter_be.get_ce_from().getCellExpandAttr().getDirection() == 1) {
					return d2;
				}
			}
		}
		return null;
	}

	/**
	 * Only expanded cells carry a source. If the name differs, the search continues through the
	 * parents of the box the cell came from.
	 */
	private DataModel getDataModelFromBeFrom(BoxCellElement ce, String para_ds) {
		if (ce == null || para_ds == null) {
			return null;
		}
		if (!(ce instanceof ExpandBoxCE)) {
			return null;
		}

		if (ce.getBeFrom().getSourceDSName() != null && ce.getBeFrom().getSourceDSName().equals(para_ds)) {
			return ce.getBeFrom().getSourceDataModel();
		} else {
			return cc_be_source_resultset(ce.getBeFrom(), para_ds);
		}
	}

	@Override
	public Calculator getCurrentCalculator() {

		return this.calculator;
	}

	public Calculator getCalculator() {
		return this.calculator;
	}

	/**
	 * 得到维度对应的行索引
	 */
	private int[] getRowIndexes(ExpandBoxElement sonBE, DataModel dm, DSColumn information) {
		if (dm == null) {
			return new int[0];
		}
		int[] rowSpec;
		// 如果是独立数据列，则取数据模型重头开始的所有行
		if (information.isReselect()) {
			try {
				rowSpec = IntList.getRangeFromCache(dm.getRowCount());
			} catch (TableDataException e) {
				FRContext.getLogger().error(e.getMessage(), e);
				rowSpec = new int[0];
			}
		}
		// 如果是依赖的，则取对应的源数据索引
		else {
			rowSpec = cc_be_source(sonBE, dm);
		}

		return rowSpec == null ? new int[0] : rowSpec;
	}
}
