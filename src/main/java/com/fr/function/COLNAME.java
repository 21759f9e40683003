/*
 * Formula function that returns the name of a column, counted from 1, in the table data named by
 * its first argument. It first asks for a shared live data model. Only when none is found does it
 * look up the table data by name and create a data model from it with the calculator. An unknown
 * table, an index outside 1 to the column count, or a read failure gives the null value, and fewer
 * than two arguments give the name-error value.
 */
package com.fr.function;

import com.fr.base.RestrictScript;
import com.fr.base.SynchronizedLiveDataModelUtils;
import com.fr.base.TableData;
import com.fr.data.core.DataCoreUtils;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.log.FRLoggerFactory;
import com.fr.script.AbstractFunction;
import com.fr.script.Calculator;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

/**
 * 根据列的序号返回列名
 */
@RestrictScript
public class COLNAME   extends AbstractFunction  {
	/**
	 * COLNAME(tableData,colIndex)返回的是tableData列序号colIndex的列名。
	 * 
	 * tableData:表示TableData的名字，字符串形式。 
	 * 
	 * colIndex:表示列序号。 
	 * 
	 * 备注:TableData先从私有数据源中查找，再从公有数据源中查找。
	 * 
	 * 示例: COLNAME("Check"，3)等于AcceName。
	 * COLNAME("country"，4)等于Area。
	 */
	public Object run(Object[] vals) {
		if (vals.length < 2) {
            return Primitive.ERROR_NAME;
        }
		String tdName = vals[0].toString();
		// The index is taken from the argument's text, so only integer text is accepted here.
		int col = Integer.parseInt(vals[1].toString());
		
		Calculator c = getCalculator();
		
		DataModel data = SynchronizedLiveDataModelUtils.getSELiveDataModel4Share(c, tdName);
        
        if(data == null){
        	TableData td = DataCoreUtils.getTableData(c, tdName);
        
            // A missing table data leaves data null, and the range check below turns that into the
            // null value.
            data = td == null ? null : td.createDataModel(c);
        }
        
        try {
            // The column count is read inside the try, so a TableDataException from it also ends
            // in the null value.
            if (data == null || col < 1 || col > data.getColumnCount()) {
                return Primitive.NULL;
            }
            // The caller's index is 1-based and the model's index is 0-based, so COLNAME("t", 3)
            // reads model column 2.
            return data.getColumnName(col - 1);
        } catch (TableDataException e) {
            FRLoggerFactory.getLogger().error(e.getMessage(), e);
			
			return Primitive.NULL;
        }
	}
	public Type getType() {
		return Function.REPORT;
	}
	@Override
	public String getCN() {
		return "COLNAME(tableData,colIndex)返回的是tableData中列序号colIndex的列名。\n" +
			 "tableData:表示TableData的名字，字符串形式。\n" +
			 "colIndex:表示列序号。\n" +
			 "备注:\n    TableData先从私有数据源中查找，再从公有数据源中查找。\n" +
			 "示例:\nCOLNAME(\"Check\"，3)等于AcceName。\n" +
			 "COLNAME(\"country\"，4)等于Area。"; 
	}
	@Override
	public String getEN() {
		return "COLNAME(tableData,colIndex)Return is the column number of tableData colIndex column. \n" +
				"tableData:The name of the  TableData, a string。\n" +
				"colIndex:The column number。\n" +
				"NOTE:\n    TableData first find from private sources, then find from public data sources. \n" +
				"Example:\n" +
				"COLNAME(\"Check\"，3)equal to AcceName。\n" +
				"COLNAME(\"country\"，4)equal to Area。"; 
				
	}

}
