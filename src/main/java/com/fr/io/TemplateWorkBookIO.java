package com.fr.io;

import com.fr.base.io.XMLEncryptUtils;
import com.fr.base.Env;
import com.fr.main.TemplateWorkBook;
import com.fr.main.impl.WorkBook;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads the templates of an environment's reportlets folder.
 */
public class TemplateWorkBookIO {

    private TemplateWorkBookIO() {
    }

    /**
     * @param path the template's path inside the reportlets folder, such as "demo.cpt"
     * @return the template read from its file
     */
    public static TemplateWorkBook readTemplateWorkBook(Env env, String path) throws Exception {
        InputStream in = env.readBean(path, "reportlets");
        // A missing template is reported as FileNotFoundException carrying the path, never as a
        // null book.
        if (in == null) {
            throw new FileNotFoundException(path);
        }
        WorkBook book = new WorkBook();
        // a template encrypted with the server's key is read decoded
        book.readStream(XMLEncryptUtils.decodeInputStream(in));
        return book;
    }

    /**
     * Writes the template to its file in the folder of the environment.
     *
     * @param path   the template's path inside the folder
     * @param folder the folder, such as "reportlets"
     * @return true where it was written
     */
    public static boolean writeTemplateWorkBook(Env env, WorkBook book, String path, String folder) throws Exception {
        // The stream is closed even where export fails. A failure throws, so true comes back only
        // after a full write.
        OutputStream out = env.writeBean(path, folder);
        try {
            book.export(out);
        } finally {
            out.close();
        }
        return true;
    }
}
