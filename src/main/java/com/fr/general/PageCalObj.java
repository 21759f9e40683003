package com.fr.general;

import com.fr.script.Calculator;
import com.fr.stable.UtilEvalError;

import java.io.Serializable;

/**
 * The value of a cell whose formula can only be worked out when the report is cut into pages (it
 * asks for a page number): the formula, kept to be worked out then.
 */
public class PageCalObj implements Serializable {

    /**
     * The result a formula gives while the report is expanded, where it needs the pages.
     */
    public static final Object MARK = new Object();

    /**
     * Kept as text and not worked out here, so its value comes only from the calculator given to
     * resolve.
     */
    private final String content;

    /**
     * @param content the formula, its cells written as the expanded report has them
     */
    public PageCalObj(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    /**
     * @return the formula's value in the calculator of the page
     */
    public Object resolve(Calculator calculator) throws UtilEvalError {
        // Worked out anew at each call and not kept, so each page's calculator gives its own
        // value.
        return calculator.evalValue(content);
    }
}
