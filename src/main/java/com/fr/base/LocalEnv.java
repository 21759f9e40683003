package com.fr.base;

import com.fr.file.XMLFileManagerProvider;
import com.fr.stable.xml.XMLTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An environment on a local folder (the web application's WEB-INF): reportlets/ holds the
 * templates, resources/ the settings.
 */
public class LocalEnv implements Env {

    private static final String RESOURCES = "resources";

    private String path;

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
            return new FileInputStream(new File(new File(this.path, folder), path));
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    public boolean writeResource(XMLFileManagerProvider manager) throws Exception {
        File file = new File(new File(path, RESOURCES), manager.fileName());
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file);
        try {
            XMLTools.writeOutputStreamXML(manager, out);
        } finally {
            out.close();
        }
        return true;
    }

    public Parameter[] getTableDataParameters(TableData tableData) {
        return tableData.getParameters();
    }
}
