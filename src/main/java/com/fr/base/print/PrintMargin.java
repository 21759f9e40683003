/*
 * A margin with fixed print defaults, 6.85 mm top and bottom and 19.05 mm left and right. It can
 * copy another margin and is stored as a Margin element whose four sides are long FU attributes.
 */
package com.fr.base.print;

import com.fr.base.Margin;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.MM;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

public class PrintMargin extends Margin implements XMLable {

	private static final MM TOP = new MM(6.85f);
	private static final MM LEFT = new MM(19.05f);
	private static final MM BOTTOM = new MM(6.85f);
	private static final MM RIGHT = new MM(19.05f);
	
	public static final String XML_TAG = "Margin";
	
	public PrintMargin() {
		super(TOP, LEFT, BOTTOM, RIGHT);
	}
	
	/**
	 * Overwrites all four sides from the argument; the print attribute classes call it so their
	 * margin object stays the same instance.
	 */
	public void update(Margin margin) {
		this.setTop(margin.getTop());
		this.setLeft(margin.getLeft());
		this.setBottom(margin.getBottom());
		this.setRight(margin.getRight());
	}

	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()) {
			if (XML_TAG.equals(reader.getTagName())) {
				// Each missing attribute falls back to the matching default converted to FU, so an
				// empty Margin element yields the constructor's values.
				this.setTop(FU.getInstance(reader.getAttrAsLong("top", TOP.toFU())));
				this.setLeft(FU.getInstance(reader.getAttrAsLong("left", LEFT.toFU())));
				this.setBottom(FU.getInstance(reader.getAttrAsLong("bottom", BOTTOM.toFU())));
				this.setRight(FU.getInstance(reader.getAttrAsLong("right", RIGHT.toFU())));
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG)
			.attr("top", this.getTop().toFU())
			.attr("left", this.getLeft().toFU())
			.attr("bottom", this.getBottom().toFU())
			.attr("right", this.getRight().toFU())
			.end();
	}

	public PrintMargin clone() throws CloneNotSupportedException {
		PrintMargin obj = (PrintMargin)super.clone();
		obj.setTop(this.getTop());
		obj.setLeft(this.getLeft());
		obj.setBottom(this.getBottom());
		obj.setRight(this.getRight());
		return obj;
	}

	/**
	 * Requires both objects to be PrintMargin on top of Margin's own comparison, so a plain Margin
	 * with the same sides is not equal to this.
	 */
	public boolean equals(Object obj) {
		return obj instanceof PrintMargin && super.equals(obj);
	}
	
	public int hashCode() {
		int hash = 10;
		hash = 31 * hash + this.getTop().hashCode();
		hash = 31 * hash + this.getLeft().hashCode();
		hash = 31 * hash + this.getBottom().hashCode();
		hash = 31 * hash + this.getRight().hashCode();
		return hash;
	}
}
