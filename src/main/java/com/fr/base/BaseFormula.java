package com.fr.base;

import antlr.ANTLRException;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.FormulaProvider;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.Expression;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * A formula a cell, a parameter or a widget holds: its text "=..." and, once evaluated, its result.
 * In XML its text is the element's text.
 */
public class BaseFormula implements FormulaProvider, XMLable {

    public static final String XML_TAG = "Formula";

    /**
     * Never null: setContent turns null into "".
     */
    private String content = "";
    private Object result;
    private boolean reserveInResult;
    /**
     * A formula is kept in a report being filled in (and worked out again there) unless told not to.
     */
    private boolean reserveOnWriteOrAnaly = true;

    public BaseFormula() {
    }

    public BaseFormula(String content) {
        setContent(content);
    }

    public static FormulaBuilder createFormulaBuilder() {
        return new FormulaBuilder();
    }

    /**
     * @return the formula text without its leading "=", "" for null
     */
    public static String getPureFormulaContent(String content) {
        String text = content == null ? "" : content.trim();
        // Only one "=" is removed, so " ==1 " gives "=1".
        return text.startsWith("=") ? text.substring(1) : text;
    }

    /**
     * Always exactly one leading "=". Both "A1" and "=A1" give "=A1", and empty content gives "=".
     */
    public String getContent() {
        return "=" + getPureContent();
    }

    public void setContent(String content) {
        this.content = content == null ? "" : content;
    }

    public String getPureContent() {
        return getPureFormulaContent(content);
    }

    public boolean isEmpty() {
        return StringUtils.isBlank(getPureContent());
    }

    public Object getResult() {
        return result;
    }

    public void setResult(Object result) {
        this.result = result;
    }

    public boolean isReserveInResult() {
        return reserveInResult;
    }

    public void setReserveInResult(boolean reserveInResult) {
        this.reserveInResult = reserveInResult;
    }

    public boolean isReserveOnWriteOrAnaly() {
        return reserveOnWriteOrAnaly;
    }

    public void setReserveOnWriteOrAnaly(boolean reserveOnWriteOrAnaly) {
        this.reserveOnWriteOrAnaly = reserveOnWriteOrAnaly;
    }

    public String getXmlTag() {
        return XML_TAG;
    }

    public Object evalValue(CalculatorProvider calculator) throws UtilEvalError {
        return calculator.evalValue(this);
    }

    public Expression parse(CalculatorProvider calculator) throws ANTLRException {
        return calculator.parse(getPureContent());
    }

    /**
     * @return the formula text as the calculator rewrites it (its expanded cells written out) with
     * the given cell as the current one; the text as it is where it does not parse
     */
    public String exStatement(Calculator calculator, ColumnRow columnRow) {
        // The calculator's current cells are saved here and put back in finally, so they are the
        // same afterwards even where parsing fails.
        ColumnRow old = calculator.getCurrentColumnRow();
        ColumnRow oldFrom = calculator.getCurrentFromColumnRow();
        calculator.setCurrentColumnRow(columnRow);
        // the cell whose formula it is, for the links the expansion records of the cells it reads
        calculator.setCurrentFromColumnRow(columnRow);
        try {
            return "=" + parse(calculator).exString(calculator);
        } catch (ANTLRException e) {
            return getContent();
        } finally {
            calculator.setCurrentColumnRow(old);
            calculator.setCurrentFromColumnRow(oldFrom);
        }
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            setContent(reader.getElementValue());
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.textNode(getContent());
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Compares the text with its "=" made uniform, so "A1" equals "=A1". The result is not
     * compared, and a subclass never equals a BaseFormula.
     */
    public boolean equals(Object o) {
        return o instanceof BaseFormula && o.getClass() == getClass() && getContent().equals(((BaseFormula) o).getContent());
    }

    /**
     * Hashes the same text equals compares, keeping the two consistent.
     */
    public int hashCode() {
        return getContent().hashCode();
    }

    public String toString() {
        return getContent();
    }

    /**
     * Builds formulas from their text.
     */
    public static class FormulaBuilder {

        public BaseFormula build(String content) {
            return new BaseFormula(content);
        }
    }
}
