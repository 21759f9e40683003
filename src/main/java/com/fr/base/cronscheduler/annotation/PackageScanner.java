package com.fr.base.cronscheduler.annotation;

import com.fr.base.FRContext;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Finds the classes of package com.fr on the class loader, in folders and jars.
 */
public class PackageScanner {

    /**
     * A resource path uses "/", as the class loader expects; it is turned into dots for class
     * names.
     */
    private static final String PACKAGE_PATH = "com/fr";

    /**
     * The classes are loaded without being initialised; a class that fails to load is left out.
     */
    public static List<Class<?>> getClasses() {
        // The context class loader, so that classes of the running application are found and not
        // only those of this library's loader.
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        List<String> classNames = new ArrayList<String>();
        try {
            // getResources gives every root on the class path that holds com/fr, each jar and each
            // folder.
            Enumeration<URL> urls = loader.getResources(PACKAGE_PATH);
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                if ("jar".equals(url.getProtocol())) {
                    // The whole jar is listed; entries outside the package are filtered out by
                    // prefix below.
                    addJarClasses(((JarURLConnection) url.openConnection()).getJarFile(), classNames);
                } else if ("file".equals(url.getProtocol())) {
                    // Going through a URI decodes escapes such as %20 in the path, which a plain
                    // URL path would keep.
                    addDirectoryClasses(new File(URI.create(url.toString())), PACKAGE_PATH.replace('/', '.'), classNames);
                }
            }
        } catch (IOException e) {
            // An I/O failure stops scanning the remaining roots, but the names found so far are
            // still loaded.
            FRContext.getLogger().error("error to scan package: " + PACKAGE_PATH, e);
        }
        List<Class<?>> classes = new ArrayList<Class<?>>();
        for (String className : classNames) {
            try {
                // false keeps static initialisers from running while scanning.
                classes.add(Class.forName(className, false, loader));
            } catch (ClassNotFoundException | LinkageError e) {
                // A class whose dependencies are not on the class path cannot be scheduled.
            }
        }
        return classes;
    }

    private static void addJarClasses(JarFile jarFile, List<String> classNames) {
        Enumeration<JarEntry> entries = jarFile.entries();
        while (entries.hasMoreElements()) {
            String name = entries.nextElement().getName();
            // The prefix ends in "/", so "com/frx" does not match; nested classes ("Outer$Inner")
            // are included.
            if (name.startsWith(PACKAGE_PATH + "/") && name.endsWith(".class")) {
                // For example, "com/fr/a/B.class" gives "com.fr.a.B".
                classNames.add(name.substring(0, name.length() - ".class".length()).replace('/', '.'));
            }
        }
    }

    private static void addDirectoryClasses(File directory, String packageName, List<String> classNames) {
        File[] files = directory.listFiles();
        // listFiles gives null for a path that is not a folder, or on an I/O error.
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            if (file.isDirectory()) {
                // The package name grows by one segment per folder.
                addDirectoryClasses(file, packageName + "." + name, classNames);
            } else if (name.endsWith(".class")) {
                classNames.add(packageName + "." + name.substring(0, name.length() - ".class".length()));
            }
        }
    }
}
