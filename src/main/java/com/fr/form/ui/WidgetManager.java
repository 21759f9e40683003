package com.fr.form.ui;

import com.fr.base.FRContext;
import com.fr.base.IconManager;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLableReader;

import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The server's widget settings. The predefined widgets are read, once, from the resource
 * "widget.xml" of the environment: "WidgetConfig" elements, each with its name and class.
 */
public class WidgetManager implements WidgetManagerProvider, XMLReadable {

    private static final String FILE_NAME = "widget.xml";
    private static WidgetManager instance;

    private final IconManager iconManager = new IconManager();
    /**
     * A LinkedHashMap keeps the names in the file's order. A repeated name keeps the later config
     * in the first name's place.
     */
    private final Map<String, WidgetConfig> widgetConfigs = new LinkedHashMap<String, WidgetConfig>();

    private WidgetManager() {
    }

    /**
     * This is synchronized so two first callers cannot both build and read. The file is read only
     * once. A missing or unreadable file leaves no predefined widgets and is not read again.
     */
    public static synchronized WidgetManagerProvider getProviderInstance() {
        if (instance == null) {
            instance = new WidgetManager();
            instance.readFile();
        }
        return instance;
    }

    private void readFile() {
        try (InputStream in = FRContext.getResourceStream(FILE_NAME)) {
            if (in != null) {
                XMLTools.readInputStreamXML(this, in);
            }
        } catch (Exception e) {
            // A failure is only logged. The configs read before it stay in place.
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }

    public IconManager getIconManager() {
        return iconManager;
    }

    public WidgetConfig getWidgetConfig(String name) {
        return widgetConfigs.get(name);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "WidgetConfig".equals(reader.getTagName())) {
            String name = reader.getAttrAsString("name", null);
            WidgetConfig config = WidgetXmlUtils.readXMLWidgetConfig(reader);
            // A config with no name, or one that can't be read, is skipped.
            if (name != null && config != null) {
                widgetConfigs.put(name, config);
            }
        }
    }

    public Iterator getWidgetConfigNameIterator() {
        return widgetConfigs.keySet().iterator();
    }
}
