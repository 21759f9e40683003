package com.fr.data.impl;

import com.fr.general.data.DataModel;
import com.fr.stable.script.CalculatorKey;

/**
 * Rows of a data model that the cells being calculated take their values from: a calculator
 * attribute under {@link #KEY} makes formulas read those rows of that model first.
 */
public class RowsDataModel {

    /**
     * A single key shared by every calculator that sets this attribute.
     */
    public static final CalculatorKey KEY = CalculatorKey.createKey("ROWS_DATA_MODEL");

    private final DataModel dataModel;
    private final int[] rows;

    public RowsDataModel(DataModel dataModel, int[] rows) {
        this.dataModel = dataModel;
        // The indexes point into dataModel and are kept as given, not copied.
        this.rows = rows;
    }

    public DataModel getDataModel() {
        return dataModel;
    }

    public int[] getRows() {
        return rows;
    }
}
