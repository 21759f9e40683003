package com.fr.form;

import com.fr.base.Env;
import com.fr.base.io.IOFile;

/**
 * A form writer that can write to any folder of the environment.
 */
public abstract class DefaultFormOperator implements FormOperator {

    public void writeForm(Env env, IOFile form, String path) throws Exception {
        writeForm(env, form, path, "reportlets");
    }

    /**
     * Writes the form to its file in the folder of the environment.
     */
    public abstract void writeForm(Env env, IOFile form, String path, String folder) throws Exception;
}
