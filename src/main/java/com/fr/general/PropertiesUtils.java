package com.fr.general;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.log.FRLoggerFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Properties files among the environment's resources ("name.properties").
 */
public class PropertiesUtils {

    /**
     * Empty until initSequenceProperties runs.
     */
    private static Properties sequenceProperties = new Properties();

    private PropertiesUtils() {
    }

    /**
     * @return the properties of "name.properties" among the resources; none where there is no such
     * file
     */
    public static Properties getProperties(String name) {
        Properties properties = new Properties();
        Env env = FRContext.getCurrentEnv();
        // With no current environment, or no such resource, the properties come back empty. The
        // stream is closed either way.
        try (InputStream in = env == null ? null : env.readResource(name + ".properties")) {
            if (in != null) {
                properties.load(in);
            }
        } catch (IOException e) {
            // A read failure is logged, not thrown, and whatever was loaded is returned.
            FRLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        return properties;
    }

    /**
     * Reads "sequence.properties" again: where a table's generated key is ("table.increaseKey=ID").
     */
    public static void initSequenceProperties() {
        // Replaced whole, not merged: keys dropped from the file are gone after the reload.
        sequenceProperties = getProperties("sequence");
    }

    public static Properties getSequenceProperties() {
        return sequenceProperties;
    }
}
