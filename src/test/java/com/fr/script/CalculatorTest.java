package com.fr.script;

import antlr.ANTLRException;
import com.fr.base.ParameterMapNameSpace;
import com.fr.general.FArray;
import com.fr.stable.Primitive;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowLiteral;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.script.NameSpace;
import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

public class CalculatorTest {

    /**
     * JUnit makes a new test instance for each test method, so name spaces pushed in one test
     * never reach another.
     */
    private final Calculator calculator = Calculator.createCalculator();

    private Object eval(String formula) throws Exception {
        return calculator.eval(formula);
    }

    @Test
    public void operatorsBindByPrecedence() throws Exception {
        // 1 + 6 - 2 = 5, since * and / bind before + and -. A whole result compares equal to
        // Integer 5.
        assertEquals(5, eval("1 + 2 * 3 - 4 / 2"));
        assertEquals(9, eval("(1 + 2) * 3"));
        // A division that is not whole gives a double, 0.25.
        assertEquals(0.25, eval("1 / 4"));
        // The sum must equal 0.3 exactly, not the binary double 0.30000000000000004.
        assertEquals(0.3, eval("0.1 + 0.2"));
        assertEquals(3, eval("2 - -1"));
        assertEquals(true, eval("1 < 2 && 2 >= 3 || !false"));
        assertEquals(false, eval("\"a\" <> \"a\" || 2 = 3"));
        // + with a string operand joins the two as text.
        assertEquals("a1", eval("\"a\" + 1"));
        // Division by zero yields the error value instead of throwing.
        assertEquals(Primitive.ERROR_VALUE, eval("1 / 0"));
    }

    @Test
    public void arraysAreBuiltAndTakeOperatorsElementByElement() throws Exception {
        assertEquals(new FArray(new Object[]{1, new FArray(new Object[]{"b"})}), eval("[1, [\"b\"]]"));
        assertEquals(new FArray(new Object[]{2, 4, 6}), eval("[1, 2, 3] * 2"));
        // COUNT counts the array's two elements and the third argument: 2 + 1 = 3.
        assertEquals(3, eval("COUNT([1, 2], 3)"));
    }

    @Test
    public void parametersComeFromTheNameSpacesPushed() throws Exception {
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("name", "x");
        parameters.put("n", 2);
        NameSpace nameSpace = ParameterMapNameSpace.create(parameters);
        calculator.pushNameSpace(nameSpace);
        calculator.set("k", 10);
        // The parameter is found whatever the case of its name, so $NAME reads "name". The result
        // is "x" joined with 2.
        assertEquals("x2", eval("$NAME + $n"));
        // n without $ still finds the parameter: 2 + 10 = 12, with k coming from calculator.set.
        assertEquals(12, eval("n + $k"));
        calculator.removeNameSpace(nameSpace);
        // Once its name space is removed, the parameter resolves to null.
        assertNull(eval("$name"));
    }

    @Test
    public void cellReferencesAskTheNameSpaces() throws Exception {
        calculator.pushNameSpace(new NameSpace() {
            public Object getVariable(Object var, CalculatorProvider c) {
                // Only ranges get an answer, and the answer is the range's own text, so the result
                // shows how each reference was parsed.
                return var instanceof ColumnRowRange ? var.toString() : null;
            }
        });
        assertEquals("A1:B3|G2[;C2:-1]", eval("A1:B3 + \"|\" + G2[;C2:-1]"));
        String layered = "A1[B1:2,C1:+1;D1:-1]{A1 > $A1}[1:3]";
        List nodes = new ArrayList();
        calculator.parse(layered).traversal(nodes);
        ColumnRowLiteral from = ((ColumnRowRange) nodes.get(0)).getFrom();
        // toString gives back the whole layered text, so the parse keeps every layer.
        assertEquals(layered, from.toString());
        assertEquals(2, from.getUpLocation().getDims()[0].getOp());
    }

    @Test
    public void unknownFunctionGivesTheNameError() throws Exception {
        assertEquals(Primitive.ERROR_NAME, eval("NOSUCHFUNCTION(1)"));
    }

    @Test
    public void syntaxErrorsAreRefused() throws Exception {
        try {
            eval("1 + * 2");
            fail();
        } catch (UtilEvalError expected) {
            // The cause must be a direct subclass of ANTLRException, not a class further down.
            assertEquals(ANTLRException.class, expected.getCause().getClass().getSuperclass());
        }
    }
}
