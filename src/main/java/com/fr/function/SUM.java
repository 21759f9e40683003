package com.fr.function;

import com.fr.general.FArray;
import com.fr.script.AbstractFunction;
import com.fr.stable.script.Function;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * SUM(number1, number2, ...): the sum of the numbers, the elements of arrays summed one by one;
 * values that are no numbers count for nothing.
 */
public class SUM extends AbstractFunction {

    /**
     * @return an Integer, a Long or a BigInteger where every number is whole, else a Double
     */
    public Object run(Object[] args) {
        BigDecimal sum = BigDecimal.ZERO;
        boolean whole = true;
        for (Object arg : args) {
            // An array is summed by recursion first; its result joins the sum like any other
            // number, and a Double result makes the whole sum a Double.
            Object value = arg instanceof FArray ? run(((FArray) arg).asObjects()) : arg;
            if (value instanceof Number) {
                // Going through the text keeps Long and BigInteger exact. A NaN or infinite Double
                // makes the BigDecimal constructor throw.
                sum = sum.add(new BigDecimal(value.toString()));
                // Any other Number class, even a Double of 2.0 or a Short, makes the result a
                // Double.
                whole &= value instanceof Integer || value instanceof Long || value instanceof BigInteger;
            }
        }
        if (!whole) {
            return sum.doubleValue();
        }
        BigInteger n = sum.toBigInteger();
        // 2147483647 (bitLength 31) stays an Integer, while 2147483648 (bitLength 32) becomes a
        // Long. No arguments give Integer 0.
        return n.bitLength() < 32 ? (Object) n.intValue() : n.bitLength() < 64 ? (Object) n.longValue() : n;
    }

    public Function.Type getType() {
        return Function.MATH;
    }

    public String getCN() {
        return "SUM(number1,number2,…):求一个指定单元格区域中所有数字之和。\n示例：\nSUM(70,80)等于150。";
    }

    public String getEN() {
        return "SUM(number1,number2,…): the sum of the numbers given and of the elements of arrays.\nExample:\nSUM(70,80) = 150.";
    }
}
