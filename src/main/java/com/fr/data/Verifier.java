package com.fr.data;

import com.fr.base.ParameterMapNameSpace;
import com.fr.general.ComparatorUtils;
import com.fr.main.FineBook;
import com.fr.parser.SheetIntervalLiteral;
import com.fr.stable.ColumnRow;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.report.core.calc.SheetIntervalNameSpace;
import com.fr.report.core.namespace.SimpleCellValueNameSpace;
import com.fr.report.report.Report;
import com.fr.script.Calculator;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A check of a report being filled in: a formula over its cells that must be true, with the
 * message the reader gets where it is not.
 * {@code <Verifier><Formula>B2 > 0</Formula><Message>..</Message></Verifier>}
 */
public class Verifier implements XMLable {

    public static final String XML_TAG = "Verifier";

    /**
     * What a check found: nothing wrong, or an error that stops the submit.
     */
    public enum Status {
        SUCCESS, ERROR
    }

    private String formula;
    private String message;

    public Verifier() {
    }

    public Verifier(String formula, String message) {
        this.formula = formula;
        this.message = message;
    }

    /**
     * Works the formula out over the values of the report's cells as they are now.
     *
     * @return success where it is true; else an error with the message and the cells it reads
     */
    public VerifyResult verify(Report report, Map parameterMap) {
        // A new calculator for each check, so nothing from another check's names carries over.
        Calculator calculator = Calculator.createCalculator();
        calculator.setAttribute(Report.KEY, report);
        calculator.pushNameSpace(ParameterMapNameSpace.create(parameterMap));
        calculator.pushNameSpace(SimpleCellValueNameSpace.getInstance());
        calculator.pushNameSpace(SheetIntervalNameSpace.getInstance());
        // Insertion order is kept and duplicates are dropped, so "B2 > 0 && B2 < 10" reports B2
        // once.
        Set<String> cells = new LinkedHashSet<String>();
        Map<Integer, Set<ColumnRow>> otherSheets = new HashMap<Integer, Set<ColumnRow>>();
        Object result;
        try {
            List nodes = new ArrayList();
            // The formula is parsed before it is evaluated so the result can name the cells it
            // reads. A parse failure skips evaluation and gives an error with the cells found so
            // far.
            calculator.parse(formula).traversal(nodes);
            for (int i = 0; i < nodes.size(); i++) {
                if (nodes.get(i) instanceof SheetIntervalLiteral) {
                    addOtherSheetCell(report, (SheetIntervalLiteral) nodes.get(i), otherSheets);
                } else if (nodes.get(i) instanceof ColumnRowRange) {
                    cells.add(nodes.get(i).toString());
                }
            }
            // Any failure here also counts as an error, not as an exception to the caller.
            result = calculator.evalValue(formula);
        } catch (Exception e) {
            result = null;
        }
        // Only Boolean true passes. A number such as 1, a text or null is an error.
        if (Boolean.TRUE.equals(result)) {
            return new VerifyResult(Status.SUCCESS, null, new String[0], null);
        }
        // Cells on other sheets are reported apart. An empty map becomes null.
        return new VerifyResult(Status.ERROR, message, cells.toArray(new String[cells.size()]),
                otherSheets.isEmpty() ? null : otherSheets);
    }

    private static void addOtherSheetCell(Report report, SheetIntervalLiteral literal, Map<Integer, Set<ColumnRow>> cells) {
        FineBook book = report.getBook();
        // A report outside a book, or a reference to a whole sheet or range, adds nothing.
        if (book == null || !(literal.getSheetAtom() instanceof ColumnRowRange)) {
            return;
        }
        for (int i = 0; i < book.getReportCount(); i++) {
            // Only the first sheet of that name counts, keyed by its index in the book.
            if (ComparatorUtils.equals(book.getReportName(i), literal.getSheetName())) {
                Set<ColumnRow> set = cells.get(i);
                if (set == null) {
                    set = new LinkedHashSet<ColumnRow>();
                    cells.put(i, set);
                }
                set.add(ColumnRow.valueOf(literal.getSheetAtom().toString()));
                return;
            }
        }
    }

    /**
     * @return the check for the page: its formula and message
     */
    public JSONObject toJSONObjectContent() throws JSONException {
        return JSONObject.create().put("formula", formula).put("message", message);
    }

    public void readXML(XMLableReader reader) {
        // Only the child elements Formula and Message are read. Other tags are ignored.
        if (!reader.isChildNode()) {
            return;
        }
        if ("Formula".equals(reader.getTagName())) {
            formula = reader.getElementValue();
        } else if ("Message".equals(reader.getTagName())) {
            message = reader.getElementValue();
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Formula").textNode(formula).end();
        writer.startTAG("Message").textNode(message).end();
    }

    /**
     * Shallow: the copy shares only Strings, which can't change.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
