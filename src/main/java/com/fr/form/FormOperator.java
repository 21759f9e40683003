package com.fr.form;

import com.fr.base.Env;
import com.fr.base.io.IOFile;

/**
 * Writes forms to the environment; the form module registers it under the mark "FormOperator".
 */
public interface FormOperator {

    /**
     * Writes the form to its file in the reportlets folder of the environment.
     */
    void writeForm(Env env, IOFile form, String path) throws Exception;
}
