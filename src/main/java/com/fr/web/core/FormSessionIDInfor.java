package com.fr.web.core;

import com.fr.base.io.IOFile;
import com.fr.base.vcs.DesignerMode;
import com.fr.data.TableDataSource;
import com.fr.form.FormElementCaseResultProvider;
import com.fr.form.main.Form;
import com.fr.form.ui.WidgetProvider;
import com.fr.general.privilege.PrivilegeConstants;
import com.fr.privilege.Authentication;
import com.fr.stable.script.CalculatorProvider;
import com.fr.web.utils.WebUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The session of a form viewed through a formlet: the form, its path, the parameters and who it
 * was opened for; what its element cases gave when executed, by the names of their widgets.
 */
public class FormSessionIDInfor extends WidgetSessionIDInfor {

    private Form form2Show;
    private Authentication authentication;
    private DesignerMode designerMode = DesignerMode.NORMAL;
    private Map<String, FormElementCaseResultProvider> elementCaseResults
            = new ConcurrentHashMap<String, FormElementCaseResultProvider>();

    public FormSessionIDInfor(String remoteAddress, Form form, String formPath, Map parameterMap,
                              Authentication authentication, String browser) {
        this.remoteAddress = remoteAddress;
        this.form2Show = form;
        this.bookPath = formPath;
        this.authentication = authentication;
        this.browser = browser;
        applySessionIDInforParameters(parameterMap);
        updateTime();
    }

    public Form getForm2Show() {
        return form2Show;
    }

    public IOFile getForm() {
        return form2Show;
    }

    /**
     * Names are matched in any letter case, as widget names are.
     *
     * @return what the element case of the widget of the name gave, null where it was not executed
     * with the session's parameters
     */
    public FormElementCaseResultProvider getElementCaseResult(String widgetName) {
        // A null name gives null rather than throwing.
        return widgetName == null ? null : elementCaseResults.get(widgetName.toUpperCase());
    }

    public void putElementCaseResult(String widgetName, FormElementCaseResultProvider result) {
        // Names are kept upper case, so "chart1" and "CHART1" are one widget. The name must not be
        // null, and the map takes no null result either.
        elementCaseResults.put(widgetName.toUpperCase(), result);
    }

    /**
     * Takes the request's parameters as the session's; where one changes a value, what the
     * element cases gave is dropped, to be worked out again with the new values.
     */
    public synchronized void applySessionIDInforParameters(HttpServletRequest req) {
        Map parameters = WebUtils.parameters4SessionIDInfor(req);
        for (Iterator it = parameters.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            Object old = getParameterValue((String) entry.getKey());
            // The values are compared before they are applied, since applying them replaces the
            // old ones. A null that stays null counts as unchanged. For example, area "East" to
            // "West" clears the results. One change is enough to clear them, hence the break.
            if (old == null ? entry.getValue() != null : !old.equals(entry.getValue())) {
                elementCaseResults.clear();
                break;
            }
        }
        applySessionIDInforParameters(parameters);
    }

    public void setDesignerMode(DesignerMode designerMode) {
        this.designerMode = designerMode;
    }

    public DesignerMode getDesignerMode() {
        return designerMode;
    }

    /**
     * @return the file name of the form without its extension
     */
    public String getWebTitle() {
        if (webTitle == null && bookPath != null) {
            // With no '/' the whole path is the name. For example "/demo/sales.frm" gives "sales".
            // A dot at the start (".frm") is not taken as an extension, so the name stays whole.
            String name = bookPath.substring(bookPath.lastIndexOf('/') + 1);
            return name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name;
        }
        return webTitle;
    }

    public TableDataSource getTableDataSource() {
        return form2Show;
    }

    /**
     * @return null: the form has no cells of its own
     */
    public Object initCellElementValue(HttpServletRequest request, String cellElement) {
        return null;
    }

    /**
     * @return null: the form as read keeps no widgets
     */
    public WidgetProvider inspectWidget(HttpServletRequest req, HttpServletResponse res) {
        return null;
    }

    /**
     * The current role is who the session was opened for; "__formlet__" is the form's path.
     */
    protected Object resolveVariable(Object var, CalculatorProvider calculatorProvider) {
        // Compared by identity with the role constant. Variables other than the role and
        // "__formlet__" resolve to null.
        if (var == PrivilegeConstants.ROLE.CUR_ROLE) {
            return authentication;
        }
        return "__formlet__".equals(var) ? bookPath : null;
    }

    public void release() {
        clearAttachmentsAndChartMap();
        elementCaseResults.clear();
        // After release getForm2Show, getForm and getTableDataSource give null.
        form2Show = null;
    }
}
