package com.fr.report.worksheet;

import com.fr.report.core.calc.ExpandSheetExecutor;
import com.fr.report.report.WriteECReport;

/**
 * The result sheet of a sheet being filled in, which keeps the executor that ran it so that its
 * cells can be worked out again.
 */
public abstract class CalculatableResWorkSheet extends AbstractResECWorkSheet implements WriteECReport, CalculatableReport {

    /**
     * Null until a subclass sets it, and getSE gives null until then.
     */
    protected ExpandSheetExecutor se;

    public ExpandSheetExecutor getSE() {
        return se;
    }
}
