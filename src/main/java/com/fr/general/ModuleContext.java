package com.fr.general;

import com.fr.base.FRContext;
import com.fr.module.BaseModule;
import com.fr.stable.fun.Service;
import com.fr.stable.web.Weblet;
import com.fr.stable.web.WebletCreator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Starts the modules by class name, once each, and keeps the locale files, services and weblet
 * creators they bring.
 */
public class ModuleContext {

    /**
     * Insertion order is start order, which the script and style sheet lists follow.
     */
    private static final Map<String, BaseModule> MODULES = new LinkedHashMap<String, BaseModule>();
    private static final Map<String, Service> SERVICES = new LinkedHashMap<String, Service>();
    private static final List<WebletCreator> WEBLET_CREATORS = new ArrayList<WebletCreator>();

    private ModuleContext() {
    }

    /**
     * Starts the module of that class unless it has started already, and registers its services
     * and weblet creators.
     * A class that is not there is logged and skipped.
     *
     * @param className the module's class name
     * @return true where the module runs after the call
     */
    public static synchronized boolean startModule(String className) {
        // Only modules that were made are kept, so a class that failed is tried again on the next
        // call.
        if (MODULES.containsKey(className)) {
            return true;
        }
        BaseModule module;
        try {
            // The class needs a public constructor without arguments; any failure other than a
            // missing class is logged as an error.
            module = (BaseModule) Class.forName(className).newInstance();
        } catch (ClassNotFoundException e) {
            // A missing class is logged as info, not as an error.
            FRContext.getLogger().info("Module " + className + " is not there; it is not started.");
            return false;
        } catch (Exception e) {
            FRContext.getLogger().error("Module " + className + " could not be made: " + e.getMessage(), e);
            return false;
        }
        MODULES.put(className, module);
        // The locale files are added before start, so texts the module looks up while starting are
        // found.
        for (String localeFile : module.getLocaleFile()) {
            Inter.addLocaleFile(localeFile);
        }
        module.start();
        for (Service service : module.service4Register()) {
            // Ops are keyed in lower case, so getService ignores case. A later module's service of
            // the same op replaces the earlier one.
            SERVICES.put(service.actionOP().toLowerCase(), service);
        }
        for (WebletCreator creator : module.webletCreator4Register()) {
            // Creators are asked in the order they were added, and the first weblet made wins.
            WEBLET_CREATORS.add(creator);
        }
        FRContext.getLogger().info("Module " + className + " is started.");
        return true;
    }

    /**
     * @return the registered service of that op, null where none has it
     */
    public static synchronized Service getService(String op) {
        return op == null ? null : SERVICES.get(op.toLowerCase());
    }

    /**
     * @return the weblet a request without an op asks for, made by the first registered creator
     * that makes one; null where none does
     */
    public static synchronized Weblet createWeblet(HttpServletRequest req) {
        for (WebletCreator creator : WEBLET_CREATORS) {
            Weblet weblet = creator.createWeblet(req);
            if (weblet != null) {
                return weblet;
            }
        }
        return null;
    }

    /**
     * @return the scripts the started modules give the web client, in the order they started
     */
    public static synchronized List<String> getFiles4WebClient() {
        List<String> files = new ArrayList<String>();
        for (BaseModule module : MODULES.values()) {
            files.addAll(Arrays.asList(module.getFiles4WebClient()));
        }
        return files;
    }

    /**
     * @return the style sheets the started modules give the web client, in the order they started
     */
    public static synchronized List<String> getCssFiles4WebClient() {
        List<String> files = new ArrayList<String>();
        for (BaseModule module : MODULES.values()) {
            files.addAll(Arrays.asList(module.getCssFiles4WebClient()));
        }
        return files;
    }
}
