package com.fr.report.report;

import com.fr.data.VerifyResult;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.report.cell.CellElement;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowRange;

/**
 * The result report of a sheet being filled in: its cells take the values the user enters.
 */
public interface WriteECReport extends ResultECReport {

    /**
     * @return the cell the user fills in at the place, null where there is none
     */
    CellElement getWriteCellElement(int column, int row);

    /**
     * @return the values of the cells of the range, as the calculation sees them
     */
    Object resolveColumnRowRange(ColumnRowRange range, CalculatorProvider calculator);

    /**
     * Puts back what was stashed of the sheet: changed values, rows, inserted and deleted rows
     * and changed value types.
     */
    void importStashData(JSONObject values, JSONArray rows, JSONArray insertedRows, JSONArray deletedRows,
                         JSONObject valueTypes) throws JSONException;

    /**
     * @return what each check of the sheet (its ReportWriteAttr) finds on its values as they are now
     */
    VerifyResult[] checkVerifiers();
}
