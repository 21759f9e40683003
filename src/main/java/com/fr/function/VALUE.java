/*
 * Implements the report formula VALUE, which reads cells from a named table data set. run resolves
 * the data model, turns the target column argument into a 1-based index (through columnToInt when
 * it is a name), and copies that whole column. It then narrows the result by argument count: the
 * column itself, one row of it, the rows whose filter column equals a given element, or one
 * element of those with its index clamped. Missing data, out-of-range columns or rows, and empty
 * matches yield Primitive.NULL.
 */
package com.fr.function;

import com.fr.base.RestrictScript;
import com.fr.base.SynchronizedLiveDataModelUtils;
import com.fr.base.TableData;
import com.fr.data.core.DataCoreUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.log.FRLoggerFactory;
import com.fr.script.AbstractFunction;
import com.fr.script.Calculator;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

@RestrictScript
public class VALUE extends AbstractFunction{
    
    
    /**
     * The argument count picks the mode: 2 returns the column, 3 returns one row of it, 4 returns
     * the filtered rows, and 5 or more returns one filtered element. Arguments past the fifth are
     * not read.
     */
    public Object run(Object[] args) {
        if(args.length < 2) {
            // Fewer than two arguments cannot name both a data set and a column.
            return Primitive.ERROR_NAME;
        }
        String tableDataName = args[0].toString();
        Object colValue = args[1];
        int col = -1;
        FArray valArray = new FArray();
        Calculator c = getCalculator();
        // The shared live data model is tried first. Only when it is absent is the table data
        // looked up by name and a new data model created from it.
        DataModel dm = SynchronizedLiveDataModelUtils.getSELiveDataModel4Share(c, tableDataName);
        if(dm == null) {
        	TableData td = DataCoreUtils.getTableData(c, tableDataName);
        	dm = td == null ? null : td.createDataModel(c);
        }
        // A column may be given by name or by 1-based number. Any other argument type, or a name
        // that columnToInt cannot match, leaves col at -1, which the range check below turns into
        // NULL.
        if(colValue instanceof String){
            col = columnToInt(dm, colValue.toString());
        } else if(colValue instanceof Integer) {
            col = Integer.parseInt(colValue.toString());
        }
        try {
            // dm is checked only here, after column resolution, because columnToInt tolerates a
            // null model. Valid columns run from 1 to getColumnCount(); for example, with 3
            // columns, col 4 or col 0 returns NULL.
            if(dm == null || col > dm.getColumnCount() || col < 1) {
                return Primitive.NULL;
            }
            // The full target column is copied in row order, so valArray index i is row i of the
            // model. The filter loop below relies on that alignment.
            for (int i = 0; i < dm.getRowCount(); i ++) {
                valArray.add(dm.getValueAt(i, col - 1));
            }
            if(args.length <= 2) {
                return valArray;
            } else {	
	            // With four or more arguments, args[2] is a filter column and args[3] is the value
	            // it must equal. With exactly three, args[2] is a row number.
	            if(args.length > 3) {
	                Object orgCol = args[2];
	                int orgColNum = -1;
	                if(orgCol instanceof String){
	                    orgColNum = columnToInt(dm, orgCol.toString());
	                } else if(orgCol instanceof Integer) {
	                    orgColNum = Integer.parseInt(orgCol.toString());
	                }
	                // The filter column passes the same 1 to getColumnCount() range check as the
	                // target column.
	                if(orgColNum > dm.getColumnCount() || orgColNum < 1) {
	                    return Primitive.NULL;
	                }
	                Object elem = args[3];
	                FArray retArray = new FArray();
	                for (int i = 0; i < valArray.length(); i ++) {
	                    // The element is compared with the filter column's cell in the same row i,
	                    // so a match keeps the target value from that row.
	                    if(ComparatorUtils.equals(elem, dm.getValueAt(i, orgColNum - 1))){
	                        retArray.add(valArray.elementAt(i));
	                    }
	                }
	                // No matching row gives NULL rather than an empty array.
	                if(retArray.length() == 0) {
	                    return Primitive.NULL;
	                }
	                
	                if(args.length == 4) {
	                	return retArray;
	                } else {
	                	int idx = 0;
	                	try {
	                		// The fifth argument is 1-based, so 2 becomes index 1. A value that
	                		// cannot be parsed keeps idx at 0.
	                		idx = Integer.parseInt(args[4].toString()) - 1;
	                	} catch(Exception e) {
	                		// an unparsable index falls back to the first element
	                	}
	            	    // Out-of-range indexes are clamped instead of rejected. With 3 matches, an
	            	    // argument of 0 gives -1 and maps to index 0, and an argument of 7 gives 6
	            	    // and maps to index 2.
	            	    if(idx < 0) {
	            	    	idx = 0;
	            	    } else if(idx > (retArray.length() - 1)) {
	            	    	idx = retArray.length() - 1;
	            	    }
	            	    return retArray.elementAt(idx);
	                }
	                
	            } else {
	            	int order;
	            	try {
	            		// A non-numeric row argument returns NULL.
	            		order = Integer.parseInt(args[2].toString());
	            	} catch(NumberFormatException e) {
	            		return Primitive.NULL;
	            	}
	                // Rows are 1-based. For example, with 10 rows, an argument of 10 returns
	                // valArray element 9 and 11 returns NULL.
	                if(order > dm.getRowCount() || order < 1) {
	                    return Primitive.NULL;
	                }
	                return valArray.elementAt(order - 1);
	            }
            }
        } catch (TableDataException e) {
            // Errors while reading the data model come back as NULL.
            return Primitive.NULL;
        }
    }
    
    /**
     * Returns the 1-based position of the first column whose name matches colName under
     * tableDataColumnNameEquals. It returns -1 when dm is null, when no name matches, or when
     * reading column metadata fails, and a failure is logged.
     */
    private int columnToInt(DataModel dm, String colName) {
        if(dm != null) {
            try {
                for (int i = 0; i < dm.getColumnCount(); i ++) {
                    if(ComparatorUtils.tableDataColumnNameEquals(dm.getColumnName(i), colName)) {
                        return i + 1;
                    }
                }
            } catch (TableDataException e) {
                FRLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
        return -1;
    }

    
    public Function.Type getType() {
        // Files the function under the REPORT function type.
        return Function.Type.REPORT;
    }

    
    /**
     * Returns the Chinese usage text for the function, with examples of each argument form.
     */
    public String getCN() {
        return "VALUE(tableData,col,row)返回tableData中列号为col的值, 行号为row。\n" + "tableData:tableData的名字，字符串形式的。\n" + "row:行号。\n" + "col:列号。\n" + "备注:\n" + "    先从报表数据集中查找，然后再从服务器数据集中查找，返回的是tableData的行数。\n" + "示例:\n" + "VALUE(\"country\",5,3)等于South America。\n" + "VALUE(\"Simple\",8,3)等于jonnason。\n" + "示例：VALUE(\"country\",5,\"大陆\")等于South America。\n" + "\n"
                + "VALUE(tableData,col)返回tableData中列号为col的一列值。\n"
                + "VALUE(tableData,targetCol, orgCol, element)返回tableData中第targetCol列中的元素，这些元素对应的第orgCol列的值为element。\n"
                + "示例：\n" + "tableData : co\n" + "国家 省份\n" + "\n" + "中国 江苏\n" + "中国 浙江\n" + "中国 北京\n" + "美国 纽约\n" + "美国 新泽西\n"
                + "VALUE(\"co\",2, 1, \"中国\")等于[\"江苏\", \"浙江\", \"北京\"]。\n"
                + "特别说明：列号也可以写为列名。\n"
                + "VALUE(tableData,targetCol, orgCol, element, idx)返回VALUE(tableData,targetCol, orgCol, element)数组的第idx个值。\n"
                + "特别说明：idx的值小于0时，会取数组的第一个值，idx的值大于数组长度时，会取数组的最后一个值。\n";
    }
    
    
    /**
     * Returns the English usage text that parallels getCN.
     */
    public String getEN() {
        return "VALUE(tableData,col,row)Returns the value of the column number for col in the tableData, line number of the row.\n" + "tableData:tableData name，String.\n" + "row:row number。\n" + "col:col number。\n" + "Remarks:\n"
                + "    Centrally located from report data first, and then the data set from the server lookup, returns the tableData the number of rows.\n" + "Example:\n" + "VALUE(\"country\",5,3) = South America。\n" + "VALUE(\"Simple\",8,3) = jonnason。\n" + "Example：VALUE(\"country\",5,\"mainland\") = South America。\n" + "\n"
                + "VALUE(tableData,col)Return tableData column number for a list of values of col.\n"
                + "VALUE(tableData,targetCol, orgCol, element)Returns the first targetCol tableData column elements, these elements corresponding to the first orgCol column has a value of the element.\n"
                + "Example：\n" + "tableData : co\n" + "National provinces\n" + "\n" + "China Jiangsu\n" + "China Zhejiang\n" + "China Beijing\n" + "USA New York\n" + "USA New Jersey\n" + "VALUE(\"co\",2, 1, \"China\") = [\"Jiangsu\", \"Zhejiang\", \"Beijing\"]。\n"
                + "Special note: column number can also be written as the column name.\n"
                + "VALUE(tableData,targetCol, orgCol, element, idx) return the idx value in the array of VALUE(tableData,targetCol, orgCol, element).。\n"
                + "Special note: independence idx value is less than zero, will take the array's first value, the value of independence idx is greater than the array length, will take the last value of the array.\n";
    }
}
