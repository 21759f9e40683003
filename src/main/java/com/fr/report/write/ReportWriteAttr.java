package com.fr.report.write;

import com.fr.data.Verifier;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * What a sheet being filled in keeps for the submit: its checks. A sheet holds it as its report
 * attribute "ReportWriteAttr":
 * {@code <ReportAttr name="ReportWriteAttr" class="com.fr.report.write.ReportWriteAttr"><Verifier>..</Verifier></ReportAttr>}
 */
public class ReportWriteAttr implements XMLable {

    private List<Verifier> verifiers = new ArrayList<Verifier>();

    public int getVerifierCount() {
        return verifiers.size();
    }

    public Verifier getVerifier(int index) {
        return verifiers.get(index);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && Verifier.XML_TAG.equals(reader.getTagName())) {
            verifiers.add((Verifier) reader.readXMLObject(new Verifier()));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        for (int i = 0; i < verifiers.size(); i++) {
            writer.startTAG(Verifier.XML_TAG);
            verifiers.get(i).writeXML(writer);
            writer.end();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        ReportWriteAttr cloned = (ReportWriteAttr) super.clone();
        cloned.verifiers = new ArrayList<Verifier>(verifiers);
        return cloned;
    }
}
