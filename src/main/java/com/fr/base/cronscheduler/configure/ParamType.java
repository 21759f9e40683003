package com.fr.base.cronscheduler.configure;

/**
 * The parameter types a scheduled method may take, found by the lowercased simple name of the
 * primitive or boxed type, and the conversion of an annotation value to that type.
 */
public enum ParamType {

    BYTE(Byte.class, "byte") {
        @Override
        public Object convert(String value) {
            return Byte.valueOf(value);
        }
    },
    BOOLEAN(Boolean.class, "boolean") {
        @Override
        public Object convert(String value) {
            return Boolean.valueOf(value);
        }
    },
    CHAR(Character.class, "char", "character") {
        @Override
        public Object convert(String value) {
            return Character.valueOf(value.charAt(0));
        }
    },
    SHORT(Short.class, "short") {
        @Override
        public Object convert(String value) {
            return Short.valueOf(value);
        }
    },
    INT(Integer.class, "int", "integer") {
        @Override
        public Object convert(String value) {
            return Integer.valueOf(value);
        }
    },
    LONG(Long.class, "long") {
        @Override
        public Object convert(String value) {
            return Long.valueOf(value);
        }
    },
    FLOAT(Float.class, "float") {
        @Override
        public Object convert(String value) {
            return Float.valueOf(value);
        }
    },
    DOUBLE(Double.class, "double") {
        @Override
        public Object convert(String value) {
            return Double.valueOf(value);
        }
    },
    STRING(String.class, "string") {
        @Override
        public Object convert(String value) {
            return value;
        }
    };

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
                if (typeName.equals(name)) {
                    return paramType;
                }
            }
        }
        return null;
    }

    /**
     * The value of the given text in this type.
     */
    public abstract Object convert(String value);

    /**
     * The boxed or reference class of this type.
     */
    public Class<?> getType() {
        return type;
    }
}
