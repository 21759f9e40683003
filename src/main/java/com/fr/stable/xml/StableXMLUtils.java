package com.fr.stable.xml;

import com.fr.base.Parameter;
import com.fr.stable.ColumnRow;
import com.fr.stable.ParameterProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * XML of parameters: a "Parameter" element holds an "Attributes" element with the name and an
 * "O" element with the value; a "Parameters" element holds Parameter elements. A cell is a
 * "ColumnRow" element with its column and row.
 */
public class StableXMLUtils {

    public static void writeColumnRow(XMLPrintWriter writer, ColumnRow columnRow) {
        // An empty element with the column and row as attributes.
        writer.startTAG("ColumnRow").attr("column", columnRow.column).attr("row", columnRow.row).end();
    }

    public static void writeParameter(XMLPrintWriter writer, ParameterProvider parameter) {
        writer.startTAG("Parameter");
        // The name goes in its own "Attributes" child. The value follows as an "O" child.
        writer.startTAG("Attributes").attr("name", parameter.getName()).end();
        // A null value writes no "O" element, so readParameter leaves that value unset.
        XMLTools.writeObject(writer, parameter.getValue());
        writer.end();
    }

    /**
     * Writes nothing for null or no parameters.
     */
    public static void writeParameters(XMLPrintWriter writer, ParameterProvider[] parameters) {
        // No "Parameters" element at all for none, so a reader must take its absence as no
        // parameters.
        if (parameters == null || parameters.length == 0) {
            return;
        }
        writer.startTAG("Parameters");
        for (ParameterProvider parameter : parameters) {
            writeParameter(writer, parameter);
        }
        writer.end();
    }

    /**
     * @return the parameter of the "Parameter" element the reader stands on
     */
    public static Parameter readParameter(XMLableReader reader) {
        final Parameter parameter = new Parameter();
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader r) {
                // readXML is also called once for the element's own attributes. The isChildNode
                // checks skip that call.
                if (r.isChildNode() && "Attributes".equals(r.getTagName())) {
                    // A parameter whose Attributes lack a name is read with the name "".
                    parameter.setName(r.getAttrAsString("name", ""));
                } else if (r.isChildNode() && "O".equals(r.getTagName())) {
                    // The reader stands on the "O" child here, as readObject expects.
                    parameter.setValue(XMLTools.readObject(r));
                }
            }
        });
        return parameter;
    }

    /**
     * @return the parameters of the "Parameters" element the reader stands on
     */
    public static Parameter[] readParameters(XMLableReader reader) {
        final List<Parameter> parameters = new ArrayList<Parameter>();
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader r) {
                if (r.isChildNode() && "Parameter".equals(r.getTagName())) {
                    // Hands readParameter the reader on the child "Parameter" element.
                    parameters.add(readParameter(r));
                }
            }
        });
        // An element without Parameter children gives an empty array, not null.
        return parameters.toArray(new Parameter[parameters.size()]);
    }
}
