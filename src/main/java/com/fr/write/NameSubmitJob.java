/*
 * Pairs a name with a SubmitJob so both can be stored and serialized together as a NameSubmitJob
 * element. The name is written as an attribute, and the job as a nested SubmitJob child that is
 * read back through DataXmlUtils. setObject and getObject expose the same job field as the generic
 * NameObject value, and clone also clones the job.
 */
package com.fr.write;

import com.fr.data.DataXmlUtils;
import com.fr.data.SubmitJob;
import com.fr.general.NameObject;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.Nameable;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

public class NameSubmitJob extends NameObject implements XMLable, Nameable{

	public final static String XML_TAG = "NameSubmitJob";
	
	private String name;
	private SubmitJob submitJob;
	
	public NameSubmitJob() {
		super();
	}
	
	public NameSubmitJob(String name, SubmitJob job) {
		super();
		setName(name);
		setSubmitJob(job);
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The cast means a non-SubmitJob argument throws ClassCastException; null is accepted.
	 */
	public void setObject(Object obj) {
		this.submitJob = (SubmitJob)obj;
	}

	public Object getObject() {
		return this.submitJob;
	}
	
	public SubmitJob getSubmitJob(){
		return this.submitJob;
	}
	
	public void setSubmitJob(SubmitJob job){
		this.submitJob = job;
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG).attr("name", this.getName());
		GeneralXMLTools.writeXMLable(writer, submitJob, "SubmitJob");
		writer.end();//</NameSubmitJob>
	}

	/**
	 * The element's attributes supply the name; a SubmitJob child replaces the job, and other
	 * children are ignored.
	 */
	public void readXML(XMLableReader reader) {
		if (reader.isAttr()){
			this.setName(reader.getAttrAsString("name", null));
		}else if (reader.isChildNode()){
			if ("SubmitJob".equals(reader.getTagName())){
				this.setSubmitJob(DataXmlUtils.readSubmitJob(reader));
			}
		}
	}
	
	public Object clone() throws CloneNotSupportedException{
		NameSubmitJob job = (NameSubmitJob)super.clone();
		
		if(this.submitJob != null){
			job.submitJob = (SubmitJob)this.submitJob.clone();
		}
		return job;
	}
}
