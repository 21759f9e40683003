package com.fr.report.core.calc;

import com.fr.base.BaseFormula;
import com.fr.base.FRContext;
import com.fr.base.TemplateUtils;
import com.fr.base.headerfooter.FormulaHFElement;
import com.fr.base.headerfooter.HFElement;
import com.fr.base.headerfooter.ImageHFElement;
import com.fr.calculate.cell.BoxCEProvider;
import com.fr.form.ui.Widget;
import com.fr.general.PageCalObj;
import com.fr.js.NameJavaScriptGroup;
import com.fr.plugin.ExtraClassManager;
import com.fr.report.cell.AbstractCellElement;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.CellHelper;
import com.fr.report.cell.ResultCellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.cell.cellattr.core.attribute.CellElementAttribute;
import com.fr.report.cell.cellattr.core.attribute.OptionalAttribute;
import com.fr.report.cell.cellattr.core.attribute.SharedOptionalAttribute;
import com.fr.report.cell.cellattr.highlight.HighlightGroup;
import com.fr.report.cellcase.CellElementCaseHelper;
import com.fr.report.cellcase.SheetExecutorCellCase;
import com.fr.report.core.block.BlockSequenceExecutor;
import com.fr.report.core.reserve.ExecuteParameterMapNameSpace;
import com.fr.report.core.sheet.SheetExecutor;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.stable.WorkSheetAttr;
import com.fr.report.stable.fun.Actor;
import com.fr.report.worksheet.PageRWorkSheet;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.Primitive;
import com.fr.stable.ReportFunctionProcessor;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.collections.map.LongMap;
import com.fr.stable.fun.FunctionProcessor;
import com.fr.stable.script.ExTool;

import java.awt.Image;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

public class ExpandSheetExecutor extends SheetExecutor {
    private TemplateElementCase elementCase;
    private int rowStart;
    private int columnStart;
    private int rowEnd;
    private int columnEnd;

    private CellLinkInfo[][] cellBoxes;
    private ExpandBox[][] expandBoxes;
    private Set<ColumnRow> calculatingCells = new HashSet<ColumnRow>();

    private static boolean staticFlag;

    private BoxCEFactory boxFactory;

    private BlockSequenceExecutor blockExecutor;

    private LongMap longCache = new LongMap();

    private ExTool exTool = new CellRelationTool(this);

    /**
     * The final flag true makes new child boxes take the cell as their first parent in
     * bindBoxElement.
     */
    final BoxExpander ROW_HELPER = new BFirstBoxFinder(this,
            CellHelper.ROW_LEAD_Helper,
            CellElementCaseHelper.ROW_LEAD_HELPER,
            SortStrategy.ROW_LEAD_HELPER,
            GridAccess.ROW,
            true);

    private final BoxExpander columnHelper = new YFirstBoxFinder(this,
            CellHelper.COL_LEAD_HELPER,
            CellElementCaseHelper.COL_LEAD_HELPER,
            SortStrategy.COL_LEAD_HELPER,
            GridAccess.COLUMN,
            false);

    /**
     * Grid of expanded cells. A merged cell fills every position it covers, and its anchor is the
     * position equal to its own row and column. rowMapping and columnMapping map an expanded index
     * to its template index.
     */
    public final class ExpandedCellCase implements SheetExecutorCellCase {
        int[] rowMapping;
        int[] columnMapping;
        private BoxCellElement[][] cellGrid;

        /**
         * With useParameterMap, a fresh calculator is used that sees only the parameter map.
         * Otherwise the sheet's calculator is used.
         */
        private HFElement calculateHFElement(FormulaHFElement element, boolean useParameterMap) {
            if (element == null) {
                return null;
            }
            String pureFormulaContent = BaseFormula.getPureFormulaContent(element.getFormulaContent());
            Calculator calculator;
            if (useParameterMap) {
                calculator = Calculator.createCalculator();
                calculator.pushNameSpace(ExecuteParameterMapNameSpace.create(ExpandSheetExecutor.this.parameterMap));
            } else {
                calculator = ExpandSheetExecutor.this.calculator;
            }
            Object result;
            try {
                result = calculator.evalValue(pureFormulaContent);
            } catch (UtilEvalError e) {
                result = "";
                String message = "error happens at calculating Report Header\nformula expression is " + pureFormulaContent
                        + "\nerror message is " + e.getMessage();
                FRContext.getLogger().error(message, e);
            }
            // An image result returns a new element and leaves the given one untouched. Any other
            // result is written into the given element.
            if (result instanceof Image) {
                return new ImageHFElement((Image) result);
            }
            element.setText(result.toString());
            return element;
        }

        /**
         * Direction 0 expands by row and 1 by column. Any other value returns the sheet
         * unexpanded.
         */
        private PageRWorkSheet expandSheet(PageRWorkSheet sheet, WorkSheetAttr attr) {
            if (attr.getDirection() == 0) {
                return ExpandSheetExecutor.this.ROW_HELPER.expandWorkSheet(sheet, attr, this);
            }
            if (attr.getDirection() == 1) {
                return ExpandSheetExecutor.this.columnHelper.expandWorkSheet(sheet, attr, this);
            }
            return sheet;
        }

        /**
         * Finds the expanded index whose mapping entry equals the template index. first chooses
         * the earliest match, otherwise the last one wins. A negative index is returned unchanged,
         * and so is any index with no match. The scan starts at position index, so matches before
         * it are never found. Example for the tail: mapping {0, 1, 1, 2}, start 0, end 5, index 4:
         * counting on from 2 reaches 4 at k = 1, so the result is 4 + 1 = 5.
         */
        private int findIndex(int index, boolean first, int[] mapping, int start, int end) {
            if (index < 0) {
                return index;
            }
            int result = index;
            int length = mapping.length;
            for (int k = index; k < length; k++) {
                if (mapping[k] == index) {
                    result = k;
                    if (first) {
                        break;
                    }
                }
            }
            // indexes past the last mapped one continue the mapping one by one
            if (mapping.length > 0 && index >= start) {
                int value = mapping[mapping.length - 1];
                for (int k = 0; k < end - start; k++) {
                    if (++value == index) {
                        result = mapping.length + k;
                        if (first) {
                            return result;
                        }
                    }
                }
            }
            return result;
        }

        int findRowIndex(int index, boolean first) {
            return findIndex(index, first, rowMapping, ExpandSheetExecutor.this.rowStart, ExpandSheetExecutor.this.rowEnd);
        }

        int findColumnIndex(int index, boolean first) {
            return findIndex(index, first, columnMapping, ExpandSheetExecutor.this.columnStart, ExpandSheetExecutor.this.columnEnd);
        }

        /**
         * Spans start from the template cell. On an extendable axis they are recounted over the
         * mapped template range, and that count may claim empty grid positions for this cell.
         */
        private void processBoxCell(BoxCellElement cell, Actor actor) {
            TemplateCellElement element = cell.getBeFrom().get_ce_from();
            int rowSpan = element.getRowSpan();
            int columnSpan = element.getColumnSpan();
            int firstRow = rowMapping[cell.getRow()];
            int lastRow = firstRow + rowSpan - 1;
            int firstColumn = columnMapping[cell.getColumn()];
            int lastColumn = firstColumn + columnSpan - 1;
            byte extendable = element.getCellExpandAttr().getExtendable();
            if (CellExpandAttr.verticalExtendable(extendable)) {
                rowSpan = ExpandSheetExecutor.this.ROW_HELPER.countSpanCells(cell, this, firstRow, lastRow);
            }
            if (CellExpandAttr.horizontalExtendable(extendable)) {
                columnSpan = ExpandSheetExecutor.this.columnHelper.countSpanCells(cell, this, firstColumn, lastColumn);
            }
            cell.setColumnSpan(columnSpan);
            cell.setRowSpan(rowSpan);
            for (int rowOffset = 1; rowOffset < rowSpan; rowOffset++) {
                for (int columnOffset = 1; columnOffset < columnSpan; columnOffset++) {
                    cellGrid[rowOffset + cell.getRow()][columnOffset + cell.getColumn()] = cell;
                }
            }
            cell.setStyle(element.getStyle());
            if (element instanceof AbstractCellElement) {
                copyOptionalAttributes((AbstractCellElement) element, cell, actor);
            }
            Object value = cell.getValue();
            if (value instanceof BaseFormula) {
                processFormula(cell, actor, (BaseFormula) value);
            }
        }

        /**
         * Works only when the box value formula is a BaseFormula. A MARK result is replaced by a
         * PageCalObj. A reserved formula is kept and the actor builds its relations. Any other
         * formula is replaced by its computed result.
         */
        private void processFormula(BoxCellElement cell, Actor actor, BaseFormula formula) {
            Object boxValueFormula = cell.getBoxValueFormula();
            if (boxValueFormula instanceof BaseFormula) {
                BaseFormula valueFormula = (BaseFormula) boxValueFormula;
                if (formula.getResult() == PageCalObj.MARK) {
                    cell.setValue(createPageCalObj(cell.getColumn(), cell.getRow(), valueFormula.getContent()));
                } else if (shouldReserveFormula(actor, valueFormula)) {
                    actor.buildRelation(ExpandSheetExecutor.this.exTool, ExpandSheetExecutor.this.calculator, formula, valueFormula, cell);
                } else {
                    cell.setValue(formula.getResult());
                }
            }
        }

        private boolean shouldReserveFormula(Actor actor, BaseFormula formula) {
            // && binds tighter than ||. isReserveInResult always reserves;
            // reserve-on-write-or-analysis counts only when the actor considers building
            // relations.
            return formula.isReserveInResult() || actor.considerBuildRelation() && formula.isReserveOnWriteOrAnaly();
        }

        /**
         * The shared empty attribute is left as it is. Widget, hyperlink group and GUI attribute
         * are cloned per cell, and the attribute is made the cell's own before each put, so the
         * template's shared attribute is never written into. The hyperlink copy is analysed at
         * this cell's position. On CloneNotSupportedException the error is only logged and the
         * cell keeps its previous attributes.
         */
        private void copyOptionalAttributes(AbstractCellElement element, BoxCellElement cell, Actor actor) {
            OptionalAttribute optionalAttributes = element.getOptionalAttributes();
            if (optionalAttributes != SharedOptionalAttribute.EMPTY_ATTR) {
                try {
                    OptionalAttribute attribute = actor.cloneOptionalAttribute(optionalAttributes);
                    CellElementAttribute hyperAttrKey = actor.createHyperCellAttr();
                    CellElementAttribute guiAttrKey = actor.createCellGUIAttr();
                    CellElementAttribute widgetAttrKey = actor.createWidgetAttr();
                    if (widgetAttrKey != null) {
                        Widget widget = (Widget) attribute.get(widgetAttrKey);
                        if (widget != null) {
                            attribute = toOwnAttribute(attribute);
                            attribute.put(widgetAttrKey, widget.clone());
                        }
                    }
                    NameJavaScriptGroup group = (NameJavaScriptGroup) attribute.get(hyperAttrKey);
                    if (group != null) {
                        attribute = toOwnAttribute(attribute);
                        NameJavaScriptGroup groupCopy = (NameJavaScriptGroup) group.clone();
                        groupCopy.analyzeCorrelative(ExpandSheetExecutor.this.calculator, ExpandSheetExecutor.this.exTool,
                                ColumnRow.valueOf(cell.getColumn(), cell.getRow()));
                        attribute.put(hyperAttrKey, groupCopy);
                    }
                    CellGUIAttr guiAttr = (CellGUIAttr) attribute.get(guiAttrKey);
                    if (needsGUIAttrCopy(guiAttr)) {
                        attribute = toOwnAttribute(attribute);
                        CellGUIAttr guiAttrCopy = (CellGUIAttr) guiAttr.clone();
                        if (StringUtils.isNotEmpty(guiAttrCopy.getTooltipText())) {
                            guiAttrCopy.setTooltipText(TemplateUtils.renderTpl(ExpandSheetExecutor.this.calculator, guiAttrCopy.getTooltipText()));
                        }
                        attribute.put(guiAttrKey, guiAttrCopy);
                    }
                    ((AbstractCellElement) cell).setOptionalAttributes(attribute);
                } catch (CloneNotSupportedException e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                }
            }
        }

        private boolean needsGUIAttrCopy(CellGUIAttr attr) {
            return attr != null
                    && (StringUtils.isNotEmpty(attr.getTooltipText()) || StringUtils.isNotEmpty(attr.getFileName()));
        }

        /**
         * Only a shared attribute is copied. Any other attribute is returned as the same object
         * and changed in place.
         */
        private OptionalAttribute toOwnAttribute(OptionalAttribute attribute) {
            OptionalAttribute result = attribute;
            if (attribute instanceof SharedOptionalAttribute) {
                result = ((SharedOptionalAttribute) attribute).copyToNewOptionalAttribute();
            }
            return result;
        }

        /**
         * substring(1) drops the first character of the content, so the content must be non-empty.
         */
        private PageCalObj createPageCalObj(int column, int row, String content) {
            return new PageCalObj(ExpandSheetExecutor.this.calculator.exStatement(ColumnRow.valueOf(column, row), content.substring(1)));
        }

        private void applyHighlight(BoxCellElement cell) {
            HighlightGroup highlightGroup = cell.getBeFrom().get_ce_from().getHighlightGroup();
            if (highlightGroup != null) {
                ColumnRow columnRow = ColumnRow.valueOf(cell.getColumn(), cell.getRow());
                // The current position is set first so that relative references in the highlight
                // conditions resolve against this cell.
                ExpandSheetExecutor.this.calculator.setCurrentFromColumnRow(columnRow);
                highlightGroup.execute(cell, ExpandSheetExecutor.this.calculator);
            }
        }

        /**
         * Only the mappings and the grid are written, and readObject must read them in the same
         * order.
         */
        private void writeObject(ObjectOutputStream stream) throws IOException {
            stream.writeObject(rowMapping);
            stream.writeObject(columnMapping);
            stream.writeObject(cellGrid);
        }

        private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
            rowMapping = (int[]) stream.readObject();
            columnMapping = (int[]) stream.readObject();
            cellGrid = (BoxCellElement[][]) stream.readObject();
        }

        public void releaseCache() {}

        public void toCache(int i, int i1, boolean z) {}

        public int removeColumn(int i) {
            throw new UnsupportedOperationException();
        }

        public BoxCEProvider getBox(int column, int row) {
            return getBoxCell(column, row);
        }

        private class RowIterator implements Iterator {
            private int row;
            int lastColumn = -1;
            int nextColumn = 0;
            CellElement nextElement;

            public RowIterator(int row) {
                this.row = row;
                findNext();
            }

            public boolean hasNext() {
                return nextElement != null;
            }

            public Object next() {
                if (!hasNext()) {
                    throw new NoSuchElementException("At last element");
                }
                CellElement element = nextElement;
                findNext();
                return element;
            }

            public void remove() {
                ExpandedCellCase.this.removeCell(lastColumn, row);
            }

            private void findNext() {
                // A row outside the grid yields an empty iterator. Only anchor positions are
                // returned, so a merged cell appears once.
                if (row >= 0 && row < ExpandedCellCase.this.cellGrid.length) {
                    while (nextColumn < ExpandedCellCase.this.cellGrid[row].length) {
                        BoxCellElement cell = ExpandedCellCase.this.cellGrid[row][nextColumn];
                        lastColumn = nextColumn;
                        nextColumn++;
                        if (cell != null && cell.getColumn() == lastColumn && cell.getRow() == row) {
                            nextElement = cell;
                            return;
                        }
                    }
                    nextElement = null;
                    return;
                }
                nextElement = null;
            }
        }

        private class ColumnIterator implements Iterator {
            private int column;
            private int lastRow = -1;
            private int nextRow = 0;
            private CellElement nextElement;

            ColumnIterator(int column) {
                this.column = column;
                findNext();
            }

            public boolean hasNext() {
                return nextElement != null;
            }

            public Object next() {
                if (!hasNext()) {
                    throw new NoSuchElementException("At last element");
                }
                CellElement element = nextElement;
                findNext();
                return element;
            }

            public void remove() {
                ExpandedCellCase.this.removeCell(column, lastRow);
            }

            private void findNext() {
                // Only anchor positions are returned, so a merged cell spanning several rows
                // appears once.
                while (nextRow < ExpandedCellCase.this.cellGrid.length) {
                    BoxCellElement cell = ExpandedCellCase.this.cellGrid[nextRow][column];
                    lastRow = nextRow;
                    nextRow++;
                    if (cell != null && cell.getColumn() == column && cell.getRow() == lastRow) {
                        nextElement = cell;
                        return;
                    }
                }
                nextElement = null;
            }
        }

        private class RangeIterator extends AbstractCellIterator {
            private int startColumn;
            private int endColumn;
            private int startRow;
            private int endRow;

            /**
             * Bounds are clamped to the mapped grid. currentColumn starts one before startColumn,
             * so the first scan begins at startColumn.
             */
            private RangeIterator(int column, int row, int columnCount, int rowCount) {
                super();
                startColumn = Math.max(column, 0);
                endColumn = Math.min(column + columnCount - 1, ExpandedCellCase.this.columnMapping.length - 1);
                startRow = Math.max(row, 0);
                endRow = Math.min(row + rowCount - 1, ExpandedCellCase.this.rowMapping.length - 1);
                lastRow = -1;
                lastColumn = -1;
                currentRow = startRow;
                currentColumn = startColumn - 1;
                findNext();
            }

            @Override
            protected void findNext() {
                int column = currentColumn + 1;
                for (int row = currentRow; row <= endRow && ExpandedCellCase.this.cellGrid.length > row; row++) {
                    for (; column <= endColumn; column++) {
                        BoxCellElement cell = ExpandedCellCase.this.cellGrid[row][column];
                        if (cell != null) {
                            // Clamping to the range makes a merged cell that starts before the
                            // range count at its first covered position. Example: a cell at column
                            // 2 spanning 3, with the range starting at column 3, gives left 3 and
                            // is reported at column 3.
                            int left = Math.max(cell.getColumn(), startColumn);
                            int top = Math.max(cell.getRow(), startRow);
                            int right = Math.min(cell.getColumn() + cell.getColumnSpan(), endColumn + 1);
                            int bottom = Math.min(cell.getRow() + cell.getRowSpan(), endRow + 1);
                            // report a cell only at the first grid position it covers inside the range
                            if (right > left && bottom > top && left == column && top == row) {
                                currentRow = row;
                                currentColumn = column;
                                nextElement = cell;
                                return;
                            }
                        }
                    }
                    column = startColumn;
                }
                nextElement = null;
            }
        }

        private class AllCellIterator extends AbstractCellIterator {
            public AllCellIterator() {
                super();
                findNext();
            }

            @Override
            protected void findNext() {
                // After the first row, each row is scanned from column 0. Only anchors are
                // returned.
                int column = currentColumn + 1;
                for (int row = currentRow; row < ExpandedCellCase.this.cellGrid.length; row++) {
                    for (; column < ExpandedCellCase.this.cellGrid[row].length; column++) {
                        BoxCellElement cell = ExpandedCellCase.this.cellGrid[row][column];
                        if (cell != null && cell.getColumn() == column && cell.getRow() == row) {
                            currentRow = row;
                            currentColumn = column;
                            nextElement = cell;
                            return;
                        }
                    }
                    column = 0;
                }
                nextElement = null;
            }
        }

        private abstract class AbstractCellIterator implements Iterator {
            int lastRow = -1;
            int lastColumn = -1;
            int currentRow = 0;
            int currentColumn = -1;
            CellElement nextElement = null;

            protected abstract void findNext();

            public boolean hasNext() {
                return nextElement != null;
            }

            /**
             * The returned element's position is recorded before advancing, so remove acts on it.
             */
            public Object next() {
                if (!hasNext()) {
                    throw new NoSuchElementException("At last element");
                }
                CellElement element = nextElement;
                lastColumn = currentColumn;
                lastRow = currentRow;
                findNext();
                return element;
            }

            public void remove() {
                ExpandedCellCase.this.removeCell(lastColumn, lastRow);
            }
        }
    }

    /**
     * Equality is by identity of both members. Identical members give the same hash, so equals and
     * hashCode agree.
     */
    private class ProviderCellPair {
        BoxCEProvider provider;
        TemplateCellElement element;

        public ProviderCellPair(BoxCEProvider provider, TemplateCellElement element) {
            this.provider = provider;
            this.element = element;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o != null && getClass() == o.getClass()) {
                ProviderCellPair other = (ProviderCellPair) o;
                return provider == other.provider && element == other.element;
            }
            return false;
        }

        @Override
        public int hashCode() {
            return 31 * (provider != null ? provider.hashCode() : 0) + (element != null ? element.hashCode() : 0);
        }
    }

    abstract class BoxExpander {
        private CellHelper helper;

        private CellElementCaseHelper caseHelper;
        private SortStrategy leadIndexer;
        private GridAccess arrayAccess;
        private boolean rowDirection;

        BoxExpander(CellHelper helper, CellElementCaseHelper caseHelper, SortStrategy leadIndexer, GridAccess arrayAccess, boolean rowDirection) {
            this.helper = helper;
            this.caseHelper = caseHelper;
            this.leadIndexer = leadIndexer;
            this.arrayAccess = arrayAccess;
            this.rowDirection = rowDirection;
        }

        public CellHelper getHelper() {
            return helper;
        }

        public CellElementCaseHelper getCaseHelper() {
            return caseHelper;
        }

        public GridAccess getArrayAccess() {
            return arrayAccess;
        }

        protected abstract BoxCellElement createExpandedCell(ExpandBoxElement boxElement);

        protected abstract ResultCellElement createResultCell(PageRWorkSheet sheet, int i, int j);

        /**
         * Sorting by the lead comparator lets placeBoxes group overlapping ranges in one pass. The
         * grid is grown by the insertions before any cell is written, because the new positions
         * lie beyond the old grid.
         */
        private void expandBoxes(List positions, ExpandedCellCase cellCase) {
            if (positions.size() == 0) {
                return;
            }
            Collections.sort(positions, this.leadIndexer.getComparator());
            int start = 0;
            List insertions = new ArrayList();
            List addedCells = new LinkedList();
            placeBoxes(start, insertions, addedCells, positions.iterator(), null);
            this.arrayAccess.addBoxes(cellCase, insertions);
            for (BoxPosition position : (List<BoxPosition>) positions) {
                int size = position.boxes.size();
                for (int k = 0; k < size; k++) {
                    cellCase.cellGrid[position.boxes.get(k).getRow()][position.boxes.get(k).getColumn()] = position.boxes.get(k);
                }
            }
            for (BoxCellElement cell : (List<BoxCellElement>) addedCells) {
                cellCase.cellGrid[cell.getRow()][cell.getColumn()] = cell;
            }
        }

        /**
         * Groups the sorted positions into runs whose ranges overlap or touch: a position joins
         * the group while its primary index is at most the largest secondary index seen so far.
         * Example: ranges 2..3, 3..5 and 7..7 give the groups {2..3, 3..5} and {7..7}. start is
         * increased by each group's inserted lines, so later groups are placed after them. The
         * iterator must hold at least one position; the group in hand when it runs out is placed
         * and the method returns.
         */
        private void placeBoxes(int start, List insertions, List addedCells, Iterator<BoxPosition> iterator, BoxPosition position) {
            while (true) {
                List group = new LinkedList();
                if (position == null) {
                    position = iterator.next();
                }
                int groupEnd = this.leadIndexer.getSecondaryIndex(position);
                for (; this.leadIndexer.getPrimaryIndex(position) <= groupEnd; position = iterator.next()) {
                    groupEnd = Math.max(groupEnd, this.leadIndexer.getSecondaryIndex(position));
                    group.add(position);
                    if (!iterator.hasNext()) {
                        int end = start + this.computeBoxSpan(group, start, insertions, addedCells);
                        return;
                    }
                }
                start += this.computeBoxSpan(group, start, insertions, addedCells);
            }
        }

        /**
         * Handles one group of overlapping ranges. Width is maxIndex - minIndex + 1, and the group
         * is repeated once per box, so maxBoxes - 1 extra copies are inserted after maxIndex.
         * Example: range 2..4 with at most 3 boxes gives width 3, insertion {5, 2, 4, 2} and 6
         * added lines. Nothing is inserted when every position has at most one box.
         */
        private int computeBoxSpan(List group, int start, List insertions, List addedCells) {
            int maxBoxes = 0;
            int minIndex = Integer.MAX_VALUE;
            int maxIndex = Integer.MIN_VALUE;
            for (BoxPosition position : (List<BoxPosition>) group) {
                maxBoxes = Math.max(maxBoxes, position.boxes.size());
                minIndex = Math.min(minIndex, this.leadIndexer.getPrimaryIndex(position));
                maxIndex = Math.max(maxIndex, this.leadIndexer.getSecondaryIndex(position));
            }
            int width = maxIndex - minIndex + 1;
            int added = 0;
            if (maxBoxes > 1) {
                added = (maxIndex - minIndex + 1) * (maxBoxes - 1);
                insertions.add(new int[]{maxIndex + 1, minIndex, maxIndex, maxBoxes - 1});
            }
            int offset = 0;
            for (int k = 0; k < maxBoxes; k++) {
                offset = placeBoxColumn(group, start, addedCells, width, offset, k);
            }
            return added;
        }

        /**
         * Places the boxIndex-th box of every position in the group, shifted by offset along the
         * expanding axis. The returned offset + width means box k lands k * width further along. A
         * position with no boxes at all contributes nothing.
         */
        private int placeBoxColumn(List group, int start, List addedCells, int width, int offset, int boxIndex) {
            for (BoxPosition position : (List<BoxPosition>) group) {
                BoxCellElement cell = null;
                if (position.boxes.size() > boxIndex) {
                    cell = position.boxes.get(boxIndex);
                } else if (position.boxes.size() > 0) {
                    BoxCellElement firstCell = position.boxes.get(0);
                    if (firstCell != null) {
                        // positions with fewer boxes are padded with empty cells
                        ExpandBoxElement beFrom = firstCell.getBeFrom();
                        cell = ExpandSheetExecutor.this.boxFactory.createBoxCE(Primitive.NULL, beFrom);
                        addedCells.add(cell);
                        beFrom.insert_more_ce(cell);
                        this.bindBoxElement(beFrom, cell);
                    }
                }
                int row = this.leadIndexer.getSecondaryEnd(position, start, offset);
                int column = this.leadIndexer.getPrimaryEnd(position, start, offset);
                if (cell != null) {
                    cell.setRow(row);
                    cell.setColumn(column);
                }
            }
            return offset + width;
        }

        /**
         * Gives every cell linked to this box's template cell an empty child box, parented on the
         * new cell. In row direction the cell is the first argument of createBE, otherwise the
         * second. The call recurses, so the whole linked chain gets placeholder cells. Links with
         * no box from getCellBox are skipped.
         */
        private void bindBoxElement(ExpandBoxElement boxElement, BoxCellElement cell) {
            CellElement element = boxElement.get_ce_from();
            List linkedBoxes = ExpandSheetExecutor.this.cellBoxes[element.getRow()][element.getColumn()].linkedBoxes;
            if (linkedBoxes != null) {
                for (CellLinkInfo linkInfo : (List<CellLinkInfo>) linkedBoxes) {
                    ExpandBoxElement childElement;
                    if (this.rowDirection) {
                        childElement = ExpandSheetExecutor.this.boxFactory.createBE(cell, null);
                    } else {
                        childElement = ExpandSheetExecutor.this.boxFactory.createBE(null, cell);
                    }
                    ExpandBox box = ExpandSheetExecutor.this.getCellBox(linkInfo.location.getColumn(), linkInfo.location.getRow(), true);
                    if (box != null) {
                        BoxCellElement childCell = ExpandSheetExecutor.this.boxFactory.createBoxCE(Primitive.NULL, childElement);
                        childElement.insert_more_ce(childCell);
                        childElement.beBox = box;
                        childElement.beBox.addSon(childElement);
                        this.bindBoxElement(childElement, childCell);
                    }
                }
            }
        }

        /**
         * Maps a template index to an expanded index near the box's own cell. When no cell is
         * created, this is a forward scan from index. Otherwise the search starts at the cell's
         * expanded index, stepped by the index difference, and runs forward or backward toward the
         * match. Example: the cell is at 10 and mapping[10] is 4; index 6 starts the forward scan
         * at 12. With no match, index itself is returned.
         */
        public int findRowPosition(ExpandBoxElement boxElement, int index, ExpandedCellCase cellCase) {
            int result = index;
            BoxCellElement cell = this.createExpandedCell(boxElement);
            int[] mapping = this.arrayAccess.getMapping(cellCase);
            if (cell == null) {
                int length = mapping.length;
                for (int k = index; k < length; k++) {
                    if (mapping[k] == index) {
                        return k;
                    }
                }
                return result;
            }
            int cellIndex = this.helper.getIndex(cell);
            int mapped = mapping[cellIndex];
            if (index == mapped) {
                result = cellIndex;
            } else {
                if (index > mapped) {
                    int length = mapping.length;
                    for (int k = cellIndex + (index - mapped); k < length; k++) {
                        if (mapping[k] == index) {
                            return k;
                        }
                    }
                    return result;
                }
                if (index < mapped) {
                    for (int k = cellIndex - (mapped - index); k >= 0; k--) {
                        if (mapping[k] == index) {
                            return k;
                        }
                    }
                    return result;
                }
            }
            return result;
        }

        /**
         * Records the function use when a processor is installed. If either opposite bound is -1,
         * the sheet is expanded without the element case.
         */
        public PageRWorkSheet expandWorkSheet(PageRWorkSheet sheet, WorkSheetAttr attr, ExpandedCellCase cellCase) {
            FunctionProcessor functionProcessor = ExtraClassManager.getInstance().getFunctionProcessor();
            if (functionProcessor != null) {
                functionProcessor.recordFunction(ReportFunctionProcessor.REPORTCOLUMN);
            }
            return attr.getOppoStartIndex() == -1 || attr.getOppoEndIndex() == -1 ? (new SheetExpandContext()).expandSheet(sheet, attr, cellCase, this) : (new SheetExpandContext()).expandSheet(sheet, attr, cellCase, this, ExpandSheetExecutor.this.elementCase);
        }

        /**
         * Grows a span along this helper's axis, starting just after the cell's own index.
         * Positions already holding this cell are counted. An empty position is claimed by writing
         * this cell into the grid, but only while its mapped template index stays within
         * start..end. The first position held by another cell, or mapped outside the range, ends
         * the span. Example: the cell is at expanded index 5, start 3, end 4, mapping[6] is 4 and
         * empty, mapping[7] is 5: index 6 is claimed and the span is 2.
         */
        public int countSpanCells(BoxCellElement cell, ExpandedCellCase cellCase, int start, int end) {
            CellHelper cellHelper = this.helper;
            int span = 1;
            int[] mapping = this.arrayAccess.getMapping(cellCase);
            int oppositeIndex = cellHelper.getOppositeIndex(cell);
            BoxCellElement[][] grid = cellCase.cellGrid;
            int index = cellHelper.getIndex(cell) + 1;
            int length = mapping.length;
            for (; index < length; index++) {
                if (this.arrayAccess.getElement(grid, index, oppositeIndex) == cell) {
                    span++;
                } else {
                    if (this.arrayAccess.getElement(grid, index, oppositeIndex) != null || mapping[index] > end || mapping[index] < start) {
                        return span;
                    }
                    this.arrayAccess.setElement(grid, index, oppositeIndex, cell);
                    span++;
                }
            }
            return span;
        }
    }
}
