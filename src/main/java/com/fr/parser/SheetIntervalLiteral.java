package com.fr.parser;

import com.fr.stable.script.Atom;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.script.ExTool;

import java.util.List;

/**
 * Cells of another sheet: "'Sheet 2'!A1:B3" or "Sheet2!A1".
 */
public class SheetIntervalLiteral implements Atom {

    private final String sheetName;
    private final ColumnRowRange sheetAtom;

    public SheetIntervalLiteral(String sheetName, ColumnRowRange sheetAtom) {
        this.sheetName = sheetName;
        this.sheetAtom = sheetAtom;
    }

    public String getSheetName() {
        return sheetName;
    }

    public Atom getSheetAtom() {
        return sheetAtom;
    }

    /**
     * Evaluation is left to the calculator, which is handed this literal itself and so gets both
     * the sheet name and the range.
     */
    public Object eval(CalculatorProvider calculator) {
        return calculator.resolveVariable(this);
    }

    public String exString(CalculatorProvider calculator) {
        ExTool tool = (ExTool) calculator.getAttribute(ExTool.TAG);
        // Where there is no ExTool, or it gives null, the text falls back to toString.
        String ex = tool == null ? null : tool.exSIL(calculator, sheetName, sheetAtom);
        return ex == null ? toString() : ex;
    }

    public void traversal(List nodes) {
        nodes.add(this);
    }

    /**
     * The name is always quoted, so "Sheet2!A1" comes back as "'Sheet2'!A1".
     */
    public String toString() {
        return "'" + sheetName + "'!" + sheetAtom;
    }
}
