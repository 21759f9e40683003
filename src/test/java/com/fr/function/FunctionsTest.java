package com.fr.function;

import com.fr.general.FArray;
import com.fr.script.Calculator;
import com.fr.stable.Primitive;
import com.fr.utils.FunctionStrTransferRegistry;
import org.junit.Test;

import java.math.BigInteger;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FunctionsTest {

    private final Calculator calculator = Calculator.createCalculator();

    private Object eval(String formula) throws Exception {
        return calculator.eval(formula);
    }

    private static FArray array(Object... elements) {
        return new FArray(elements);
    }

    @Test
    public void replaceByTextAndByPosition() throws Exception {
        // A leading "=" is allowed, and the first match of the old text is replaced.
        assertEquals("arose", eval("=REPLACE(\"a**d\", \"**d\", \"rose\")"));
        // From position 5, counted from 1, four characters (4567) are replaced by "*".
        assertEquals("0123*89", eval("REPLACE(\"0123456789\", 5, 4, \"*\")"));
    }

    @Test
    public void add2ArrayWithAndWithoutStart() throws Exception {
        // With start 3, the added array begins at the third place, after 3 and 4.
        assertEquals(array(3, 4, 23, 43, 22, 1, 5, 7), eval("ADD2ARRAY([3, 4, 1, 5, 7], [23, 43, 22], 3)"));
        // Without a start, the addition goes in front, and a single value is added as one element.
        assertEquals(array("x", 1, 2), eval("ADD2ARRAY([1, 2], \"x\")"));
    }

    @Test
    public void randBetweenOrdinaryAndLargeBounds() throws Exception {
        // The bounds are rounded inward, 11.2 up to 12 and 13.3 down to 13, and the answer is a
        // BigInteger.
        assertTrue(Arrays.asList(new BigInteger("12"), new BigInteger("13")).contains(eval("RANDBETWEEN(11.2, 13.3)")));
        // Bounds past the int range still give a BigInteger.
        BigInteger large = (BigInteger) eval("RANDBETWEEN(90000000000, 90000000003)");
        assertTrue(large.longValue() > 90000000000L && large.longValue() <= 90000000003L);
    }

    @Test
    public void sortAndCircularWriteTheFormulaTheyBuild() throws Exception {
        // SORT and CIRCULAR must be registered before exString can write the formula they build.
        // register returns the registry, so the calls chain.
        FunctionStrTransferRegistry.getInstance().register(SORT.class).register(CIRCULAR.class);
        assertEquals("count(A1[!0]{A1 < $A1}) + 1", calculator.parse("SORT(A1, false)").exString(calculator));
        assertEquals("if(&C2 = 1, 0, G2[;C2:-1] + H2[;C2:-1] - F2[;C2:-1])",
                calculator.parse("CIRCULAR(C2, G2, H2, F2, false)").exString(calculator));
    }

    @Test
    public void wrongArgumentsGiveTheFunctionsErrorAnswer() throws Exception {
        assertEquals(Primitive.ERROR_NAME, eval("REPLACE(\"a\", \"b\")"));
        // Position 0 lies before the first character.
        assertEquals(Primitive.ERROR_VALUE, eval("REPLACE(\"abc\", 0, 1, \"x\")"));
        assertEquals(Primitive.ERROR_VALUE, eval("ADD2ARRAY(1, 2)"));
        assertEquals(Primitive.ERROR_NAME, eval("RANDBETWEEN(\"a\", 2)"));
        // CIRCULAR with too few arguments answers ERROR_VALUE, unlike the ERROR_NAME of the
        // others.
        assertEquals(Primitive.ERROR_VALUE, eval("CIRCULAR(A1, B1)"));
    }
}
