package com.fr.write;

import com.fr.report.core.calc.ExpandSheetExecutor;

/**
 * A write result sheet that keeps the executor that runs it, to work its cells out again.
 */
public interface WBProvider {

    /**
     * In WriteRWorkSheet, until this is set, a changed cell recalculates no other cell.
     */
    void setSE(ExpandSheetExecutor se);
}
