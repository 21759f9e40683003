package com.fr.base;

import com.fr.file.XMLFileManagerProvider;

import java.io.InputStream;

/**
 * The environment the program works in: the folder that holds the templates and the settings.
 */
public interface Env {

    /**
     * @return the environment's folder
     */
    String getPath();

    /**
     * @return the stream of the file of that name among the resources, null where there is none
     */
    InputStream readResource(String name);

    /**
     * @param path   the file's path inside the folder, with "/" between names
     * @param folder the folder of the environment, such as "reportlets"
     * @return the stream of the file, null where there is none
     */
    InputStream readBean(String path, String folder);

    /**
     * Writes the settings to their file among the resources.
     *
     * @return true where they were written
     */
    boolean writeResource(XMLFileManagerProvider manager) throws Exception;

    /**
     * @return the parameters the data set asks for
     */
    Parameter[] getTableDataParameters(TableData tableData) throws Exception;
}
