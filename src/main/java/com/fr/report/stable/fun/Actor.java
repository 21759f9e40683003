package com.fr.report.stable.fun;

import com.fr.base.BaseFormula;
import com.fr.base.present.Present;
import com.fr.calculate.cell.BoxCEProvider;
import com.fr.main.impl.WorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.cellattr.core.attribute.CellElementAttribute;
import com.fr.report.cell.cellattr.core.attribute.OptionalAttribute;
import com.fr.report.core.calc.BoxCEFactory;
import com.fr.report.core.calc.ExpandSheetExecutor;
import com.fr.report.core.sheet.WorkBookExecutor;
import com.fr.report.poly.ResultECBlock;
import com.fr.report.worksheet.AbstractResECWorkSheet;
import com.fr.script.Calculator;
import com.fr.stable.script.ExTool;

import java.util.Map;

/**
 * Who runs a template and shows its result: viewing page by page, filling in, analysing. It makes
 * the result workbook and sheets a run fills and decides how cells are worked out.
 */
public interface Actor {

    // running

    WorkBookExecutor createWorkBookExecutor(WorkBook book, Map cachedAttribute);

    ResultWorkBook createResultBook(Map cachedAttribute);

    AbstractResECWorkSheet createResultECWorkSheet(ExpandSheetExecutor executor);

    ResultECBlock createResultECBlock();

    BoxCEFactory createBoxFactory();

    /**
     * @return true where cells are worked out before the run expands them
     */
    boolean willPreCalculate();

    /**
     * @return true where the run keeps which cells each formula uses
     */
    boolean considerBuildRelation();

    void buildRelation(ExTool tool, Calculator calculator, BaseFormula formula, BaseFormula newFormula, BoxCEProvider box);

    /**
     * Gives the cell what the present made of its value: a style or a shown value.
     */
    void present(CellElement cell, Present present, Object value);

    OptionalAttribute cloneOptionalAttribute(OptionalAttribute attribute);

    CellElementAttribute createHyperCellAttr();

    CellElementAttribute createCellGUIAttr();

    CellElementAttribute createWidgetAttr();

    /**
     * Lets the sheet keep cells out of memory past the count.
     */
    void cacheCellElement(AbstractResECWorkSheet sheet, int maxCellCount, int step, boolean expand);

    /**
     * Lets go of what the executor kept for this actor once the sheet is run.
     */
    void release(ExpandSheetExecutor executor);

    boolean hasWidget();

    /**
     * @return true where hyperlinks are worked out in the browser, not in the run
     */
    boolean isDynamicJavaScript();
}
