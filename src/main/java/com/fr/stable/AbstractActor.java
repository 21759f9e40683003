package com.fr.stable;

import com.fr.base.BaseFormula;
import com.fr.base.Style;
import com.fr.base.present.Present;
import com.fr.calculate.cell.BoxCEProvider;
import com.fr.main.impl.WorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.cellattr.core.attribute.CellElementAttribute;
import com.fr.report.cell.cellattr.core.attribute.OptionalAttribute;
import com.fr.report.cell.cellattr.core.attribute.SharedOptionalAttribute;
import com.fr.report.core.calc.BoxCEFactory;
import com.fr.report.core.calc.ExpandSheetExecutor;
import com.fr.report.core.sheet.WorkBookExecutor;
import com.fr.report.poly.ResultECBlock;
import com.fr.report.stable.fun.Actor;
import com.fr.report.worksheet.AbstractResECWorkSheet;
import com.fr.script.Calculator;
import com.fr.stable.script.ExTool;

import java.util.Map;

/**
 * What the actors share: a run that makes result cells of values, with no relations between them
 * kept, into a plain result book.
 */
public abstract class AbstractActor implements Actor {

    public WorkBookExecutor createWorkBookExecutor(WorkBook book, Map cachedAttribute) {
        return new WorkBookExecutor(book, cachedAttribute);
    }

    public ResultWorkBook createResultBook(Map cachedAttribute) {
        return new ResultWorkBook();
    }

    public ResultECBlock createResultECBlock() {
        return new ResultECBlock();
    }

    public BoxCEFactory createBoxFactory() {
        return new BoxCEFactory();
    }

    public boolean willPreCalculate() {
        return false;
    }

    public boolean considerBuildRelation() {
        return false;
    }

    /**
     * The cell keeps the formula with its result, written for the cells the expansion made.
     */
    public void buildRelation(ExTool tool, Calculator calculator, BaseFormula formula, BaseFormula newFormula, BoxCEProvider box) {
        formula.setContent(newFormula.exStatement(calculator, ColumnRow.valueOf(box.getColumn(), box.getRow())));
        box.setValue(formula);
    }

    /**
     * A style the present gives becomes the cell's style, any other value its value.
     */
    public void present(CellElement cell, Present present, Object value) {
        if (value instanceof Style) {
            cell.setStyle((Style) value);
        } else {
            cell.setValue(value);
        }
    }

    /**
     * @return the attributes as they are where they are shared (they are never changed), else a new
     * set of the same attributes for the result cell
     */
    public OptionalAttribute cloneOptionalAttribute(OptionalAttribute attribute) {
        return attribute instanceof SharedOptionalAttribute ? attribute : attribute.lightClone4Write();
    }

    public CellElementAttribute createHyperCellAttr() {
        return CellElementAttribute.NAMEHYPERLINKGROUP;
    }

    public CellElementAttribute createCellGUIAttr() {
        return CellElementAttribute.CELLGUIATTR;
    }

    public CellElementAttribute createWidgetAttr() {
        return CellElementAttribute.WIDGET;
    }

    public void cacheCellElement(AbstractResECWorkSheet sheet, int maxCellCount, int step, boolean expand) {
        sheet.getCellCase().toCache(maxCellCount, step, expand);
    }

    /**
     * Lets go of the expansion the result no longer needs.
     */
    public void release(ExpandSheetExecutor executor) {
        executor.releaseWithoutTableData(false);
    }

    public boolean hasWidget() {
        return false;
    }

    public boolean isDynamicJavaScript() {
        return false;
    }
}
