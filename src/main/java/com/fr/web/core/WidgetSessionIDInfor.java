package com.fr.web.core;

import com.fr.base.io.IOFile;
import com.fr.form.ui.WidgetProvider;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A session whose template has widgets the browser asks about: those of its cells or of its form.
 */
public abstract class WidgetSessionIDInfor extends SessionIDInfor {

    /**
     * @return the widget the request names, null where there is none
     */
    public abstract WidgetProvider inspectWidget(HttpServletRequest req, HttpServletResponse res) throws Exception;

    /**
     * @return the form of the session's template, null where it has none
     */
    public abstract IOFile getForm();
}
