package com.fr.web.core;

import com.fr.main.TemplateWorkBook;
import com.fr.report.stable.fun.Actor;

import java.util.Map;

/**
 * A plug-in, registered as the marked object "TemplateWorkBookSearch", that picks the template a
 * session executes for its parameters.
 */
public interface TemplateWorkBookSearch {

    /**
     * @return the template to execute, null for the session's own
     */
    TemplateWorkBook search(TemplateWorkBook workBook, Map parameters, Actor actor);
}
