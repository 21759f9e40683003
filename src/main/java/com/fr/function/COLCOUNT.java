/*
 * Formula function that returns the column count of the table data named by its first argument,
 * found through the calculator. A null or empty argument list gives the name-error value. A name
 * that finds no data gives 0, and a failure while reading the count is logged and also gives 0.
 */
package com.fr.function;

import com.fr.base.BaseUtils;
import com.fr.base.RestrictScript;
import com.fr.general.data.DataModel;
import com.fr.log.FRLoggerFactory;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

/**
 * 返回数据集 (TableData) 的列数
 */
@RestrictScript
public class COLCOUNT extends AbstractFunction {

	@Override
	public Object run(Object[] vals) {
		if (vals == null || vals.length < 1) {
            return Primitive.ERROR_NAME;
        }


        // Only the first argument is used, as text, and any further arguments are ignored.
        DataModel data = BaseUtils.getDataModelFromTableDataName(getCalculator(), vals[0].toString());


        try {
            // A null data model yields 0 instead of being dereferenced.
            return new Integer(data == null ? 0 : data.getColumnCount());
        } catch (Exception e) {
            FRLoggerFactory.getLogger().error(e.getMessage(), e);

			return new Integer(0);
        }
	}

	@Override
	public Function.Type getType() {
		return Function.REPORT;
	}

	@Override
	public String getCN() {
		return "COLCOUNT(tableData):返回tableData中列的个数。\ntableData:tableData的名字，字符串形式的。\n备注：\n    先从私有数据源中查找，然后再从公有数据源中查找，返回的是第一个查找到的tableData中列数。\n示例:\n以我们提供的数据源FRDemo为例\n新建数据集ds1:SELECT * FROM [CUSTOMER]\nCOLCOUNT(\"ds1\")等于6。\n";
	}

	@Override
	public String getEN() {
		return "COLCOUNT(tableData):Returns the number of columns in the tableData.\ntableData:The name of the tableData, string.\nNOTE：\n   first find from private sources, then find from public data sources, and the returned is the first to find the number of columns in the tableData.\nExample:\nTake the data source FRDemo we provided for example \nNew  data sets ds1:SELECT * FROM [CUSTOMER]\nCOLCOUNT(\"ds1\") = 6.\n";
	}

}
