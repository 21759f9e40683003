package com.fr.stable.bridge;

import com.fr.base.FRContext;
import com.fr.stable.bridge.container.ResourceRegister;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Lets the modules hand classes and objects to each other by name ("marks"), and keeps the web
 * resource bundles they register.
 */
public class StableFactory {

    /**
     * Shared by every module for the life of the process; each access holds the class lock, as the
     * maps are not synchronized.
     */
    private static final Map<String, Class> MARKED_CLASSES = new LinkedHashMap<String, Class>();
    private static final Map<String, Object> MARKED_OBJECTS = new LinkedHashMap<String, Object>();
    private static final Map<String, List<Object>> MARKED_COLLECTIONS = new LinkedHashMap<String, List<Object>>();
    private static final Map<String, ResourceRegister> SCRIPTS = new LinkedHashMap<String, ResourceRegister>();
    private static final Map<String, ResourceRegister> STYLES = new LinkedHashMap<String, ResourceRegister>();

    private StableFactory() {
    }

    public static synchronized void registerMarkedClass(String mark, Class clazz) {
        // A later class under the same mark replaces the earlier.
        MARKED_CLASSES.put(mark, clazz);
    }

    /**
     * @return a new instance of the class marked so, null where none is marked or it can't be made
     */
    public static synchronized Object getMarkedInstanceObjectFromClass(String mark, Class type) {
        Class clazz = MARKED_CLASSES.get(mark);
        if (clazz == null) {
            return null;
        }
        try {
            // Needs an accessible constructor without arguments; any failure is logged and
            // answered with null.
            return clazz.newInstance();
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * @return a new instance of the class marked so, made by its constructor that takes the
     * arguments; null where none is marked or none takes them
     */
    public static synchronized Object getMarkedInstanceObjectFromClass(String mark, Object[] args, Class type) {
        Class clazz = MARKED_CLASSES.get(mark);
        if (clazz == null) {
            return null;
        }
        // getConstructors gives no set order, so where several constructors take the arguments,
        // which one runs is not fixed.
        for (java.lang.reflect.Constructor constructor : clazz.getConstructors()) {
            try {
                // A wrong count or type of arguments throws IllegalArgumentException and the next
                // constructor is tried; any other failure, such as the constructor itself
                // throwing, ends the search.
                return constructor.newInstance(args);
            } catch (IllegalArgumentException e) {
                // the arguments do not fit this constructor: try the next
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage(), e);
                return null;
            }
        }
        return null;
    }

    /**
     * @return a new instance of the class marked so, null where none is
     */
    public static Object createXmlObject(String mark) {
        return getMarkedInstanceObjectFromClass(mark, Object.class);
    }

    public static synchronized void registerMarkedObject(String mark, Object object) {
        // Replaces any object already under the mark.
        MARKED_OBJECTS.put(mark, object);
    }

    /**
     * @return the object marked so, null where there is none
     */
    public static synchronized Object getMarkedObject(String mark, Class type) {
        return MARKED_OBJECTS.get(mark);
    }

    public static synchronized void registerMarkedObjectToCollection(String mark, Object object) {
        List<Object> collection = MARKED_COLLECTIONS.get(mark);
        if (collection == null) {
            collection = new ArrayList<Object>();
            MARKED_COLLECTIONS.put(mark, collection);
        }
        // Appends; an object added twice is held twice.
        collection.add(object);
    }

    /**
     * @return the objects added to the collection marked so, in order
     */
    public static synchronized <T> T[] getMarkedObjectsFromCollection(String mark, Class<T> type) {
        List<Object> collection = MARKED_COLLECTIONS.get(mark);
        // An unknown mark gives an empty array, never null.
        int size = collection == null ? 0 : collection.size();
        T[] result = (T[]) Array.newInstance(type, size);
        for (int i = 0; i < size; i++) {
            // Throws ClassCastException where an element is not of the type.
            result[i] = type.cast(collection.get(i));
        }
        return result;
    }

    /**
     * Registers a module's script bundle; a later bundle of the same name replaces it.
     */
    public static synchronized void registerJavaScriptFiles(Object module, ResourceRegister register) {
        // Keyed by name; a replacing bundle takes the place of the first in the map's order.
        SCRIPTS.put(register.getName(), register);
    }

    /**
     * In debug mode the scripts change while the server runs: reads the file lists of the script
     * bundles again and tells in the log of each file the class path no longer has.
     */
    public static void refreshJavaScriptFiles() {
        refresh(SCRIPTS);
    }

    /**
     * As {@link #refreshJavaScriptFiles}, for the style sheet bundles.
     */
    public static void refreshTypeStyleFiles() {
        refresh(STYLES);
    }

    private static synchronized void refresh(Map<String, ResourceRegister> bundles) {
        for (ResourceRegister register : bundles.values()) {
            for (String path : register.filePaths()) {
                // Paths are looked up from the class path root; a missing file is only logged and
                // the bundle stays as it is.
                if (StableFactory.class.getResource("/" + path) == null) {
                    FRContext.getLogger().info(register.getName() + ": no file " + path);
                }
            }
        }
    }

    /**
     * Registers a module's style sheet bundle; a later bundle of the same name replaces it.
     */
    public static synchronized void registerStyleFiles(Object module, ResourceRegister register) {
        STYLES.put(register.getName(), register);
    }
}
