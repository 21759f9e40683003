package com.fr.report.core.sheet;

import com.fr.general.ComparatorUtils;
import com.fr.parser.SheetIntervalLiteral;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.report.elementcase.TemplateElementCase;

import java.util.LinkedList;
import java.util.List;

/**
 * Executes the element cases of a template one by one (the sheets of a book, the blocks of a poly
 * sheet, the cases of a form), each once, and first those whose cells another one's formulas name.
 */
public abstract class SequenceExecutor {

    private final String[] names;
    private final SheetExecutor[] executors;
    private final Object[] results;
    /**
     * The indexes of the cases being executed, the last the one whose cells are being worked out.
     */
    private final LinkedList<Integer> executing = new LinkedList<Integer>();

    /**
     * @param names the names of the cases, by index
     */
    protected SequenceExecutor(String[] names) {
        this.names = names;
        this.executors = new SheetExecutor[names.length];
        this.results = new Object[names.length];
    }

    /**
     * @return the executor of the case at the index, made for {@link #execute}
     */
    protected abstract SheetExecutor createExecutor(int index);

    /**
     * @return the result of the case at the index, executed by its executor
     */
    protected abstract Object executeTarget(SheetExecutor executor, int index);

    /**
     * @return the template of the case at the index, null where it is no element case
     */
    public abstract TemplateElementCase getTemplateByIndex(int index);

    /**
     * Executes the case at the index, if it was not yet.
     *
     * @return its result, null where there is none
     */
    public Object execute(int index) {
        // A null result counts as not yet executed, so a case whose result is null runs again at
        // each call. A case already being executed is skipped, which stops cases that name each
        // other from looping; its current result, null until it finishes, is returned.
        if (results[index] == null && !isExecuting(index)) {
            // Each run makes a new executor; the array holds the latest one.
            executors[index] = createExecutor(index);
            // Pushed before the case runs, so a chain of names leading back to it finds it
            // executing.
            executing.add(index);
            try {
                results[index] = executeTarget(executors[index], index);
            } finally {
                // Popped even when the case throws, so the stack stays in step and a failed case
                // can run again.
                executing.removeLast();
            }
        }
        return results[index];
    }

    /**
     * Executes first the cases whose cells the literals ({@link SheetIntervalLiteral}) name, but
     * those being executed (the current one, or one that names it in turn).
     */
    public void checkTargetExecuteSequence(List literals, SheetExecutor current) {
        for (int i = 0; i < literals.size(); i++) {
            Object literal = literals.get(i);
            int index = literal instanceof SheetIntervalLiteral
                    ? getTargetIndexByTargetName(((SheetIntervalLiteral) literal).getSheetName()) : -1;
            // A name that no case has gives -1 and is skipped, as is the current executor's own
            // case.
            if (index > -1 && executors[index] != current) {
                execute(index);
            }
        }
    }

    /**
     * @return the index of the case of the name, -1 where there is none
     */
    public int getTargetIndexByTargetName(String name) {
        for (int i = 0; i < names.length; i++) {
            // Where two cases share a name, the first one wins.
            if (ComparatorUtils.equals(names[i], name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * @return the index of the case the executor executes, -1 where it executes none of them
     */
    public int getCurrentExecutorIndex(SheetExecutor executor) {
        for (int i = 0; i < executors.length; i++) {
            if (executors[i] == executor) {
                return i;
            }
        }
        return -1;
    }

    /**
     * @return the index of the case whose cells are being worked out, 0 where none is
     */
    public int getCurrentSheetIndex() {
        // 0 while nothing runs, so callers then get the first case.
        return executing.isEmpty() ? 0 : executing.getLast();
    }

    public boolean isExecuting(int index) {
        return executing.contains(index);
    }

    public SheetExecutor getExecutor(int index) {
        return executors[index];
    }

    /**
     * @return the result of the case at the index, null where it is not executed or has no cells
     */
    public ResultElementCase getResultByIndex(int index) {
        return results[index] instanceof ResultElementCase ? (ResultElementCase) results[index] : null;
    }
}
