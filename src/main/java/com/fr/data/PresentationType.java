package com.fr.data;

/**
 * Where a value is shown: in a web page or in an exported (printed) file.
 */
public enum PresentationType {
    /**
     * Utils.resolveOtherValue is always given EXPORT here.
     */
    VIEW, EXPORT
}
