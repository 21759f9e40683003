package com.fr.form;

import com.fr.base.Env;
import com.fr.base.io.IOFile;
import com.fr.form.main.Form;

import java.io.OutputStream;

/**
 * A form writer that can write to any folder of the environment.
 */
public class DefaultFormOperator implements FormOperator {

    public void writeForm(Env env, IOFile form, String path) throws Exception {
        writeForm(env, form, path, "reportlets");
    }

    /**
     * Writes the form's XML to its file in the folder of the environment.
     */
    public void writeForm(Env env, IOFile form, String path, String folder) throws Exception {
        OutputStream out = env.writeBean(path, folder);
        try {
            ((Form) form).export(out);
        } finally {
            out.close();
        }
    }
}
