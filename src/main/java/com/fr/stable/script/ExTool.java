package com.fr.stable.script;

import java.util.List;

/**
 * Expands cell references of a template to the cells the expanded report has, while formula text
 * is rewritten ({@link Node#exString}). A calculator carries it under {@link #TAG}.
 */
public interface ExTool {

    /**
     * This is the one key for the attribute. Keys compare by identity, so readers must use this
     * field and not a new key named "ExTool".
     */
    CalculatorKey TAG = CalculatorKey.createKey("ExTool");

    /**
     * @return the expanded cells of the range written out, e.g. "B3,B4"
     */
    String ex(CalculatorProvider c, ColumnRowRange range);

    /**
     * @return the expanded cells of the range in the named sheet written out, null where there is
     * no such sheet
     */
    String exSIL(CalculatorProvider c, String sheetName, ColumnRowRange range);

    /**
     * @return the expanded cells of the range
     */
    List exBoxes(ColumnRowRange range);

    /**
     * Sets whether expanding also records which cells the current cell depends on.
     */
    void setCreateRelation(boolean createRelation);
}
