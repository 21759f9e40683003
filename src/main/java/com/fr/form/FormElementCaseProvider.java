package com.fr.form;

import com.fr.data.TableDataSource;
import com.fr.general.DeclareRecordType;
import com.fr.page.PageSetCreater;
import com.fr.page.PageSetProvider;
import com.fr.web.core.FormSessionIDInfor;
import com.fr.web.core.SessionIDInfor;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * An element case of a form, known by the name of the widget that holds it.
 */
public interface FormElementCaseProvider {

    /**
     * The name of the widget holding the case, which is also the session key of its result.
     */
    String getName();

    /**
     * Renaming after execution leaves the kept result under the old name, out of reach of export
     * with a null result.
     */
    void setName(String name);

    /**
     * Sets where the case takes the data sets its cells name: the form it is in.
     */
    void setTabledataSource(TableDataSource tableDataSource);

    /**
     * Executes the case with the parameters and keeps the result in the session under its name.
     *
     * @return the pages of the result
     */
    PageSetProvider generateNewPageSet(Map parameterMap, FormSessionIDInfor sessionIDInfor);

    /**
     * @return the pages of a result the session kept
     */
    PageSetProvider generateCachedPageset(FormElementCaseResultProvider result);

    /**
     * Writes the result of the case as an Excel file.
     *
     * @param result     the result to write; null for the one the session keeps under the case's name
     * @param recordType {@link DeclareRecordType#EXPORT_TYPE_EXCEL_ORIGINAL} as the case is laid
     *                   out, else page by page as the creater cuts it
     */
    void export(OutputStream out, FormElementCaseResultProvider result, PageSetCreater creater,
                HttpServletRequest req, FormSessionIDInfor sessionIDInfor, DeclareRecordType recordType) throws Exception;

    /**
     * Writes the result the session keeps under the case's name as the JSON of the report for the
     * mobile client.
     *
     * @param reportIndex the report of the result to write
     * @param pageSet     the pages of the result
     */
    void toJsonTag(int reportIndex, HttpServletRequest req, SessionIDInfor sessionIDInfor, PrintWriter writer,
                   String sessionID, PageSetProvider pageSet);
}
