package com.fr.base;

import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLable;

/**
 * A data set: a definition of rows kept in a template or the server's settings, from which a
 * {@link DataModel} of the rows is made.
 */
public interface TableData extends XMLable {

    /**
     * @param calculator the calculator of the report or formula that asks, null where there is none
     * @return a new model of the rows; the caller releases it
     */
    DataModel createDataModel(Calculator calculator);

    /**
     * @return the parameters the data set asks for, none by default
     */
    default Parameter[] getParameters() {
        // Each call returns a new empty array, so no caller shares it with another.
        return new Parameter[0];
    }

    /**
     * Drops the values of that class, for a data set that holds its values; one that holds none has
     * none to drop.
     */
    default void filterDataType(Class type) {
    }
}
