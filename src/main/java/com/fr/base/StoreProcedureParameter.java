package com.fr.base;

/**
 * A parameter a stored procedure declares, with its SQL type.
 */
public class StoreProcedureParameter extends Parameter {

    private int type;

    /**
     * @param type the SQL type, one of {@link java.sql.Types}
     */
    public StoreProcedureParameter(String name, int type, Object value) {
        super(name, value);
        // The type is fixed once the parameter is made. equals and hashCode come from Parameter
        // and ignore it.
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
