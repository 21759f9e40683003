/*
 * Replaces every table data in a TableDataSource with an embedded copy built by
 * EmbeddedTableData.embedify. All names and tables are first gathered into a map, so putTableData
 * runs only after the source's name iterator is finished.
 */
package com.fr.io;

import com.fr.base.ParameterMapNameSpace;
import com.fr.base.TableData;
import com.fr.data.TableDataSource;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.script.Calculator;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class EmbeddedTableDataConverter {
	private EmbeddedTableDataConverter() {

	}

	public static EmbeddedTableDataConverter create() {
		return new EmbeddedTableDataConverter();
	}

	public void convertToEmbeddedTableData(TableDataSource tableDataSource, Map parameters) throws Exception {
		Map<String, TableData> tdMap = new HashMap();
		Iterator iterator = tableDataSource.getTableDataNameIterator();
		while (iterator.hasNext()) {
			String name = (String) iterator.next();
			tdMap.put(name, tableDataSource.getTableData(name));
		}
		for (Map.Entry<String, TableData> tdEntry : tdMap.entrySet()) {

			// A fresh Calculator holding the parameters is made for each table; with null
			// parameters, embedify receives null instead.
			Calculator cal = null;
			if (parameters != null) {
				cal = Calculator.createCalculator();
				cal.pushNameSpace(ParameterMapNameSpace.create(parameters));
			}

			tableDataSource
				.putTableData(tdEntry.getKey().toString(), EmbeddedTableData.embedify(tdEntry.getValue(), cal));
		}
	}
}
