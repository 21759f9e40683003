package com.fr.base.cronscheduler.configure;

/**
 * The parameter types a scheduled method may take, found by the lowercased simple name of the
 * primitive or boxed type, and the conversion of an annotation value to that type.
 */
public enum ParamType {

    BYTE(Byte.class, "byte"),
    BOOLEAN(Boolean.class, "boolean"),
    CHAR(Character.class, "char", "character"),
    SHORT(Short.class, "short"),
    INT(Integer.class, "int", "integer"),
    LONG(Long.class, "long"),
    FLOAT(Float.class, "float"),
    DOUBLE(Double.class, "double"),
    STRING(String.class, "string");

    /**
     * Always the boxed class, on which valueOf(String) is looked up.
     */
    private Class<?> type;
    private String[] names;

    ParamType(Class<?> type, String... names) {
        this.type = type;
        this.names = names;
    }

    /**
     * The type of the given lowercased simple name, for example "int" or "integer", or null if
     * the type is not supported.
     */
    public static ParamType lookup(String name) {
        for (ParamType paramType : values()) {
            for (String typeName : paramType.names) {
                // Matches whole names only; a null name matches nothing and gives null.
                if (typeName.equals(name)) {
                    return paramType;
                }
            }
        }
        return null;
    }

    /**
     * The value of the given text in this type: the first character for a char, the text for a
     * string, else what the boxed type's valueOf gives.
     */
    public Object convert(String value) {
        if (this == CHAR) {
            // Takes only the first character, so "ab" gives 'a'; empty text throws
            // StringIndexOutOfBoundsException.
            return Character.valueOf(value.charAt(0));
        }
        if (this == STRING) {
            return value;
        }
        try {
            // For example, Integer.valueOf("42") gives 42. Boolean.valueOf gives false for any
            // text but "true" in any case, so BOOLEAN never fails.
            return type.getMethod("valueOf", String.class).invoke(null, value);
        } catch (Exception e) {
            // A NumberFormatException arrives wrapped in an InvocationTargetException; either way
            // the caller gets an IllegalArgumentException naming the text.
            throw new IllegalArgumentException(value + " is no " + name().toLowerCase(), e);
        }
    }

    /**
     * The boxed or reference class of this type.
     */
    public Class<?> getType() {
        return type;
    }
}
