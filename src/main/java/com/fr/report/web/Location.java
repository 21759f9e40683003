/*
 * Describes where a report toolbar sits, with Embed as the one concrete kind, holding a top or
 * bottom position. The static writeXML and readXML turn a Location into a Location element
 * wrapping an Embed element with a position attribute, and back again. The factories build Embed
 * instances for callers such as ToolBarManager.
 */
package com.fr.report.web;

import com.fr.stable.AssistUtils;
import com.fr.stable.xml.XMLObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

public abstract class Location implements Serializable, Cloneable{
	public static Location createTopEmbedLocation(){
		return new Embed(Embed.TOP);
	}
	
	public static Location createBottomEmbedLocation(){
		return new Embed(Embed.BOTTOM);
	}
	
	public static Location createEmbedLocation(int position){
		return new Embed(position);
	}
	
	/**
	 * A null location writes nothing, and a non-Embed location would write an empty Location
	 * element.
	 */
	public static void writeXML(Location l, XMLPrintWriter writer){
		if (l != null) {
			writer.startTAG("Location");
			if (l instanceof Embed) {
				writer.startTAG("Embed").attr("position", ((Embed)l).getPosition()).end();
			}
			writer.end();
		}
	}
	
	/**
	 * Returns null when no Embed child carries a position attribute, and a non-numeric position
	 * makes Integer.parseInt throw. A position of "2" becomes BOTTOM (3) through the Embed
	 * constructor.
	 */
	public static Location readXML(XMLableReader reader){
		XMLObject object = null;
		reader.readXMLObject(object = new XMLObject(null){
			
			public void readXML(XMLableReader reader) {
				if (reader.isChildNode() && "Embed".equals(reader.getTagName())) {
					String pos = reader.getAttrAsString("position", null);
					if (pos != null) {
						this.obj = Location.createEmbedLocation(Integer.parseInt(pos));
					}
				}
			}
		});
		
		return (Location)object.getObject();
	}
	
	public static final class Embed extends Location{
		
		public static final int TOP = 1;
		public static final int BOTTOM = 3;
		
		private int position = TOP;

		public Embed() {
			
		}
		
		public Embed(int position) {
			// Any value other than TOP (1) maps to BOTTOM (3), so 0 and 2 both become 3.
			this.position = (position == TOP ? TOP : BOTTOM);
		}
		
		public int getPosition(){
			return this.position;
		}
		
		public void setPosition(int p){
			// Stores p as given, since only the int constructor maps values onto TOP or BOTTOM.
			this.position = p;
		}
		
		public Object clone() throws CloneNotSupportedException{
			Embed embed = new Embed();
			embed.position = this.position;
			
			return embed;
		}
		
		@Override
		public final boolean equals(Object obj) {
			return obj instanceof Embed 
				&& AssistUtils.equals(this.position, ((Embed)obj).position);
		}
		
		public int hashCode() {
			return AssistUtils.hashCode(this.position);
		}
	}
	
	public abstract Object clone() throws CloneNotSupportedException;
}
