package com.fr.form.main;

import com.fr.base.Env;

import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Reads the forms of the environment.
 */
public class FormIO {

    private FormIO() {
    }

    /**
     * @param path    the form's path inside the reportlets folder, such as "a.frm"
     * @param version the version of the form under version control; the environment keeps no
     *                versions, so the saved file is read
     * @return the form read from its file
     */
    public static Form readForm(Env env, String path, String version) throws Exception {
        InputStream in = env.readBean(path, "reportlets");
        // The environment gives null where there is no such file; the exception then names the
        // path.
        if (in == null) {
            throw new FileNotFoundException(path);
        }
        Form form = new Form();
        // readStream closes the stream, whether or not the read succeeds.
        form.readStream(in);
        return form;
    }
}
