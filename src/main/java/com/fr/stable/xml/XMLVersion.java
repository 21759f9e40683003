package com.fr.stable.xml;

/**
 * The version of an XML document, written as a date number (yyyyMMdd). A document that names no
 * version is read as one of the current version.
 */
public class XMLVersion {

    /** The version that changed the report structure for 7.0. */
    public static final long REPORT_REFECT_FOR7_0 = 20080101L;
    /** The version that changed the privilege settings for 7.0.5. */
    public static final long PRIVILGE_FOR7_0_5 = 20090101L;
    /** The version that changed the report structure for 7.1. */
    public static final long REPORT_REFECT_FOR7_1 = 20100101L;
    /** The version that brought parameter templates. */
    public static final long PARAMS_TEMPLATE = 20120101L;
    /** The version this program writes. */
    public static final long CURRENT = 20170101L;

    /**
     * A document that names no version is taken as the current one.
     */
    private long version = CURRENT;

    public XMLVersion() {
    }

    /**
     * @param text the version as written; text that is no number leaves the current version
     */
    public XMLVersion(String text) {
        try {
            // Surrounding spaces are allowed: " 20100101 " gives 20100101.
            version = Long.parseLong(text.trim());
        } catch (Exception e) {
            // A null or non-number text also lands here, so every isAfter check answers true.
            version = CURRENT;
        }
    }

    public boolean isAfterREPORT_REFECT_FOR7_0_XML_VERSION() {
        // Uses >=, so a document of exactly that version counts as after it.
        return version >= REPORT_REFECT_FOR7_0;
    }

    public boolean isAfterPRIVILGE_FOR7_0_5_XML_VERSION() {
        return version >= PRIVILGE_FOR7_0_5;
    }

    public boolean isAfterREPORT_REFECT_FOR7_1_XML_VERSION() {
        return version >= REPORT_REFECT_FOR7_1;
    }

    public boolean isAfterPARAMS_TEMPLATE() {
        return version >= PARAMS_TEMPLATE;
    }

    public String toString() {
        return String.valueOf(version);
    }
}
