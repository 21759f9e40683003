package com.fr.web.core;

import java.io.Serializable;
import java.util.Map;

/**
 * A session of the web answers: a template a user views, fills in or prints, with the values of
 * its parameters. Each kind of session keeps them its own way.
 */
public abstract class SessionIDInfor implements Serializable {

    /**
     * @return the parameter values the session's template is executed with, by name
     */
    public abstract Map getParameterMap4Execute();
}
