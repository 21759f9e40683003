package com.fr.data.core;

import com.fr.base.TableData;
import com.fr.data.TableDataSource;
import com.fr.file.DatasourceManager;
import com.fr.script.Calculator;

/**
 * Helpers over data sets.
 */
public class DataCoreUtils {

    private DataCoreUtils() {
    }

    /**
     * @return the data set of that name in the calculation's own source (its template), else among
     * the server's data sets; null where neither has it
     */
    public static TableData getTableData(Calculator calculator, String name) {
        TableDataSource source = calculator == null ? null : (TableDataSource) calculator.getAttribute(TableDataSource.KEY);
        TableData tableData = source == null ? null : source.getTableData(name);
        return tableData != null ? tableData : DatasourceManager.getProviderInstance().getTableData(name);
    }
}
