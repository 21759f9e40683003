package com.fr.stable;

import com.fr.stable.xml.XMLVersion;

import java.io.File;

/**
 * Constants of the product.
 */
public class ProductConstants {

    /**
     * The help address where the server settings give none.
     */
    public static final String HELP_URL = "http://help.example/";

    /**
     * The version of the designer this server goes with: that of the template XML it reads.
     */
    public static final String DESIGNER_VERSION = String.valueOf(XMLVersion.CURRENT);

    /**
     * Holds constants only; never instantiated.
     */
    private ProductConstants() {
    }

    /**
     * @return the product's folder in the home folder of the user running the server
     */
    public static String getEnvHome() {
        // Only builds the path; the folder is not made here.
        return System.getProperty("user.home") + File.separator + ".ReportServer";
    }
}
