package com.fr.form;

import com.fr.main.workbook.ResultWorkBook;

/**
 * What executing an element case of a form gave, kept by the form's session under the name of the
 * widget that holds the case.
 */
public interface FormElementCaseResultProvider {

    /**
     * @return the book whose one report is the executed element case
     */
    ResultWorkBook getResultWorkBook();
}
