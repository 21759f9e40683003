/*
 * Holds one SQL column or parameter: its name, a value that may be a cell reference (ColumnRow), a
 * group of references, a parameter or a plain object, and flags for key and for skipping
 * unmodified values. Given a CalculatorProvider, it resolves the referenced cells into
 * WriteCellAble objects to decide whether the column's cells were modified or deleted. readXML and
 * writeXML use the same three attributes and pick the child element by the value's type, so a
 * written config can be read back.
 */
package com.fr.write.config.obsolete;

import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.ColumnRowGroup;
import com.fr.stable.ColumnRowRelated;
import com.fr.stable.Constants;
import com.fr.stable.FormulaProvider;
import com.fr.stable.ParameterProvider;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.write.WriteCellAble;
import com.fr.stable.xml.StableXMLUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * Object stands for one column or parameter of the sql.
 */
public class ColumnConfig implements XMLable {

    public static final String XML_TAG = "ColumnConfig";
    private String name; //字段名;
    private Object value; //字段值;
    /**
     * Marks a key column; toString prefixes such columns with "* ", and InsertConfig falls back to
     * the first key column as the self-increasing key.
     */
    private boolean isKey;
    private boolean skipUnmodified;

    public ColumnConfig() {

    }

    /**
     * @param name 列名
     * @param value 值
     * @param isKey 是否是主键
     */
    public ColumnConfig(String name, Object value, boolean isKey) {
        this(name, value, isKey, false);
    }

    public ColumnConfig(String name, Object value, boolean isKey, boolean skipUnmodified) {
        this.name = name;
        this.value = value;
        this.isKey = isKey;
        this.skipUnmodified = skipUnmodified;
    }

    public String getColumnName() {
        return name;
    }

    public void setColumnName(String name) {
        this.name = name;
    }

    public Object getColumnValue() {
        return value;
    }

    /**
     * 当前column下格子是否被有效修改过.
     *
     * @param calculator 计算环境
     * @return 是否修改过
     */
    public boolean isModified(CalculatorProvider calculator) {

        // A cell-related value counts as modified if any resolved cell is; a value with no related
        // cells, or one that is not cell-related, counts as modified.
        if (value instanceof ColumnRowRelated) {
            ColumnRow[] crs = ((ColumnRowRelated) value).getRelatedColumnRows();
            if (!ArrayUtils.isEmpty(crs)) {
                for (int i = 0; i < crs.length; i++) {
                    if (modifyOrNo(calculator.resolveRelateCellElements(crs[i]))) {
                        return true;
                    }
                }
            } else {
                // A cell-related value that refers to no cells cannot be checked, so it is treated
                // as modified.
                return true;
            }
        } else {
            // Constants, parameters and other non-cell values always count as modified.
            return true;
        }

        return false;
    }

    /**
     * 值是否被修改了
     *
     * @param obj objValue
     * @return boolean 修改标志位
     */
    private boolean modifyOrNo(Object obj) {
        // The calculator may resolve a reference to nothing, to one cell or to an array of cells;
        // null means nothing to compare.
        if (obj == null) {
            return false;
        }

        if (obj.getClass().isArray()) {
            Object[] objArr = (Object[]) obj;
            WriteCellAble[] wcs = new WriteCellAble[objArr.length];
            for (int i = 0; i < objArr.length; i++) {
                // Each array element must be a WriteCellAble, or this cast throws
                // ClassCastException.
                wcs[i] = (WriteCellAble) objArr[i];
            }
            for (int i = 0; i < wcs.length; i++) {

                // Recursion stops at the first modified cell, so an array counts as modified if
                // any element is.
                if (modifyOrNo(wcs[i])) {
                    return true;
                }

            }
            return false;


        } else {
            // A newly inserted cell counts as modified whatever its value.
            if (((WriteCellAble) obj).isNewInsert()) {
                return true;
            }
            Object oriVal = ((WriteCellAble) obj).getOriValue();
            Object currentVal = ((WriteCellAble) obj).getValue();
            // A cell whose original value is the INIT_NULL marker was never loaded from data, so
            // it does not count as modified.
            if (oriVal == Constants.INIT_NULL) {
                return false;
            }




            // A current value that is a formula with XML tag "TFC" always counts as modified
            // without comparing values.
            if (currentVal instanceof FormulaProvider && ComparatorUtils.equals("TFC", ((FormulaProvider) currentVal).getXmlTag())) {
                return true;
            }


            // Otherwise the original and current values are compared; for example original 5 and
            // current 5 give false, while original 5 and current 6 give true.
            return oriVal != Constants.INIT_NULL && !ComparatorUtils.equals(oriVal, currentVal);
        }

    }

    /**
     * 当前column下格子是否已删除
     * @param calculator 计算环境
     * @return boolean 是否删除
     */
    public boolean isDeleted(CalculatorProvider calculator) {
        // Only cell-related values with at least one related cell can report a deletion; every
        // other value gives false.
        if (value instanceof ColumnRowRelated) {
            ColumnRow[] crs = ((ColumnRowRelated) value).getRelatedColumnRows();
            if (!ArrayUtils.isEmpty(crs)) {
                for (int i = 0; i < crs.length; i++) {
                    if (deleteOrNo(calculator.resolveRelateCellElements(crs[i]))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 列是否删除
     * @param calculator 计算环境
     * @return boolean 是否删除
     */
    public boolean isDeletedColumnRow(CalculatorProvider calculator) {
        // Unlike isDeleted, this handles only a ColumnRow value, and a resolved array fails the
        // WriteCellAble test, so only single resolved cells are checked.
        if (value instanceof ColumnRow) {
            ColumnRow[] crsr = ((ColumnRow) value).getRelatedColumnRows();
            if (!ArrayUtils.isEmpty(crsr)) {
                for (int i = 0; i < crsr.length; i++) {
                    if (deleteOrNoWriteCellAble(calculator.resolveRelateCellElements(crsr[i]))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 单元格是否删除
     * @param obj 单元格数据
     * @return 是否删除
     */
    private boolean deleteOrNoWriteCellAble(Object obj) {
        if (obj instanceof WriteCellAble) {
            return ((WriteCellAble) obj).isDel();
        }
        return false;
    }

    /**
     * 是否删除
     * @param obj 单元格
     * @return 是否删除
     */
    private boolean deleteOrNo(Object obj) {
        if (obj == null) {
            return false;
        }

        // Arrays are searched recursively, so nested arrays work and the first deleted cell found
        // makes the result true.
        if (obj.getClass().isArray()) {
            Object[] objArr = (Object[]) obj;
            for (int i = 0; i < objArr.length; i++) {
                if (deleteOrNo(objArr[i])) {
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
        return skipUnmodified;
    }

    public void setSkipUnmodified(boolean skipUnmodified) {
        this.skipUnmodified = skipUnmodified;
    }

    public String toString() {
        return (isKey ? "* " : "") + name + ":" + value;
    }

    @Override
    public void readXML(XMLableReader reader) {
        Object co = null;
        // readXML is called once for the attributes and again for each child node; this branch
        // reads name, isKey and skipUnmodified.
        if (reader.isAttr()) {
            String nam;
            if ((nam = reader.getAttrAsString("name", null)) != null) {
                this.name = nam;
            }
            this.isKey = reader.getAttrAsBoolean("isKey", false);
            // 7.0 到 7.1 之间版本的文件一律跳过未修改的值
            if (reader.getXMLVersion().isAfterREPORT_REFECT_FOR7_0_XML_VERSION() && !reader.getXMLVersion().isAfterREPORT_REFECT_FOR7_1_XML_VERSION()) {
                this.skipUnmodified = true;
            } else {
                this.skipUnmodified = reader.getAttrAsBoolean("skipUnmodified", false);
            }
        }


        // The child element's tag picks how the value is read; an unrecognized tag leaves the
        // value as an empty string.
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            Object value = null;
            if ("ColumnRow".endsWith(tagName)) {
                value = ColumnRow.valueOf(reader.getAttrAsInt("column", 0),
                        reader.getAttrAsInt("row", 0));

            } else if (ColumnRowGroup.XML_TAG.endsWith(tagName)) {
                value = reader.readXMLObject(new ColumnRowGroup());
            } else if ("Parameter".equals(tagName)) {
                value = StableXMLUtils.readParameter(reader);
            } else if ("Object".equals(tagName) || "O".equals(tagName)) {
                value = GeneralXMLTools.readObject(reader);
            } else {
                value = "";
            }
            this.setColumnValue(value);
        }
    }

    /**
     * Writes the same attributes that readXML reads, followed by one child element for the value.
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG)
                .attr("name", name)
                .attr("isKey", isKey)
                .attr("skipUnmodified", skipUnmodified);

        // The instanceof checks run in order, and a value matching none of them is written through
        // the general object writer.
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

    /**
     * 是否相等
     * @param obj 对象
     * @return 是否相等
     */
    public boolean equals(Object obj) {
        // All four fields take part, with name and value compared by ComparatorUtils.equals.
        return obj instanceof ColumnConfig
                && ((ColumnConfig) obj).isKey == this.isKey
                && ((ColumnConfig) obj).skipUnmodified == this.skipUnmodified
                && ComparatorUtils.equals(((ColumnConfig) obj).name, this.name)
                && ComparatorUtils.equals(((ColumnConfig) obj).value, this.value);
    }

    /**
     * 克隆
     * @return 克隆对象
     * @throws CloneNotSupportedException 克隆异常
     */
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies the fields as they are, so the copy shares the same value object.
        return super.clone();
    }


}
