package com.fr.report;

/**
 * A result book as the plug-ins see it.
 */
public interface ResultWorkBookProvider {
}
