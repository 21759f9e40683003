package com.fr.write.cal.sheet;

import com.fr.main.impl.WorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.stable.fun.Actor;
import com.fr.report.core.sheet.WorkBookExecutor;

import java.util.Map;

/**
 * Executes a book to be filled in: every sheet is run, whichever one is asked for, because the
 * submit writes all of them and a formula of one sheet may read the cells filled in on another.
 */
public class WriteWorkBookExecutor extends WorkBookExecutor {

    public WriteWorkBookExecutor(WorkBook book, Map cachedAttribute) {
        super(book, cachedAttribute);
    }

    public ResultWorkBook execute(Map parameterMap, Actor actor, int reportIndex) {
        // -1 runs every sheet, and the reportIndex asked for is dropped, so asking for one sheet
        // costs the run of all of them.
        return super.execute(parameterMap, actor, -1);
    }
}
