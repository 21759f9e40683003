package com.fr.base.xml;

/**
 * An XML node that keeps the nodes read inside it.
 */
public interface ParentNodeProvider {

    /**
     * Gives the parent a child node to keep and write back with it.
     */
    void addChild(PluginXmlHolder holder);
}
