package com.fr.data.dao;

/**
 * Says which database table keeps the objects of a class.
 */
public class ObjectTableMapper {

    private final Class classType;
    private final String tableName;

    /**
     * The operator finds a mapper by this exact class.
     */
    public ObjectTableMapper(Class classType, String tableName) {
        this.classType = classType;
        this.tableName = tableName;
    }

    public Class getClassType() {
        return classType;
    }

    public String getTableName() {
        return tableName;
    }
}
