package com.fr.report.cell.cellattr.core;

import com.fr.base.FRContext;
import com.fr.base.core.KV;
import com.fr.io.TemplateWorkBookIO;
import com.fr.main.TemplateWorkBook;
import com.fr.stable.ActorFactory;
import com.fr.stable.AssistUtils;
import com.fr.stable.StableUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The value of a cell that shows another template: the template's path and the parameters it is
 * executed with (values or formulas evaluated at the cell), and whether it also takes the
 * parameters of the report that holds it.
 * <p>
 * In XML: the attributes "path" and "extendOwnerParameters", and a "Parameter" element with its
 * name and "O" value for each parameter.
 */
public class SubReport implements XMLable {

    private String path;
    private KV[] parameterKVS = new KV[0];
    private boolean extendOwnerParameters;

    public KV[] getParameterKVS() {
        return parameterKVS;
    }

    public boolean isExtendOwnerParameters() {
        return extendOwnerParameters;
    }

    /**
     * @return the result of the template executed for paging with the parameters given
     */
    public ResultSubReport execute(Map parameters) {
        try {
            // The template is read again on every call.
            TemplateWorkBook book = TemplateWorkBookIO.readTemplateWorkBook(FRContext.getCurrentEnv(), path);
            return new ResultSubReport(book.execute(parameters, ActorFactory.getActor("page")));
        } catch (Exception e) {
            // Any failure is rethrown unchecked with the path, so the caller sees which sub-report
            // failed.
            throw new RuntimeException("sub-report " + path + ": " + e.getMessage(), e);
        }
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // Absent attributes give a null path and no owner parameters.
            path = reader.getAttrAsString("path", null);
            extendOwnerParameters = reader.getAttrAsBoolean("extendOwnerParameters", false);
        } else if (reader.isChildNode() && "Parameter".equals(reader.getTagName())) {
            final String name = reader.getAttrAsString("name", null);
            // A one-element array, since the inner reader can only set a field of an object it
            // captures.
            final Object[] value = new Object[1];
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    if (reader.isChildNode() && "O".equals(reader.getTagName())) {
                        value[0] = XMLTools.readObject(reader);
                    }
                }
            });
            // Appending rebuilds the array, keeping the parameters in the order they appear in
            // XML.
            List<KV> list = new ArrayList<KV>(Arrays.asList(parameterKVS));
            // A parameter without an "O" child gets a null value, and one without a name a null
            // key.
            list.add(new KV(name, value[0]));
            parameterKVS = list.toArray(new KV[list.size()]);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.attr("path", path).attr("extendOwnerParameters", extendOwnerParameters);
        for (KV kv : parameterKVS) {
            writer.startTAG("Parameter").attr("name", kv.getKey());
            XMLTools.writeObject(writer, kv.getValue());
            writer.end();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        SubReport cloned = (SubReport) super.clone();
        // The copy gets its own parameter array, so changing its parameters leaves this one as it
        // was.
        cloned.parameterKVS = (KV[]) StableUtils.cloneObject(parameterKVS);
        return cloned;
    }

    public boolean equals(Object obj) {
        return obj instanceof SubReport && AssistUtils.equals(path, ((SubReport) obj).path)
                && extendOwnerParameters == ((SubReport) obj).extendOwnerParameters
                && Arrays.equals(parameterKVS, ((SubReport) obj).parameterKVS);
    }

    public int hashCode() {
        // Only the path, which equal sub-reports share, so it stays consistent with equals.
        return AssistUtils.hashCode(path);
    }
}
