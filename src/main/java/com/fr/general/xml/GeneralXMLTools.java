package com.fr.general.xml;

import com.fr.stable.xml.XMLTools;

/**
 * The XML tools under the name the engine's files use.
 */
public class GeneralXMLTools extends XMLTools {
}
