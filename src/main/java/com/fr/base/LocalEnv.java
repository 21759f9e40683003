package com.fr.base;

import com.fr.file.XMLFileManagerProvider;
import com.fr.file.filetree.FileNode;
import com.fr.stable.xml.XMLTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * An environment on a local folder (the web application's WEB-INF): reportlets/ holds the
 * templates, resources/ the settings.
 */
public class LocalEnv implements Env {

    private static final String RESOURCES = "resources";

    private String path;
    private String buildFilePath;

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

    public FileNode[] listFile(String path) {
        File file = new File(this.path, path);
        if (!file.isDirectory()) {
            return file.exists() ? new FileNode[]{new FileNode(path, false)} : new FileNode[0];
        }
        File[] children = file.listFiles();
        FileNode[] nodes = new FileNode[children == null ? 0 : children.length];
        for (int i = 0; i < nodes.length; i++) {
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
}
