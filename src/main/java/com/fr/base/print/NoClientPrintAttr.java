/*
 * Holds the print settings used without a client print plugin: whether margins are set at print
 * time, the IE quiet-print flag, whether page margins are inherited, and a margin. writeXML emits
 * a NoClientPrintAttr element with the three flags as attributes and a PrintMargin wrapper holding
 * the margin's element. readXML reads the same layout back node by node.
 */
package com.fr.base.print;

import com.fr.base.Margin;
import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 *  报表打印设置属性
 */
public class NoClientPrintAttr implements XMLable, Cloneable {
    
	/**打印时指定边界*/
    private boolean setMarginOnPrint = false;
    /**是否启用IE静默打印*/
    private boolean ieQuietPrint = false;
    
    private boolean inheritPageMarginSetting = true;
    	
	/**
	 * Created in the constructor and only ever updated in place by setMargin or readXML, so an
	 * instance keeps returning the same margin object.
	 */
	private PrintMargin margin;

    public boolean isSetMarginOnPrint() {
		return setMarginOnPrint;
	}

	public void setSetMarginOnPrint(boolean setMarginOnPrint) {
		this.setMarginOnPrint = setMarginOnPrint;
	}

	public boolean isIeQuietPrint() {
        return ieQuietPrint;
    }
	
	public void setIeQuietPrint(boolean qi) {
		this.ieQuietPrint = qi;
	}
	
	public Margin getMargin() {
		return margin;
	}

	/**
	 * Copies the four sides into the existing PrintMargin; the argument itself is not retained.
	 */
	public void setMargin(Margin margin) {
		this.margin.update(margin);
	}
	
	public boolean isInheritPageMarginSetting() {
        return inheritPageMarginSetting;
    }

    public void setInheritPageMarginSetting(boolean inheritPageMarginSetting) {
        this.inheritPageMarginSetting = inheritPageMarginSetting;
    }

	public static final String XML_TAG = "NoClientPrintAttr";

    public NoClientPrintAttr() {
    	margin = new PrintMargin();
	}

	/**
	 * Missing attributes fall back to false, false and true, matching the field initializers; the
	 * PrintMargin node is delegated to the margin, which reads its nested Margin element.
	 */
	public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (XML_TAG.equals(tagName)) {
                this.setMarginOnPrint = reader.getAttrAsBoolean("setMarginOnPrint", false);
                this.ieQuietPrint = reader.getAttrAsBoolean("ieQuietPrint", false);
                this.inheritPageMarginSetting = reader.getAttrAsBoolean("inheritPageMarginSetting", true);
            } else if ("PrintMargin".equals(tagName)){
            	reader.readXMLObject(this.margin);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        XMLPrintWriter temp = writer.startTAG(XML_TAG)
        		   .attr("setMarginOnPrint", this.setMarginOnPrint)
                   .attr("ieQuietPrint", this.ieQuietPrint)
                   .attr("inheritPageMarginSetting", this.inheritPageMarginSetting);
        temp.startTAG("PrintMargin");
        this.margin.writeXML(temp);
        // Closes PrintMargin first, then NoClientPrintAttr.
        temp.end().end();
    }

    /**
     * super.clone copies all three flags, including inheritPageMarginSetting, which is not
     * reassigned below; only the margin needs its own clone so the two objects do not share it.
     */
    public NoClientPrintAttr clone() throws CloneNotSupportedException {
        NoClientPrintAttr printAttr = (NoClientPrintAttr) super.clone();
        printAttr.setMarginOnPrint = this.setMarginOnPrint;
        printAttr.ieQuietPrint = this.ieQuietPrint;
        if (this.margin != null) {
        	printAttr.margin = this.margin.clone();
        }
        return printAttr;
    }
    
    @Override
    public int hashCode() {
    	// Combines the same four values that equals compares.
    	int hash = 10;
    	hash = 31 * hash + (this.setMarginOnPrint ? 0 : 1);
        hash = 31 * hash + (this.ieQuietPrint ? 0 : 1);
        hash = 31 * hash + (this.inheritPageMarginSetting ? 0 : 1);
        hash = 31 * hash + (this.margin != null ? this.margin.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
     if (!(obj instanceof NoClientPrintAttr)) {
         return false;
     }
	 NoClientPrintAttr printAttr = (NoClientPrintAttr)obj;
	 return printAttr.setMarginOnPrint == this.setMarginOnPrint
			 && printAttr.ieQuietPrint == this.ieQuietPrint
			 && printAttr.inheritPageMarginSetting == this.inheritPageMarginSetting
			 && ComparatorUtils.equals(printAttr.margin, this.margin);
    }
}
