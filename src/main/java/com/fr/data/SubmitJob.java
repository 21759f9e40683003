package com.fr.data;

import com.fr.script.Calculator;
import com.fr.stable.xml.XMLable;

/**
 * A job that runs after the rows of a submit are written; it finds their column values among the
 * names of the calculator.
 */
public interface SubmitJob extends XMLable {

    /**
     * Whatever the job throws passes to its caller.
     */
    void doJob(Calculator calculator) throws Exception;
}
