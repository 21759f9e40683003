package com.fr.stable;

/**
 * Array helpers; the work is handed on to commons-lang.
 */
public class ArrayUtils extends org.apache.commons.lang3.ArrayUtils {
}
