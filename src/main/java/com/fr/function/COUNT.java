package com.fr.function;

import com.fr.general.FArray;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

/**
 * COUNT(value1, value2, ...): the number of values, the elements of arrays counted one by one;
 * empty values count for nothing.
 */
public class COUNT extends AbstractFunction {

    public Object run(Object[] args) {
        int count = 0;
        for (Object arg : args) {
            if (arg instanceof FArray) {
                // An array counts through a recursive call on its elements, so nested arrays count
                // their innermost values and an empty array adds 0.
                count += ((Integer) run(((FArray) arg).asObjects())).intValue();
            } else if (arg != null && arg != Primitive.NULL) {
                // Zero, false and "" still count; only Java null and Primitive.NULL are taken as
                // empty.
                count++;
            }
        }
        return count;
    }

    public Function.Type getType() {
        return Function.MATH;
    }

    public String getCN() {
        return "COUNT(value1,value2,…):计算数组或数据区域中所含项的个数。\n示例：\nCOUNT([1, 2, 3])等于3。";
    }

    public String getEN() {
        return "COUNT(value1,value2,…): counts the elements of arrays and the values given.\nExample:\nCOUNT([1, 2, 3]) = 3.";
    }
}
