package com.fr.report.write;

import com.fr.data.Verifier;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import com.fr.write.NameSubmitJob;

import java.util.ArrayList;
import java.util.List;

/**
 * What a sheet being filled in keeps for the submit: its checks and the jobs that submit its
 * values (a database submit is a {@link com.fr.write.DMLConfigJob}). A sheet holds it as its report
 * attribute "ReportWriteAttr":
 * {@code <ReportAttr name="ReportWriteAttr" class="com.fr.report.write.ReportWriteAttr"><Verifier>..</Verifier>
 * <NameSubmitJob name=".."><SubmitJob class="com.fr.write.DMLConfigJob">..</SubmitJob></NameSubmitJob></ReportAttr>}
 */
public class ReportWriteAttr implements XMLable {

    private List<Verifier> verifiers = new ArrayList<Verifier>();
    private List<NameSubmitJob> submitJobs = new ArrayList<NameSubmitJob>();

    public int getVerifierCount() {
        return verifiers.size();
    }

    public Verifier getVerifier(int index) {
        return verifiers.get(index);
    }

    public int getSubmitJobCount() {
        return submitJobs.size();
    }

    public NameSubmitJob getSubmitJob(int index) {
        return submitJobs.get(index);
    }

    public void readXML(XMLableReader reader) {
        // Called once per child element. Each Verifier or NameSubmitJob is added to its list in
        // XML order, and other elements are passed over.
        if (reader.isChildNode() && Verifier.XML_TAG.equals(reader.getTagName())) {
            verifiers.add((Verifier) reader.readXMLObject(new Verifier()));
        } else if (reader.isChildNode() && NameSubmitJob.XML_TAG.equals(reader.getTagName())) {
            submitJobs.add((NameSubmitJob) reader.readXMLObject(new NameSubmitJob()));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        for (int i = 0; i < verifiers.size(); i++) {
            writer.startTAG(Verifier.XML_TAG);
            verifiers.get(i).writeXML(writer);
            writer.end();
        }
        for (int i = 0; i < submitJobs.size(); i++) {
            // Submit jobs get no wrapping tag here, unlike the verifiers.
            submitJobs.get(i).writeXML(writer);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        ReportWriteAttr cloned = (ReportWriteAttr) super.clone();
        // The verifier list is new, but its verifiers are the same objects as the source's. The
        // submit jobs are cloned one by one.
        cloned.verifiers = new ArrayList<Verifier>(verifiers);
        cloned.submitJobs = new ArrayList<NameSubmitJob>();
        for (int i = 0; i < submitJobs.size(); i++) {
            cloned.submitJobs.add((NameSubmitJob) submitJobs.get(i).clone());
        }
        return cloned;
    }
}
