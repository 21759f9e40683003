package com.fr.form.data;

import com.fr.general.ComparatorUtils;
import com.fr.stable.AssistUtils;

import java.io.Serializable;

/**
 * A widget value bound to a column of a data set, as older files keep it: the text
 * "dataSourceName,column".
 */
public class DataBinding implements Serializable, Cloneable {

    private final String dataSourceName;
    private final String dataBindingKey;

    public DataBinding(String dataSourceName, String dataBindingKey) {
        this.dataSourceName = dataSourceName;
        this.dataBindingKey = dataBindingKey;
    }

    /**
     * @return the binding the text writes, e.g. "ds1,name"; a text without a comma names the data
     * set and no column; null for null
     */
    public static DataBinding String2DataBinding(String text) {
        if (text == null) {
            return null;
        }
        // Splits at the first comma only, so "ds1,a,b" gives ds1 and the column "a,b". Both parts
        // are trimmed: " ds1 , name " gives ds1 and name.
        int comma = text.indexOf(',');
        return comma < 0 ? new DataBinding(text.trim(), null)
                : new DataBinding(text.substring(0, comma).trim(), text.substring(comma + 1).trim());
    }

    public String getDataSourceName() {
        return dataSourceName;
    }

    /**
     * @return the name of the bound column, null for none
     */
    public String getDataBindingKey() {
        return dataBindingKey;
    }

    public boolean equals(Object obj) {
        return obj instanceof DataBinding && ComparatorUtils.equals(dataSourceName, ((DataBinding) obj).dataSourceName)
                && ComparatorUtils.equals(dataBindingKey, ((DataBinding) obj).dataBindingKey);
    }

    public int hashCode() {
        // Hashed from the same two fields that equals compares.
        return AssistUtils.hashCode(dataSourceName, dataBindingKey);
    }

    /**
     * @return the text form, as {@link #String2DataBinding} reads it
     */
    public String toString() {
        // String2DataBinding of this text gives an equal binding, provided the data set name holds
        // no comma.
        return dataBindingKey == null ? dataSourceName : dataSourceName + "," + dataBindingKey;
    }
}
