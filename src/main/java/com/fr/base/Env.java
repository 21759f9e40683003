package com.fr.base;

import com.fr.data.impl.Connection;
import com.fr.dav.UserBaseEnv;
import com.fr.file.XMLFileManagerProvider;
import com.fr.file.filetree.FileNode;
import com.fr.stable.JavaCompileInfo;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Map;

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

    /**
     * Keeps the designers signed in to the environment, so that the user check timer can sign out
     * those whose heart beat stopped.
     */
    void registerUserEnv(UserBaseEnv userEnv);

    /**
     * Starts, where it is not running, the timer that checks now and then for designers whose heart
     * beat stopped.
     */
    void startUserCheckTimer();

    /**
     * @param path the path in the web application's folder (the folder of the environment's folder)
     * @return the files and folders there, as {@link #listFile} gives them
     */
    FileNode[] listReportPathFile(String path) throws Exception;

    /**
     * @param path the template's path inside the reportlets folder
     * @return true where the template's file is there
     */
    boolean isTemplateExist(String path);

    /**
     * @return the folder of the shared files (the designers' shared components) of the environment
     */
    String getSharePath();

    /**
     * @return a stream that writes the file of the path inside the folder, making the folders it needs
     */
    OutputStream writeBean(String path, String folder) throws Exception;

    /**
     * @return the stream of the data connections' settings file of that name, null where there is none
     */
    InputStream getDataSourceInputStream(String name);

    /**
     * @param isFS true for the roles of the platform, false for those of the server's privileges
     * @return the names of the roles privileges can be given to
     */
    ArrayList getAllRole4Privilege(boolean isFS);

    /**
     * Compiles the Java source into the environment's classes folder.
     *
     * @return what the compiler said
     */
    JavaCompileInfo compilerSourceCode(String sourceText) throws Exception;

    /**
     * @return the schemas of the connection's database
     */
    String[] getTableSchema(Connection connection) throws Exception;

    /**
     * @param parameters the values of the data set's parameters by their names
     * @param rowCount   the most rows to take
     * @return the data set's first rows, with the parameters
     */
    TableData previewTableData(TableData tableData, Map parameters, int rowCount) throws Exception;

    /**
     * @return the parameters the stored procedure of the connection declares
     */
    StoreProcedureParameter[] getStoreProcedureDeclarationParameters(String connectionName, String procedureName,
                                                                     String defaultValue) throws Exception;
}
