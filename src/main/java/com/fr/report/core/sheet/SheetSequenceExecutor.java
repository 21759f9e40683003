package com.fr.report.core.sheet;

import com.fr.main.impl.WorkBook;
import com.fr.report.core.calc.ExpandSheetExecutor;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.stable.fun.Actor;
import com.fr.report.worksheet.WorkSheet;

import java.util.Map;

/**
 * Executes the sheets of a book: each sheet that is a {@link WorkSheet} into its result sheet.
 */
public class SheetSequenceExecutor extends SequenceExecutor {

    private final WorkBook book;
    private final Map parameterMap;
    private final Actor actor;

    public SheetSequenceExecutor(WorkBook book, Map parameterMap, Actor actor) {
        // The sequence is built over the book's sheet names, one per report index, in book order.
        super(namesOf(book));
        this.book = book;
        this.parameterMap = parameterMap;
        this.actor = actor;
    }

    private static String[] namesOf(WorkBook book) {
        String[] names = new String[book.getReportCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = book.getReportName(i);
        }
        return names;
    }

    protected SheetExecutor createExecutor(int index) {
        // Only a WorkSheet gets an executor; any other report gives null, and executeTarget turns
        // a null executor into a null result.
        WorkSheet sheet = (WorkSheet) getTemplateByIndex(index);
        return sheet == null ? null : new ExpandSheetExecutor(sheet, parameterMap, this, book);
    }

    protected Object executeTarget(SheetExecutor executor, int index) {
        return executor == null ? null : ((ExpandSheetExecutor) executor).execute(actor);
    }

    public TemplateElementCase getTemplateByIndex(int index) {
        return book.getTemplateReport(index) instanceof WorkSheet ? (WorkSheet) book.getTemplateReport(index) : null;
    }
}
