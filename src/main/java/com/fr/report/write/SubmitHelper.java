package com.fr.report.write;

import com.fr.base.ParameterMapNameSpace;
import com.fr.data.Verifier;
import com.fr.data.VerifyResult;
import com.fr.main.TemplateWorkBook;
import com.fr.main.workbook.WriteWorkBook;
import com.fr.report.core.calc.SheetIntervalNameSpace;
import com.fr.report.core.namespace.SimpleCellValueNameSpace;
import com.fr.report.report.Report;
import com.fr.report.report.WriteECReport;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowRange;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.actions.ProgressTracker;
import com.fr.write.WriteSubmitException;

import java.util.Map;

/**
 * The submit of a book filled in: the checks of every sheet first, and only where all of them pass,
 * the submit jobs of each sheet's write attribute (its database submit) over the values of the
 * sheet's cells as they are now.
 */
public class SubmitHelper {

    /**
     * Gives a cell a job names (such as a DML column's "B2") the value of that cell of the sheet.
     */
    private static final AbstractNameSpace CELL_VALUES = new AbstractNameSpace() {
        public Object getVariable(Object var, CalculatorProvider calculator) {
            // Anything but a single cell gives null and is left to the other name spaces. A single
            // cell is asked as a one-cell range.
            return var instanceof ColumnRow ? SimpleCellValueNameSpace.getInstance().getVariable(
                    ColumnRowRange.columnRow2Range((ColumnRow) var), calculator) : null;
        }
    };

    private SubmitHelper() {
    }

    /**
     * @param book         the book filled in
     * @param template     the template it was run from, whose sheets hold the submit jobs
     * @param parameterMap the parameters of the submit, with the {@link ProgressTracker} of an Excel
     *                     submit under {@link ProgressTracker#KEY}
     * @throws WriteSubmitException with the message of the first check that fails; nothing is submitted then
     */
    public static void submit(WriteWorkBook book, TemplateWorkBook template, Map parameterMap) throws Exception {
        submit(book, template, parameterMap, null);
    }

    /**
     * The submit of the book of a write session: the session sets on the calculator of each sheet
     * the sheet, as the DML report that runs the submit over each of its rows, and the template.
     *
     * @param session the write session whose book it is, null for none
     */
    public static void submit(WriteWorkBook book, TemplateWorkBook template, Map parameterMap,
                              ReportSessionIDInfor session) throws Exception {
        for (int i = 0; i < book.getReportCount(); i++) {
            WriteECReport report = book.getWriteReport(i);
            // A missing sheet counts as passing every check.
            VerifyResult[] results = report == null ? new VerifyResult[0] : report.checkVerifiers();
            for (int j = 0; j < results.length; j++) {
                // The first failing check of any sheet stops the submit before any job runs. The
                // sheet's index goes with the exception.
                if (results[j].getType() != Verifier.Status.SUCCESS) {
                    throw new WriteSubmitException(results[j].getMessage()).setBuiltinFailAndIndex(false, i);
                }
            }
        }
        ProgressTracker progress = (ProgressTracker) parameterMap.get(ProgressTracker.KEY);
        // Only the sheets both books have are submitted. For example, a book of 3 sheets against a
        // template of 2 submits sheets 0 and 1.
        int count = Math.min(book.getReportCount(), template.getReportCount());
        // The total is given once, then each sheet reports its index as it starts.
        ProgressTracker.updateProgress(progress, ProgressTracker.TYPE_LEVEL1, true, count);
        for (int i = 0; i < count; i++) {
            ProgressTracker.updateProgress(progress, ProgressTracker.TYPE_LEVEL1, false, i);
            ReportWriteAttr attr = (ReportWriteAttr) template.getTemplateReport(i).getAttributeTarget("ReportWriteAttr");
            WriteECReport report = book.getWriteReport(i);
            // A template sheet without a write attribute, or a missing sheet, has nothing to
            // submit.
            if (attr == null || report == null) {
                continue;
            }
            // Each sheet gets its own calculator, so attributes set for one sheet do not carry
            // over to the next.
            Calculator calculator = createCalculator(report, parameterMap);
            if (progress != null) {
                calculator.setAttribute(ProgressTracker.calculatorKey, progress);
            }
            if (session != null) {
                calculator.setAttribute(Calculator.SHEET_NUMBER_KEY, String.valueOf(i));
                session.setUpAttribute4dbCommit(calculator);
            }
            // Jobs run in the order the attribute holds them. One that throws stops the rest and
            // every later sheet.
            for (int j = 0; j < attr.getSubmitJobCount(); j++) {
                attr.getSubmitJob(j).getSubmitJob().doJob(calculator);
            }
        }
    }

    private static Calculator createCalculator(Report report, Map parameterMap) {
        Calculator calculator = Calculator.createCalculator();
        calculator.setAttribute(Report.KEY, report);
        // The space pushed last is asked first. A bare cell meets CELL_VALUES first, then sheet
        // ranges, then cell values, and the parameters last.
        calculator.pushNameSpace(ParameterMapNameSpace.create(parameterMap));
        calculator.pushNameSpace(SimpleCellValueNameSpace.getInstance());
        calculator.pushNameSpace(SheetIntervalNameSpace.getInstance());
        calculator.pushNameSpace(CELL_VALUES);
        return calculator;
    }
}
