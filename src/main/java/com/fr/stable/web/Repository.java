package com.fr.stable.web;

import com.fr.stable.script.CalculatorProvider;

import javax.servlet.http.HttpServletRequest;

/**
 * What the writers of a web answer know of the request: the browser, the session, the resolution.
 */
public interface Repository {

    /**
     * The browser of the request, told by its User-Agent. Page writers ask it which old-IE ways to
     * write.
     */
    Browser getBrowser();

    /**
     * @return the request the answer is written for
     */
    HttpServletRequest getHttpServletRequest();

    /**
     * @return the request's parameter of that name, null where it has none
     */
    String getHTTPRequestParameter(String name);

    /**
     * @return the kind of device the request comes from, e.g. a phone
     */
    Device getDevice();

    /**
     * @return the id of the session the request belongs to
     */
    String getSessionID();

    /**
     * @return the URL of the servlet the request went to, e.g. "/WebReport/ReportServer"
     */
    String getServletURL();

    /**
     * @return the screen resolution (dots per inch) the answer is laid out for
     */
    int getResolution();

    /**
     * @return the calculator of the request's session, to evaluate formulas in widget texts
     */
    CalculatorProvider getCalculator();

    /**
     * @return the parameters of the session's template with the values of the session, and the
     * session's own (as "__cutpage__"), in a new map the caller may change
     */
    java.util.Map getReportParameterMap();

    /**
     * @return the text with its localisation templates ({@code ${i18n('key')}}) put in the
     * language of the request
     */
    String i18n(String text);

    /**
     * Keeps an object of the kind ("image", "widget", "reportlet") in the session, for the client
     * to fetch later.
     *
     * @return the URL the client fetches the object at
     */
    String checkoutObject(Object object, String kind);
}
