package com.fr.report.cell.cellattr;

import com.fr.stable.AssistUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.Arrays;

/**
 * How a template cell expands: in which direction its values go (0 down, 1 right, 2 not at all),
 * which cells are its left and up parents (the cells it expands under), whether its span grows
 * with the lines its range expands to, and how its expanded cells are sorted and padded.
 */
public class CellExpandAttr implements XMLable {

    public static final String XML_TAG = "Expand";

    /**
     * These tell which spans grow: 0 both, 1 rows only, 2 columns only. See verticalExtendable and
     * horizontalExtendable.
     */
    private static final byte BOTH_EXTENDABLE = 0;
    private static final byte VERTICAL_EXTENDABLE = 1;
    private static final byte HORIZONTAL_EXTENDABLE = 2;

    /**
     * The default of 2 means the cell does not expand unless its XML says otherwise.
     */
    private byte direction = 2;
    // a default parent is worked out from the template before execution, a set one is kept
    private boolean leftParentDefault = true;
    private ColumnRow leftParentColumnRow;
    private boolean upParentDefault = true;
    private ColumnRow upParentColumnRow;
    private byte extendable = BOTH_EXTENDABLE;
    // 0: not sorted, 1: ascending, 2: descending
    private int order;
    private String sortFormula;
    /**
     * For example, 4 pads 10 expanded cells to 12.
     */
    private int multipleNumber = -1;

    /**
     * @return true where the row span of a cell of that extendable grows with its rows
     */
    public static boolean verticalExtendable(byte extendable) {
        // verticalExtendable(1) is true and verticalExtendable(2) is false. Any value outside 0 to
        // 2 gives false from both methods.
        return extendable == BOTH_EXTENDABLE || extendable == VERTICAL_EXTENDABLE;
    }

    /**
     * @return true where the column span of a cell of that extendable grows with its columns
     */
    public static boolean horizontalExtendable(byte extendable) {
        return extendable == BOTH_EXTENDABLE || extendable == HORIZONTAL_EXTENDABLE;
    }

    public byte getDirection() {
        return direction;
    }

    public boolean isLeftParentDefault() {
        return leftParentDefault;
    }

    /**
     * @return the left parent, null for none
     */
    public ColumnRow getLeftParentColumnRow() {
        return leftParentColumnRow;
    }

    public void setLeftParentColumnRow(ColumnRow leftParentColumnRow) {
        this.leftParentColumnRow = leftParentColumnRow;
    }

    public boolean isUpParentDefault() {
        return upParentDefault;
    }

    /**
     * @return the up parent, null for none
     */
    public ColumnRow getUpParentColumnRow() {
        return upParentColumnRow;
    }

    public void setUpParentColumnRow(ColumnRow upParentColumnRow) {
        this.upParentColumnRow = upParentColumnRow;
    }

    public byte getExtendable() {
        return extendable;
    }

    public int getOrder() {
        return order;
    }

    /**
     * @return the formula whose value, for each expanded cell, its cells are sorted by; null for none
     */
    public String getSortFormula() {
        return sortFormula;
    }

    /**
     * @return the number whose multiple the expanded cells are padded to with empty cells, -1 for none
     */
    public int getMultipleNumber() {
        return multipleNumber;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // A missing "dir" keeps the current direction; every other absent attribute resets to
            // its default.
            direction = (byte) reader.getAttrAsInt("dir", direction);
            leftParentDefault = reader.getAttrAsBoolean("leftParentDefault", true);
            // A missing "left" leaves no set parent; leftParentDefault tells whether one is worked
            // out instead.
            setLeftParentColumnRow(toColumnRow(reader.getAttrAsString("left", null)));
            upParentDefault = reader.getAttrAsBoolean("upParentDefault", true);
            setUpParentColumnRow(toColumnRow(reader.getAttrAsString("up", null)));
            extendable = (byte) reader.getAttrAsInt("extendable", BOTH_EXTENDABLE);
            order = reader.getAttrAsInt("order", 0);
            sortFormula = reader.getAttrAsString("sortFormula", null);
            multipleNumber = reader.getAttrAsInt("multiple", -1);
        }
    }

    private static ColumnRow toColumnRow(String text) {
        // The text is what ColumnRow.toString wrote in writeXML, so a parent survives a write and
        // a read.
        return text == null ? null : ColumnRow.valueOf(text);
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.attr("dir", direction).attr("leftParentDefault", leftParentDefault)
                .attr("left", leftParentColumnRow == null ? null : leftParentColumnRow.toString())
                .attr("upParentDefault", upParentDefault)
                .attr("up", upParentColumnRow == null ? null : upParentColumnRow.toString())
                .attr("extendable", extendable).attr("order", order).attr("sortFormula", sortFormula)
                .attr("multiple", multipleNumber);
    }

    public Object clone() throws CloneNotSupportedException {
        // The ColumnRow parents are shared with the copy, not copied.
        return super.clone();
    }

    private Object[] fields() {
        // Every field takes part in equals and hashCode, so a new field belongs here too.
        return new Object[]{direction, leftParentDefault, leftParentColumnRow, upParentDefault, upParentColumnRow,
                extendable, order, sortFormula, multipleNumber};
    }

    public boolean equals(Object obj) {
        return obj instanceof CellExpandAttr && Arrays.equals(fields(), ((CellExpandAttr) obj).fields());
    }

    public int hashCode() {
        return AssistUtils.hashCode(fields());
    }
}
