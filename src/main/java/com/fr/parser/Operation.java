package com.fr.parser;

import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.general.GeneralUtils;
import com.fr.stable.Primitive;
import com.fr.stable.StableUtils;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;

/**
 * The rules of the formula operators on values.
 */
public final class Operation {

    private Operation() {
    }

    /**
     * Applies an arithmetic or comparison operator. An array takes the operator element by element
     * (with a single value, or with the element at the same place of another array); an error value
     * passes through. "+" joins the text of the two where either is not a number. Whole numbers stay
     * whole where the result is whole; division by 0 gives {@link Primitive#ERROR_VALUE}.
     */
    public static Object binary(String op, Object a, Object b) {
        if (a instanceof FArray || b instanceof FArray) {
            // The result is as long as the longer array, and the missing elements count as null,
            // that is 0. For example, [1,2,3] + [10] gives [11, 2, 3], and [1,2] * 3 gives [3, 6].
            int length = Math.max(a instanceof FArray ? ((FArray) a).length() : 0, b instanceof FArray ? ((FArray) b).length() : 0);
            FArray result = new FArray();
            for (int i = 0; i < length; i++) {
                result.add(binary(op, element(a, i), element(b, i)));
            }
            return result;
        }
        if (isError(a) || isError(b)) {
            // When both sides are errors, the left one is kept. Primitive.NULL is the empty value,
            // not an error.
            return isError(a) ? a : b;
        }
        if ("+-*/%".indexOf(op) < 0) {
            int c = compare(a, b);
            // "=" and "==" mean the same, as do "!=" and "<>".
            return op.equals("=") || op.equals("==") ? c == 0 : op.equals("!=") || op.equals("<>") ? c != 0
                    : op.equals("<") ? c < 0 : op.equals("<=") ? c <= 0 : op.equals(">") ? c > 0 : c >= 0;
        }
        Number x = toNumber(a);
        Number y = toNumber(b);
        if (x == null || y == null) {
            // Only "+" falls back to joining text: "a" + 1 gives "a1". Other operators give
            // ERROR_VALUE.
            return op.equals("+") ? GeneralUtils.objectToString(a) + GeneralUtils.objectToString(b) : Primitive.ERROR_VALUE;
        }
        return arithmetic(op.charAt(0), x, y);
    }

    private static Object element(Object value, int i) {
        if (value instanceof FArray) {
            return i < ((FArray) value).length() ? ((FArray) value).elementAt(i) : null;
        }
        return value;
    }

    private static boolean isError(Object value) {
        return value instanceof Primitive && value != Primitive.NULL;
    }

    private static Object arithmetic(char op, Number x, Number y) {
        // BigInteger arithmetic cannot overflow: 2147483647 + 1 gives the Long 2147483648.
        if (isWhole(x) && isWhole(y)) {
            BigInteger p = new BigInteger(x.toString());
            BigInteger q = new BigInteger(y.toString());
            switch (op) {
                case '+':
                    return narrow(p.add(q));
                case '-':
                    return narrow(p.subtract(q));
                case '*':
                    return narrow(p.multiply(q));
                default:
                    if (q.signum() == 0) {
                        return Primitive.ERROR_VALUE;
                    }
                    if (op == '%') {
                        // remainder keeps the sign of the dividend: -7 % 2 gives -1.
                        return narrow(p.remainder(q));
                    }
                    // An exact division stays whole (6 / 3 gives the Integer 2). 7 / 2 falls
                    // through to give 3.5.
                    if (p.remainder(q).signum() == 0) {
                        return narrow(p.divide(q));
                    }
            }
        }
        // Going through the decimal text keeps the sum exact before the last conversion: 0.1 + 0.2
        // gives 0.3.
        BigDecimal p = new BigDecimal(x.toString());
        BigDecimal q = new BigDecimal(y.toString());
        if ((op == '/' || op == '%') && q.signum() == 0) {
            return Primitive.ERROR_VALUE;
        }
        BigDecimal r = op == '+' ? p.add(q) : op == '-' ? p.subtract(q) : op == '*' ? p.multiply(q)
                : op == '/' ? p.divide(q, MathContext.DECIMAL64) : p.remainder(q);
        // This path always gives a Double, even when the result is whole: 1.5 * 2 gives 3.0.
        return r.doubleValue();
    }

    private static boolean isWhole(Number n) {
        // Double, Float and BigDecimal are not whole and always take the decimal path.
        return n instanceof Integer || n instanceof Long || n instanceof Short || n instanceof Byte || n instanceof BigInteger;
    }

    /**
     * @return the number as an Integer, a Long or (past a long) the BigInteger itself
     */
    static Number narrow(BigInteger n) {
        // bitLength excludes the sign bit, so -2147483648 (bitLength 31) stays an Integer, while
        // 2147483648 (bitLength 32) becomes a Long.
        return n.bitLength() < 32 ? (Number) n.intValue() : n.bitLength() < 64 ? (Number) n.longValue() : n;
    }

    /**
     * Numbers compare by value, also with text that is a number; other values by
     * {@link ComparatorUtils#compare}, the empty value as "".
     */
    private static int compare(Object a, Object b) {
        // Text compares as a number only against a number: "10" > 9 holds, but "10" > "9" compares
        // as text.
        if (a instanceof Number || b instanceof Number) {
            Number x = toNumber(a);
            Number y = toNumber(b);
            if (x != null && y != null) {
                // BigDecimal compareTo ignores scale, so 2 equals 2.0.
                return new BigDecimal(x.toString()).compareTo(new BigDecimal(y.toString()));
            }
        }
        return ComparatorUtils.compare(a == null || a == Primitive.NULL ? "" : a, b == null || b == Primitive.NULL ? "" : b);
    }

    /**
     * @return the number the value stands for (the empty value and "" as 0, a boolean as 1 or 0),
     * null for a value that is no number
     */
    private static Number toNumber(Object value) {
        if (value instanceof Number) {
            return (Number) value;
        }
        // The empty value counts as 0 in arithmetic: "" + 1 gives 1, not "1".
        if (value == null || value == Primitive.NULL || "".equals(value)) {
            return 0;
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1 : 0;
        }
        return value instanceof String ? StableUtils.string2Number((String) value) : null;
    }

    /**
     * @return the truth of a value: a boolean itself, a number not 0, the text "true"
     */
    public static boolean toBoolean(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            // Any nonzero number is true, NaN included.
            return ((Number) value).doubleValue() != 0;
        }
        // Every other value, null included, is false.
        return value instanceof String && "true".equalsIgnoreCase((String) value);
    }
}
