/*
 * Returns a random whole number between two numeric arguments given in either order. Both
 * arguments are first truncated toward zero with longValue. Fewer than two arguments, or a
 * non-numeric one, gives Primitive.ERROR_NAME.
 */
package com.fr.function;

import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

import java.math.BigInteger;
import java.util.Random;

public class RANDBETWEEN
extends AbstractFunction {
    private static final Random RANDOM = new Random();

    @Override
    public Object run(Object[] args) {
        if (args.length < 2) {
            return Primitive.ERROR_NAME;
        }
        Object start = args[0];
        Object end = args[1];
        if (!(start instanceof Number) || !(end instanceof Number)) {
            return Primitive.ERROR_NAME;
        }
        long lend = ((Number)end).longValue();
        long lstart = ((Number)start).longValue();
        // Taking the larger value as main means argument order does not matter: (13.3, 11.2) and
        // (11.2, 13.3) both give main 13 and submit 11.
        long main = Math.max(lend, lstart);
        long submit = main == lend ? lstart : lend;
        // Equal truncated bounds return that value as a boxed long, not a BigInteger; for example,
        // (12.2, 12.9) gives 12.
        if (main == submit) {
            return submit;
        }
        // picks a value above the truncated lower bound, up to and including the upper bound
        long ran = main - submit == 1L ? main : submit + 1 + (long)(RANDOM.nextDouble() * (main - submit));
        return new BigInteger(String.valueOf(ran));
    }

    @Override
    public Function.Type getType() {
        return Function.MATH;
    }

    @Override
    public String getCN() {
        return "RANDBETWEEN(value1,value2):\u8fd4\u56devalue1\u548cvalue2\u4e4b\u95f4\u7684\u4e00\u4e2a\u968f\u673a\u6574\u6570\u3002\n\u793a\u4f8b\uff1a\nRANDBETWEEN(12.333, 13.233)\u53ea\u4f1a\u8fd4\u56de13\u3002\nRANDBETWEEN(11.2, 13.3)\u6709\u53ef\u80fd\u8fd4\u56de12\u6216\u800513\u3002";
    }

    @Override
    public String getEN() {
        return "RANDBETWEEN(value1,value2):Returns a random integer between value1 and value2.\nExample:\nRANDBETWEEN(12.333, 13.233) only return 13\u3002\nRANDBETWEEN(11.2, 13.3) return 12 or 13\u3002";
    }
}
