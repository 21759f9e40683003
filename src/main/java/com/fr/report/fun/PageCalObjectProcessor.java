package com.fr.report.fun;

import com.fr.report.cell.CellElement;
import com.fr.script.Calculator;

/**
 * A plug-in that works out, when a report is cut into pages, the highlights of a cell whose
 * conditions ask for the page (a page number, the cells on the page).
 */
public interface PageCalObjectProcessor {

    /**
     * The name of the XML tag this kind of plug-in is written under.
     */
    String XML_TAG = "PageCalObjectProcessor";

    /**
     * Applies to the cell of the page the highlights whose conditions hold in the page's calculator.
     */
    void resolvePageCalHighlight(Calculator calculator, CellElement cell);
}
