package com.fr.report.core.calc.box;

import com.fr.data.TableDataSource;
import com.fr.report.core.calc.ExpandSheetExecutor;
import com.fr.report.core.sheet.SequenceExecutor;
import com.fr.report.core.sheet.SheetExecutor;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.stable.fun.Actor;
import com.fr.report.worksheet.FormElementCase;

import java.util.Map;

/**
 * Executes the element cases of a form, each into its result sheet; the cases are named as the
 * form names its widgets holding them.
 */
public class BoxCEContext extends SequenceExecutor {

    private final FormElementCase[] cases;
    private final Map parameterMap;
    private final TableDataSource tableDataSource;
    private final Actor actor;

    public BoxCEContext(String[] names, FormElementCase[] cases, Map parameterMap, TableDataSource tableDataSource, Actor actor) {
        super(names);
        this.cases = cases;
        this.parameterMap = parameterMap;
        this.tableDataSource = tableDataSource;
        this.actor = actor;
    }

    protected SheetExecutor createExecutor(int index) {
        // Each case gets its own executor, with this context as its sequence, so its formulas can
        // name the other cases.
        return new ExpandSheetExecutor(cases[index], parameterMap, this, tableDataSource);
    }

    protected Object executeTarget(SheetExecutor executor, int index) {
        // execute4Expand returns the start time that execute4FormElementCase takes, so the
        // expansion runs first.
        return executor.execute4FormElementCase(actor, executor.execute4Expand(actor));
    }

    public TemplateElementCase getTemplateByIndex(int index) {
        return cases[index];
    }
}
