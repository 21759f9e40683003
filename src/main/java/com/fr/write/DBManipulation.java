/*
 * Holds a named DML definition: a target database name and a DMLConfig that does the actual write.
 * The database name may be a formula, marked by a leading '=', that is evaluated against a
 * Calculator when it is resolved. The class reads and writes itself as XML: an Attributes element
 * with dsName and name, and a DMLConfig element whose class attribute picks the config type. Files
 * without a DMLConfig element carry tableName and schemaName on Attributes, plus Column children,
 * and these are rebuilt into an IntelliDMLConfig. Cloning also clones the config.
 */
package com.fr.write;

import com.fr.data.core.db.dml.Table;
import com.fr.general.GeneralUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.log.FRLoggerFactory;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.FormulaProvider;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.xml.StableXMLUtils;
import com.fr.stable.xml.XMLObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import com.fr.write.config.ColumnConfig;
import com.fr.write.config.DMLConfig;
import com.fr.write.config.DeleteConfig;
import com.fr.write.config.InsertConfig;
import com.fr.write.config.IntelliDMLConfig;
import com.fr.write.config.UpdateConfig;

/**
 * DBManipulation, 该参数的属性包括增,删,改三类的DBManipulation的定义将作为一个模板，
 *   本身不包含任何的数据，所有的数据均是从单元格中来的进行定义.
 */
public class DBManipulation implements XMLable{
    private String name;//name of DB manipulation
    /**
     * Either a plain connection name or formula text beginning with '='; null means none is set.
     */
    private String dbName = null;
    private DMLConfig dmlConfig;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDBName() {
        return this.dbName;
    }
    
    /**
     * Formula text is evaluated and the result converted to a string; if evaluation throws, the
     * raw text including '=' is returned. Plain names and null pass through unchanged.
     */
    public String getDBName(Calculator cal){
	    if(dbName != null && dbName.startsWith("=")){
	    	try{
		    	FormulaProvider fp = (FormulaProvider)StableFactory.createXmlObject("Formula");
		    	fp.setContent(dbName);
		    	return GeneralUtils.objectToString(cal.evalValue(fp));
	    	}catch(Exception ex){
    			return this.dbName;
	    	}
    	}
	    return this.dbName;
	}

    public void setDBName(String name) {
        this.dbName = name;
    }

    public DMLConfig getDmlConfig() {
        return this.dmlConfig;
    }

    public void setDmlConfig(DMLConfig dmlCfg) {
        this.dmlConfig = dmlCfg;
    }

/**
 * <Attributes dsName="" name=""/>
 * <DMLConfig class=""/>
 */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Attributes").attr("dsName", dbName).attr("name", name).end();
        GeneralXMLTools.writeXMLable(writer, dmlConfig, "DMLConfig");
    }

    public void readXML(XMLableReader reader) {
        // Handles only child nodes; attributes on this object's own element are not read here.
        if (reader.isChildNode()){
        	String tagName = reader.getTagName();
        	if ("DMLConfig".equals(tagName)){
        		this.setDmlConfig(readDMLConfig(reader));
        	}else if ("Attributes".equals(tagName)){
        		String dsName = null;
        		// An absent attribute leaves the current value as it is, so a missing dsName keeps
        		// any earlier dbName.
        		if ( (dsName = reader.getAttrAsString("dsName", null))!=null){
                    this.setDBName(dsName);
        		}
        		
        		String name = null;
        		if ( (name = reader.getAttrAsString("name", null))!=null){
                    this.setName(name);
        		}
        		
        		// 没有版本号的智能配置
        		String schemaName = reader.getAttrAsString("schemaName", null);
        		String tableName = reader.getAttrAsString("tableName", null);
        		// A tableName on Attributes marks the unversioned intelligent format. An
        		// IntelliDMLConfig is built here and replaces any config read earlier; schemaName
        		// may be null.
        		if(tableName != null){
        			IntelliDMLConfig cfg = new IntelliDMLConfig();
					Table table = new Table(schemaName, tableName);
					cfg.setTable(table);
					this.setDmlConfig(cfg);
        		}
        		
        	}else if ("Column".equals(tagName)){//只有IntelliDMLConfig的应该读出这个节点
        		String colName = reader.getAttrAsString("name", null);
        		boolean isKey = reader.getAttrAsBoolean("isKey", false);
        		boolean skipUnmodified = reader.getAttrAsBoolean("skipUnmodified", false);
        		DMLConfig cfg = this.getDmlConfig();
        		if (cfg instanceof IntelliDMLConfig){
        			cfg.addColumnConfig(new ColumnConfig(colName, readColumnValue(reader), isKey, skipUnmodified));
        		}
        	}
        }
    }
    
    /**
     * Returns null when class is missing. The four built-in configs are matched by class-name
     * suffix, so "a.b.InsertConfig" gives an InsertConfig under any package prefix. Other names
     * are loaded by reflection, and a failure is logged and yields null. A non-null config then
     * reads the rest of the element.
     */
    public static DMLConfig readDMLConfig(XMLableReader reader) {
    	String clazz = reader.getAttrAsString("class", null);
    	if (clazz == null){
    	    return null;
    	}
    	
		DMLConfig dmlCfg = null;
		if (clazz.endsWith(".IntelliDMLConfig")){
			dmlCfg = new IntelliDMLConfig();
		}else if (clazz.endsWith(".InsertConfig")){
			dmlCfg = new InsertConfig();
		}else if (clazz.endsWith(".UpdateConfig")){
			dmlCfg = new UpdateConfig();
		}else if (clazz.endsWith(".DeleteConfig")){
			dmlCfg = new DeleteConfig();
		}else{
			try{
				Class cls = reader.getAttrAsClass();
				dmlCfg = (DMLConfig)cls.newInstance();
			} catch(Exception e) {
			    FRLoggerFactory.getLogger().error(e.getMessage(), e);
			}
		}
		
		if (dmlCfg != null){
			reader.readXMLObject(dmlCfg);
		}
    	
    	return dmlCfg;
    }
    
    /**
     * Reads the child element of a column node into an anonymous XMLObject and returns what it
     * captured: a ColumnRow built from its column and row attributes (each defaulting to 0), a
     * parameter, or a generic object. Returns null if no child matched.
     */
    public static Object readColumnValue(XMLableReader reader){
    	XMLObject xmlobj;
    	reader.readXMLObject(xmlobj = new XMLObject(""){
        	public void readXML(XMLableReader reader) {
        		if (reader.isChildNode()){
        			String tagName = reader.getTagName();
        			if ("ColumnRow".endsWith(tagName)){
        				this.obj = ColumnRow.valueOf(reader.getAttrAsInt("column", 0), reader.getAttrAsInt("row", 0));
        			}else if ("Parameter".equals(tagName)){
        				this.obj = StableXMLUtils.readParameter(reader);
        			}else if ("Object".equals(tagName) || "O".equals(tagName)){
        				this.obj = GeneralXMLTools.readObject(reader);
        			}
        		}
        	}
    	});
    	
    	return xmlobj.getObject();
    }
    
    /**
     * Returns an empty string when there is no config.
     */
    public String toString(){
        return (this.dmlConfig == null) ? "" : this.dmlConfig.toString();
    }
    
    /**
     * Object.clone copies the fields, then the config is cloned so the copy can be changed on its
     * own; the name and dbName strings are shared.
     */
    public Object clone() throws CloneNotSupportedException{
    	DBManipulation manipulation = (DBManipulation)super.clone();
    	if(this.dmlConfig != null){
    		manipulation.dmlConfig = (DMLConfig)this.dmlConfig.clone();
    	}
    	return manipulation;
    }
}
