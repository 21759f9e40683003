/*
 * Describes one target column of a database write: its name, its value source (a cell, a cell
 * group, a parameter or a plain object), whether it belongs to the key, and whether unmodified
 * cells may be skipped. isModified, isDeleted and isDeletedColumnRow inspect report cells resolved
 * through a calculator, and readXML and writeXML persist the settings. equals, hashCode and clone
 * all cover the same four fields.
 */
package com.fr.write.config;

import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.ArrayUtils;
import com.fr.stable.AssistUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.ColumnRowGroup;
import com.fr.stable.ColumnRowRelated;
import com.fr.stable.Constants;
import com.fr.stable.FormulaProvider;
import com.fr.stable.ParameterProvider;
import com.fr.stable.StableUtils;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.write.WriteCellAble;
import com.fr.stable.xml.StableXMLUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * 描述要更新/插入/删除或插入或更新一个字段值
 */
public class ColumnConfig implements XMLable {
    public final static String XML_TAG = "ColumnConfig";
    private String name;
    private Object value;
    private boolean isKey;
    private boolean skipUnmodified;

    public ColumnConfig() {
    }

    public ColumnConfig(String columName, Object value, boolean isKey) {
        this(columName, value, isKey, false);
    }

    public ColumnConfig(String columName, Object value, boolean isKey, boolean skipUnmodified) {
        this.name = columName;
        this.value = value;
        this.isKey = isKey;
        this.skipUnmodified = skipUnmodified;
    }

    public String getColumnName() {
        return name;
    }

    public void setColumnName(String columName) {
        this.name = columName;
    }

    public Object getColumnValue() {
        return value;
    }

    /**
     * 当前单元格是否已经改变
     *
     * @return 默认返回为真
     */
    public boolean isModified(CalculatorProvider cal) {
        // Only cell-bound values are checked. Any other value, or one with no related cells,
        // counts as modified. The result is true as soon as any related cell reports a change.
        if (value instanceof ColumnRowRelated) {
            ColumnRow[] crs = ((ColumnRowRelated) value).getRelatedColumnRows();
            if (!ArrayUtils.isEmpty(crs)) {
                for (int i = 0; i < crs.length; i++) {
                    if (modifyOrNo(cal.resolveRelateCellElements(crs[i]))) {
                        return true;
                    }
                }
                return false;
            }
        }
        return true;
    }

    private boolean modifyOrNo(Object obj) {
        if (obj == null) {
            return false;
        }
        // Arrays returned by the calculator must hold only WriteCellAble elements, since each
        // element is cast before it is checked.
        if (obj.getClass().isArray()) {
            Object[] objs = (Object[]) obj;
            WriteCellAble[] elems = new WriteCellAble[objs.length];
            for (int i = 0; i < objs.length; i++) {
                elems[i] = (WriteCellAble) objs[i];
            }
            for (int i = 0; i < elems.length; i++) {
                if (modifyOrNo(elems[i])) {
                    return true;
                }
            }
            return false;
        } else {
            return isModify4WriteCellAble((WriteCellAble) obj);
        }
    }

    /**
     * A newly inserted cell always counts as changed, and a cell whose original value is the
     * INIT_NULL marker never does. A value whose formula tag is "TFC" always counts as changed.
     * Otherwise the original and current values are compared: 5 changed to 6 is modified, and 5
     * left as 5 is not.
     */
    private boolean isModify4WriteCellAble(WriteCellAble cell) {
        if (cell.isNewInsert()) {
            return true;
        }
        Object oriValue = cell.getOriValue();
        Object value = cell.getValue();
        if (oriValue == Constants.INIT_NULL) {
            return false;
        }
        if (value instanceof FormulaProvider && ComparatorUtils.equals("TFC", ((FormulaProvider) value).getXmlTag())) {
            return true;
        }
        return oriValue != Constants.INIT_NULL && !ComparatorUtils.equals(oriValue, value);
    }

    /**
     * Looks at cells related to the calculator's current position, not at this column's own value,
     * so every config gives the same answer at a given position. Returns true if any resolved
     * cell, or any element of a resolved array, is marked deleted.
     */
    public boolean isDeleted(CalculatorProvider cal) {

        ColumnRow cr = cal.getCurrentColumnRow();
        if (cr == null) {
            return false;
        }
        ColumnRow[] crs = cr.getRelatedColumnRows();
        if (!ArrayUtils.isEmpty(crs)) {
            for (ColumnRow cr1 : crs) {
                Object obj = cal.resolveRelateCellElements(cr1);

                if (deleteOrNo(obj)) {
                    return true;
                }
            }
        }


        return false;
    }

    /**
     * Unlike isDeleted, this follows the column's own value, and only when that value is a single
     * ColumnRow. A resolved array is never searched, because only a direct WriteCellAble is
     * checked.
     */
    public boolean isDeletedColumnRow(CalculatorProvider cal) {
        if (value instanceof ColumnRow) {
            ColumnRow[] crs = ((ColumnRow) value).getRelatedColumnRows();
            if (!ArrayUtils.isEmpty(crs)) {
                for (int i = 0; i < crs.length; i++) {
                    if (deleteOrNoWriteCellAble(cal.resolveRelateCellElements(crs[i]))) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    private boolean deleteOrNoWriteCellAble(Object obj) {
        if (obj instanceof WriteCellAble) {
            return ((WriteCellAble) obj).isDel();
        }
        return false;
    }

    private boolean deleteOrNo(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj.getClass().isArray()) {
            Object[] objs = (Object[]) obj;
            for (int i = 0; i < objs.length; i++) {
                if (deleteOrNo(objs[i])) {
                    return true;
                }
            }
            return false;
        } else {
            return deleteOrNoWriteCellAble(obj);
        }
    }

    public void setColumnValue(Object value) {
        this.value = value;
    }

    public boolean isKey() {
        return isKey;
    }

    public boolean isSkipUnmodified() {
        return this.skipUnmodified;
    }

    public void setSkipUnmodified(boolean skipUnmodified) {
        this.skipUnmodified = skipUnmodified;
    }

    @Override
    public String toString() {
        return (isKey ? "* " : "") + name + ":" + value;
    }

    /**
     * 读取属性
     */
    @Override
    public void readXML(XMLableReader reader) {

        Object tempValue = null;

        // Attribute and child-node input are handled in separate branches. The name keeps its
        // previous value when the attribute is absent.
        if (reader.isAttr()) {
            String tempName;
            if ((tempName = reader.getAttrAsString("name", null)) != null) {
                name = tempName;
            }
            isKey = reader.getAttrAsBoolean("isKey", false);

            //若在7.0版本之后且早于7.1版本则默认为skipUnmodified为true
            //7.1版本及之后的版本读默认为false
            if (reader.getXMLVersion().isAfterREPORT_REFECT_FOR7_0_XML_VERSION()
                    && !reader.getXMLVersion().isAfterREPORT_REFECT_FOR7_1_XML_VERSION()) {
                skipUnmodified = true;
            } else {
                skipUnmodified = reader.getAttrAsBoolean("skipUnmodified", false);
            }
        }

        // 读取子节点的值作为Column代表的 值或值对象
        if (reader.isChildNode()) {
            String name = reader.getTagName();
            // Tags are matched by suffix, so both "ColumnRow" and "Row" read a cell position, with
            // column and row defaulting to 0.
            if (ColumnRow.class.getSimpleName().endsWith(name)) {          //列行对象
                tempValue = ColumnRow.valueOf(reader.getAttrAsInt("column", 0), reader.getAttrAsInt("row", 0));
            } else if (ColumnRowGroup.XML_TAG.endsWith(name)) {
                tempValue = reader.readXMLObject(new ColumnRowGroup());
            } else if ("Parameter".equals(name)) {                       //表单参数
                tempValue = StableXMLUtils.readParameter(reader);
            } else if ("Object".equals(name) || "O".equals(name)) {
                tempValue = GeneralXMLTools.readObject(reader);
            } else {
                //读不到正确的tag
                tempValue = "";
            }

            setColumnValue(tempValue);
        }
    }

    /**
     * 属性写入
     */
    @Override
    public void writeXML(XMLPrintWriter writer) {
        // The value's type chooses the child element. Any other value, null included, is written
        // by GeneralXMLTools.writeObject.
        writer.startTAG(XML_TAG).attr("name", name).attr("isKey", isKey).attr("skipUnmodified", skipUnmodified);
        // 不同的值写入不同的内容进去
        if (value instanceof ColumnRow) {
            StableXMLUtils.writeColumnRow(writer, (ColumnRow) value);
        } else if (value instanceof ColumnRowGroup) {
            ((ColumnRowGroup) value).writeXML(writer);
        } else if (value instanceof ParameterProvider) {
            StableXMLUtils.writeParameter(writer, (ParameterProvider) value);
        } else {
            GeneralXMLTools.writeObject(writer, value);
        }
        writer.end();
    }


    @Override
    public int hashCode() {
        // Uses the same four fields as equals, so equal configs hash alike.
        return AssistUtils.hashCode(isKey, skipUnmodified, name, value);
    }


    @Override
    public boolean equals(Object obj) {
        return obj instanceof ColumnConfig
                && ((ColumnConfig) obj).isKey == this.isKey
                && ((ColumnConfig) obj).skipUnmodified == this.skipUnmodified
                && ComparatorUtils.equals(((ColumnConfig) obj).name, this.name)
                && ComparatorUtils.equals(((ColumnConfig) obj).value, this.value);
    }


    /**
     * clone
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // The value is passed through StableUtils.cloneObject, while the name and the two flags
        // are copied as they are.
        ColumnConfig cc = (ColumnConfig) super.clone();
        cc.isKey = this.isKey;
        cc.skipUnmodified = this.skipUnmodified;
        cc.name = this.name;
        cc.value = StableUtils.cloneObject(this.value);
        return cc;
    }
}
