/*
 * Holds one row's column values together with flags for deletion and modification and a cell
 * location, available both as public fields and through getters and setters.
 */
package com.fr.write.config;

import com.fr.stable.ColumnRow;

/**
 * column values of one row with its delete and modified flags
 */
public class ColumnValuesEntry {
	/**
	 * Indexed by column config position; InsertConfig reads columnValues[i] for each kept column
	 * i, so ignored columns still take a slot.
	 */
	public Object[] columnValues;
	public boolean doDelete;
	public boolean modified;
		// 绝对定位的单元格，标记在源数据库的位置
	private ColumnRow baseLocation;

	public ColumnValuesEntry() {
		
	}
	
	/**
	 * Keeps the given array reference as is, so later changes to the caller's array show through
	 * this entry.
	 */
	public ColumnValuesEntry(Object[] columnValues, boolean doDelete, boolean modified, ColumnRow baseLocation) {
		this.columnValues = columnValues;
		this.doDelete = doDelete;
		this.modified = modified;
		this.baseLocation = baseLocation;
	}

	public Object[] getColumnValues() {
		return columnValues;
	}

	public void setColumnValues(Object[] columnValues) {
		this.columnValues = columnValues;
	}

	public boolean isDoDelete() {
		return doDelete;
	}

	public void setDoDelete(boolean doDelete) {
		this.doDelete = doDelete;
	}

	public boolean isModified() {
		return modified;
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}

	public ColumnRow getBaseLocation() {
		return baseLocation;
	}

	public void setBaseLocation(ColumnRow baseLocation) {
		this.baseLocation = baseLocation;
	}
}
