package com.fr.report.core.calc;

import com.fr.stable.script.NameSpace;

/**
 * Makes the name space the formulas of an executor's result sheet are worked out in.
 */
final class NameSpaceFactory {

    private NameSpaceFactory() {
    }

    static NameSpace create(ExpandSheetExecutor executor) {
        // Makes a new name space at each call, bound to the executor given.
        return new ExecutorNameSpace(executor);
    }
}
