package com.fr.base;

import com.fr.file.XMLFileManagerProvider;
import com.fr.file.filetree.FileNode;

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

    /**
     * @param path the path in the environment, e.g. "reportlets/sales"
     * @return the files and folders in the folder of the path, or the file of the path alone; none
     * where there is nothing at the path
     */
    FileNode[] listFile(String path) throws Exception;

    /**
     * @param dir       the folder in the environment, e.g. "reportlets"
     * @param recursive true to take the templates of its folders too
     * @return the paths in the environment of the templates (".cpt") in the folder
     */
    String[] listCpt(String dir, boolean recursive) throws Exception;

    /**
     * Sets the name of the file that holds the build number of the program.
     */
    void setBuildFilePath(String buildFilePath);

    /**
     * @return the name of the file that holds the build number of the program
     */
    String getBuildFilePath();
}
