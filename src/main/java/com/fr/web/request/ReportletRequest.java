package com.fr.web.request;

/**
 * What a reportlet knows of the request it makes a template for.
 */
public interface ReportletRequest {

    /**
     * @return the value of the request's parameter, null where it has none
     */
    Object getParameter(String name);
}
