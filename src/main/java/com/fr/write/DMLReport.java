/*
 * Declares two operations used with database writes: setting the current ColumnRow given a
 * Calculator, a DBWriteAction and a size, which returns an int, and resolving a
 * ColumnMismatchException. KEY is a CalculatorKey built from this interface's name.
 */
package com.fr.write;

import com.fr.data.core.db.exception.ColumnMismatchException;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.CalculatorKey;

import java.sql.SQLException;

public interface DMLReport {
	
	CalculatorKey KEY = CalculatorKey.createKey(DMLReport.class.getName());
	
	int setCurrentColumnRow(ColumnRow[] columnSize, ColumnRow columnRow,
			Calculator calculator, DBWriteAction action, int size) throws Exception;
	
	/**
	 * 解决字段和变量不匹配的问题
	 * 
	 * @param cal
	 * @param columnMismatch
	 * @throws SQLException
	 */
	void resolveColumnMismatchException(Calculator cal, ColumnMismatchException columnMismatch) throws SQLException;
}
