package com.fr.general;

import com.fr.base.FRContext;
import com.fr.module.BaseModule;
import com.fr.stable.fun.Service;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Starts the modules by class name, once each, and keeps the locale files and services they bring.
 */
public class ModuleContext {

    private static final Map<String, BaseModule> MODULES = new LinkedHashMap<String, BaseModule>();
    private static final Map<String, Service> SERVICES = new LinkedHashMap<String, Service>();

    private ModuleContext() {
    }

    /**
     * Starts the module of that class unless it has started already, and registers its services.
     * A class that is not there is logged and skipped.
     *
     * @param className the module's class name
     * @return true where the module runs after the call
     */
    public static synchronized boolean startModule(String className) {
        if (MODULES.containsKey(className)) {
            return true;
        }
        BaseModule module;
        try {
            module = (BaseModule) Class.forName(className).newInstance();
        } catch (ClassNotFoundException e) {
            FRContext.getLogger().info("Module " + className + " is not there; it is not started.");
            return false;
        } catch (Exception e) {
            FRContext.getLogger().error("Module " + className + " could not be made: " + e.getMessage(), e);
            return false;
        }
        MODULES.put(className, module);
        for (String localeFile : module.getLocaleFile()) {
            Inter.addLocaleFile(localeFile);
        }
        module.start();
        for (Service service : module.service4Register()) {
            SERVICES.put(service.actionOP().toLowerCase(), service);
        }
        return true;
    }

    /**
     * @return the registered service of that op, null where none has it
     */
    public static synchronized Service getService(String op) {
        return op == null ? null : SERVICES.get(op.toLowerCase());
    }
}
