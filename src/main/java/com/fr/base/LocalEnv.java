package com.fr.base;

import com.fr.data.impl.Connection;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.dav.UserBaseEnv;
import com.fr.file.DatasourceManager;
import com.fr.file.XMLFileManagerProvider;
import com.fr.file.filetree.FileNode;
import com.fr.privilege.PrivilegeManager;
import com.fr.script.Calculator;
import com.fr.stable.JavaCompileInfo;
import com.fr.stable.xml.XMLTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

/**
 * An environment on a local folder (the web application's WEB-INF): reportlets/ holds the
 * templates, resources/ the settings.
 */
public class LocalEnv implements Env {

    private static final String RESOURCES = "resources";
    // how often the designers' heart beats are checked
    private static final long USER_CHECK_PERIOD = 60 * 1000L;

    private String path;
    private String buildFilePath;
    private UserBaseEnv userEnv;
    private Timer userCheckTimer;

    public LocalEnv(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public InputStream readResource(String name) {
        return readBean(name, RESOURCES);
    }

    public InputStream readBean(String path, String folder) {
        try {
            // The file is folder/path under the environment: "WEB-INF", "reportlets" and "a/b.cpt"
            // give WEB-INF/reportlets/a/b.cpt. A missing file gives null, not an exception.
            return new FileInputStream(new File(new File(this.path, folder), path));
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    public boolean writeResource(XMLFileManagerProvider manager) throws Exception {
        File file = new File(new File(path, RESOURCES), manager.fileName());
        // Makes the resources folder where it is missing.
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file);
        try {
            XMLTools.writeOutputStreamXML(manager, out);
        } finally {
            // Closed even when writing throws; true is returned only when no exception was thrown.
            out.close();
        }
        return true;
    }

    public Parameter[] getTableDataParameters(TableData tableData) {
        return tableData.getParameters();
    }

    public FileNode[] listFile(String path) {
        File file = new File(this.path, path);
        // A path that is not a folder gives one node of itself where it exists, else none.
        if (!file.isDirectory()) {
            return file.exists() ? new FileNode[]{new FileNode(path, false)} : new FileNode[0];
        }
        File[] children = file.listFiles();
        // listFiles gives null on an I/O error; that lists as empty.
        FileNode[] nodes = new FileNode[children == null ? 0 : children.length];
        for (int i = 0; i < nodes.length; i++) {
            // Child paths join the given path with "/": "reportlets" and "sales" give
            // "reportlets/sales".
            nodes[i] = new FileNode(path + "/" + children[i].getName(), children[i].isDirectory());
        }
        return nodes;
    }

    public String[] listCpt(String dir, boolean recursive) {
        List<String> paths = new ArrayList<String>();
        listCpt(dir, recursive, paths);
        return paths.toArray(new String[paths.size()]);
    }

    private void listCpt(String dir, boolean recursive, List<String> paths) {
        for (FileNode node : listFile(dir)) {
            if (node.isDirectory()) {
                if (recursive) {
                    // Without recursive, folders are passed over.
                    listCpt(node.getEnvPath(), true, paths);
                }
            } else if (node.getName().endsWith(".cpt")) {
                paths.add(node.getEnvPath());
            }
        }
    }

    public void setBuildFilePath(String buildFilePath) {
        this.buildFilePath = buildFilePath;
    }

    public String getBuildFilePath() {
        return buildFilePath;
    }

    public void registerUserEnv(UserBaseEnv userEnv) {
        this.userEnv = userEnv;
    }

    /**
     * Synchronized so two calls never start two timers; nothing starts before a designer
     * environment is registered, and later calls do nothing.
     */
    public synchronized void startUserCheckTimer() {
        if (userCheckTimer != null || userEnv == null) {
            return;
        }
        // A daemon thread, so the timer never keeps the JVM alive.
        userCheckTimer = new Timer("user-check", true);
        userCheckTimer.schedule(new TimerTask() {
            public void run() {
                // The field is read at each run, so a later registerUserEnv takes effect on the
                // next check.
                userEnv.checkUserConnectedTimeOut();
            }
        }, USER_CHECK_PERIOD, USER_CHECK_PERIOD);
    }

    public FileNode[] listReportPathFile(String path) {
        // Made absolute first: a relative path such as "WEB-INF" has no parent otherwise.
        File root = new File(this.path).getAbsoluteFile().getParentFile();
        File[] children = new File(root, path).listFiles();
        FileNode[] nodes = new FileNode[children == null ? 0 : children.length];
        for (int i = 0; i < nodes.length; i++) {
            nodes[i] = new FileNode(path + "/" + children[i].getName(), children[i].isDirectory());
        }
        return nodes;
    }

    public boolean isTemplateExist(String path) {
        // Null gives false; a folder at the path gives false too.
        return path != null && new File(new File(this.path, "reportlets"), path).isFile();
    }

    public String getSharePath() {
        return new File(this.path, "share").getPath();
    }

    public OutputStream writeBean(String path, String folder) throws Exception {
        File file = new File(new File(this.path, folder), path);
        // Makes the folders the file needs.
        file.getParentFile().mkdirs();
        return new FileOutputStream(file);
    }

    public InputStream getDataSourceInputStream(String name) {
        return readResource(name);
    }

    public ArrayList getAllRole4Privilege(boolean isFS) {
        // Copied into an ArrayList because Arrays.asList is fixed in size.
        return new ArrayList(Arrays.asList(
                PrivilegeManager.getProviderInstance().getAllRoles(isFS)));
    }

    public JavaCompileInfo compilerSourceCode(String sourceText) throws Exception {
        JavaCompileInfo info = new JavaCompileInfo();
        // The first public class, interface or enum names the file, which javac requires: "public
        // final class Foo" gives Foo.java.
        Matcher name = Pattern.compile(
                "public\\s+(?:(?:final|abstract)\\s+)*(?:class|interface|enum)\\s+(\\w+)").matcher(sourceText);
        if (!name.find()) {
            info.addError("No public class in the source.");
            return info;
        }
        // A new temporary folder each call, so compiles at the same time never share a source
        // file.
        File dir = Files.createTempDirectory("source").toFile();
        File source = new File(dir, name.group(1) + ".java");
        // Written in UTF-8 to match the charset the file manager reads with.
        Files.write(source.toPath(), sourceText.getBytes("UTF-8"));
        File classes = new File(this.path, "classes");
        classes.mkdirs();
        JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
        DiagnosticCollector<javax.tools.JavaFileObject> diagnostics = new DiagnosticCollector<javax.tools.JavaFileObject>();
        StandardJavaFileManager files = compiler.getStandardFileManager(diagnostics, null, StandardCharsets.UTF_8);
        try {
            // Classes go to the environment's classes folder; the running JVM's class path lets
            // the source use the program's classes.
            compiler.getTask(null, files, diagnostics, Arrays.asList("-d", classes.getPath(),
                    "-cp", System.getProperty("java.class.path")), null, files.getJavaFileObjects(source)).call();
            // the line of a message is read from the source: it is taken before the source goes
            for (Diagnostic d : diagnostics.getDiagnostics()) {
                // Only errors are reported; warnings and notes are dropped.
                if (d.getKind() == Diagnostic.Kind.ERROR) {
                    info.addError("line " + d.getLineNumber() + ": " + d.getMessage(null));
                }
            }
        } finally {
            // The file manager is closed and the temporary source and folder removed even when
            // compiling throws.
            files.close();
            source.delete();
            dir.delete();
        }
        return info;
    }

    public String[] getTableSchema(Connection connection) throws Exception {
        java.sql.Connection conn = connection.createConnection();
        try {
            ResultSet rs = conn.getMetaData().getSchemas();
            List<String> schemas = new ArrayList<String>();
            while (rs.next()) {
                // "TABLE_SCHEM" is the schema column JDBC's getSchemas gives.
                schemas.add(rs.getString("TABLE_SCHEM"));
            }
            rs.close();
            return schemas.toArray(new String[schemas.size()]);
        } finally {
            // The connection is closed on every outcome.
            conn.close();
        }
    }

    public TableData previewTableData(TableData tableData, Map parameters, int rowCount) throws Exception {
        Calculator calculator = Calculator.createCalculator();
        // The parameters are pushed as a name space so the data set's formulas can read them.
        calculator.pushNameSpace(ParameterMapNameSpace.create(parameters));
        return EmbeddedTableData.embedify(tableData, calculator, rowCount);
    }

    public StoreProcedureParameter[] getStoreProcedureDeclarationParameters(String connectionName, String procedureName,
                                                                            String defaultValue) throws Exception {
        java.sql.Connection conn = DatasourceManager.getProviderInstance().getConnection(connectionName).createConnection();
        try {
            // Null catalog and schema do not narrow the search; "%" takes every column.
            ResultSet rs = conn.getMetaData().getProcedureColumns(null, null, procedureName, "%");
            List<StoreProcedureParameter> parameters = new ArrayList<StoreProcedureParameter>();
            while (rs.next()) {
                int columnType = rs.getInt("COLUMN_TYPE");
                // Only in and in/out columns are parameters; out and return columns are skipped,
                // and every one kept gets the same default value.
                if (columnType == DatabaseMetaData.procedureColumnIn || columnType == DatabaseMetaData.procedureColumnInOut) {
                    parameters.add(new StoreProcedureParameter(rs.getString("COLUMN_NAME"), rs.getInt("DATA_TYPE"), defaultValue));
                }
            }
            rs.close();
            return parameters.toArray(new StoreProcedureParameter[parameters.size()]);
        } finally {
            conn.close();
        }
    }
}
