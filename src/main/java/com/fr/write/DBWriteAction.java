package com.fr.write;

import com.fr.script.Calculator;

/**
 * What a DML config does at each position of its cells: it takes the values there and writes
 * them (or gathers them for one batch).
 */
public interface DBWriteAction {

    /**
     * @param index      the row of the report the calculator stands on, 0 where none is set
     * @param groupIndex the position in the cell groups of the config, -1 where it has none
     */
    void run(int index, Calculator calculator, int groupIndex) throws Exception;

    /**
     * @return whether the action depends on the rows the report adds while it is filled in
     */
    boolean isDynamic();
}
