/*
 * Stand-in for the plug-in host: no plug-ins are installed here, so nothing is ever contributed.
 */
package com.fr.stable.plugin;

/**
 * The objects the plug-ins contribute to the report engine, by extension point.
 */
public interface ExtraReportClassManagerProvider extends ExtraClassManagerProvider {

    String XML_TAG = "ExtraReportClassManager";
}
