package com.fr.write.core.cal;

import com.fr.report.core.calc.ExpandCellElement;

/**
 * A cell of a row the reader inserted while filling in: it stands for the same template cell and
 * expanded box as the cell of the row it was inserted from, with its columns, style, widget and
 * present, and holds a value of its own.
 */
public class BCE_Insert extends BCE_WRITE {

    private static final long serialVersionUID = 1L;

    public BCE_Insert(ExpandCellElement from, Object value) {
        super(value, from.getBeFrom());
        setColumn(from.getColumn());
        setColumnSpan(from.getColumnSpan());
        // An inserted row is always one row high, whatever the row span of the cell it was
        // inserted from.
        setRowSpan(1);
        setStyle(from.getStyle());
        setOptionalAttributes(from.getOptionalAttributes());
        // Only a fill-in cell has a present to copy; from any other cell the present stays null.
        if (from instanceof BCE_WRITE) {
            setPresent(((BCE_WRITE) from).getPresent());
        }
    }
}
