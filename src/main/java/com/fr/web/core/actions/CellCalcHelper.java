/*
 * Base for cell calculation helpers whose hooks do nothing here: processCell is empty and
 * createCalculator returns null, so any effect comes from overriding subclasses.
 */
package com.fr.web.core.actions;

import com.fr.json.JSONObject;
import com.fr.main.FineBook;
import com.fr.report.cell.CellElement;
import com.fr.report.core.reserve.RelationElem;
import com.fr.script.Calculator;
import com.fr.web.core.ReportSessionIDInfor;

public abstract class CellCalcHelper {


    protected void processCell(JSONObject currentCellJO, Calculator cl, FineBook workbook, RelationElem re, CellElement ce, Object value) throws Exception {

    }


    protected Calculator createCalculator(ReportSessionIDInfor reportSessionIDInfor) {

        return null;
    }
}
