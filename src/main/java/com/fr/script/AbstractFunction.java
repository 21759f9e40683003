package com.fr.script;

import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.Function;
import com.fr.stable.script.Node;

/**
 * The base of the functions: the arguments are evaluated and handed to {@link #run}; an
 * {@link Function#HA} function gets the argument nodes themselves (their text is the formula text
 * of each argument).
 */
public abstract class AbstractFunction implements Function {

    private Calculator calculator;

    /**
     * @return the calculator of the call being run
     */
    public Calculator getCalculator() {
        return calculator;
    }

    public Object evaluate(Node[] args, CalculatorProvider calculator) throws UtilEvalError {
        // run reads the calculator from this field, so the field holds the one passed by the
        // latest evaluate call.
        this.calculator = (Calculator) calculator;
        Object[] values = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            // HA functions take the nodes unevaluated. All others take each argument's value, in
            // order.
            values[i] = getType() == HA ? args[i] : evalArgument(args[i]);
        }
        return run(values);
    }

    protected Object evalArgument(Node arg) throws UtilEvalError {
        return calculator.evalValue(arg);
    }

    /**
     * @return the value of the call; arguments it cannot take give its error value
     */
    public abstract Object run(Object[] args);
}
