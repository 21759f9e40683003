package com.fr.function;

import com.fr.parser.Operation;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.Function;
import com.fr.stable.script.Node;

/**
 * IF(condition, then, else): only the branch the condition picks is evaluated.
 */
public class IF extends AbstractFunction {

    /**
     * Only the node of the chosen branch is evaluated, so an error or a heavy calculation in the
     * other branch never runs.
     */
    public Object evaluate(Node[] args, CalculatorProvider calculator) throws UtilEvalError {
        // A wrong count of arguments gives ERROR_NAME as a value, not an exception.
        if (args.length < 2 || args.length > 3) {
            return Primitive.ERROR_NAME;
        }
        if (Operation.toBoolean(calculator.evalValue(args[0]))) {
            return calculator.evalValue(args[1]);
        }
        // Without a third argument, a false condition gives Boolean.FALSE.
        return args.length == 3 ? calculator.evalValue(args[2]) : Boolean.FALSE;
    }

    public Object run(Object[] args) {
        if (args.length < 2 || args.length > 3) {
            return Primitive.ERROR_NAME;
        }
        // Here the arguments arrive already evaluated, so both branches have been computed before
        // the choice.
        return Operation.toBoolean(args[0]) ? args[1] : args.length == 3 ? args[2] : Boolean.FALSE;
    }

    public Function.Type getType() {
        return Function.LOGIC;
    }

    public String getCN() {
        return "IF(boolean,number1/string1,number2/string2):判断函数，boolean为true时返回第二个参数，为false时返回第三个参数。\n示例：\nIF(true,2,8)等于2。\nIF(false,\"first\",\"second\")等于second。";
    }

    public String getEN() {
        return "IF(boolean,number1/string1,number2/string2): returns the second argument where boolean is true, the third where it is false.\nExample:\nIF(true,2,8) = 2.\nIF(false,\"first\",\"second\") = second.";
    }
}
