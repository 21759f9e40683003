package com.fr.stable;

import com.fr.stable.script.CalculatorProvider;

/**
 * A formula as a value: its text, and the result it is given once evaluated.
 */
public interface FormulaProvider extends Cloneable {

    /**
     * @return the text with its leading "="
     */
    String getContent();

    /**
     * The text is given with its leading "=", as getContent returns it.
     */
    void setContent(String content);

    /**
     * @return the text without its leading "="
     */
    String getPureContent();

    boolean isEmpty();

    Object getResult();

    void setResult(Object result);

    /**
     * @return true where the formula stays in the result report, holding its result
     */
    boolean isReserveInResult();

    /**
     * @return true where the formula stays in the result of a report that is written or analysed
     */
    boolean isReserveOnWriteOrAnaly();

    /**
     * @return the tag the formula is written under in XML, which tells its kind
     */
    String getXmlTag();

    /**
     * Throws UtilEvalError where the formula cannot be evaluated.
     */
    Object evalValue(CalculatorProvider calculator) throws UtilEvalError;

    /**
     * Public, since Cloneable declares no clone method of its own.
     */
    Object clone() throws CloneNotSupportedException;
}
