package com.fr.base;

import com.fr.file.XMLFileManager;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * The chart settings of the server kept in chartPreStyle.xml among the resources: the sources
 * (script addresses with their keys) of the Baidu and Google maps that map charts load.
 */
public class ChartPreStyleServerManager extends XMLFileManager {

    /**
     * Created and read once under the class lock; later changes to the file are not read by this
     * method.
     */
    private static ChartPreStyleServerManager instance;

    private String baiduSource = "";
    private String googleSource = "";

    /**
     * @return the settings, read from their file the first time
     */
    public static synchronized ChartPreStyleServerManager getProviderInstance() {
        if (instance == null) {
            instance = new ChartPreStyleServerManager();
            instance.readXMLFile();
        }
        return instance;
    }

    public String fileName() {
        return "chartPreStyle.xml";
    }

    /**
     * @return the source of the Baidu map, "" where none is set
     */
    public String findBaiduSource() {
        return baiduSource;
    }

    /**
     * @return the source of the Google map, "" where none is set
     */
    public String findGoogleSource() {
        return googleSource;
    }

    /**
     * @return the source of the Baidu map the page loads, "" where none is set
     */
    public String getBaiduSource() {
        // Same value as findBaiduSource.
        return findBaiduSource();
    }

    /**
     * @return the source of the Google map the page loads, "" where none is set
     */
    public String getGoogleSource() {
        return findGoogleSource();
    }

    public void readXML(XMLableReader reader) {
        // The root element is skipped, so its name is never checked on reading.
        if (!reader.isChildNode()) {
            return;
        }
        if ("BaiduMap".equals(reader.getTagName())) {
            // A missing source attribute gives "", so the getters do not return null for it.
            baiduSource = reader.getAttrAsString("source", "");
        } else if ("GoogleMap".equals(reader.getTagName())) {
            googleSource = reader.getAttrAsString("source", "");
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // The root written is "ChartPreStyleManager", not the file's name. Reading ignores the
        // root's name.
        writer.startTAG("ChartPreStyleManager");
        writer.startTAG("BaiduMap").attr("source", baiduSource).end();
        writer.startTAG("GoogleMap").attr("source", googleSource).end();
        writer.end();
    }
}
