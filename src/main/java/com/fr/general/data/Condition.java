package com.fr.general.data;

import com.fr.stable.xml.XMLable;

/**
 * A test that a row of data or a widget passes or not, kept in XML under the class that makes it.
 */
public interface Condition extends XMLable {
}
