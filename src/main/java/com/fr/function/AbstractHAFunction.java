/*
 * Base class for functions that build a formula string from their arguments and evaluate it with
 * the current calculator. The subclass's initFormula builds the formula, and the formula field
 * caches it, so later calls reuse it whatever arguments they get. A null or empty result is not
 * kept and is rebuilt on the next call. exString renders the function as the parsed formula's own
 * text, and uses the raw formula when parsing fails.
 */
package com.fr.function;

import com.fr.general.FRLogger;
import com.fr.log.FRLoggerFactory;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.Expression;
import com.fr.stable.script.Function;
import com.fr.stable.script.Node;
import com.fr.stable.script.NodeStrTransfer;

public abstract class AbstractHAFunction extends AbstractFunction implements NodeStrTransfer{

    protected String formula;

	@Override
	public String exString(String ex, Node[] nodes, CalculatorProvider cal) {
		String formula = getFormula(nodes);
		Expression exp = null;
		try {
			exp = cal.parse(formula);
		} catch (Exception e) {
			FRLogger.getLogger().error(e.getMessage(), e);
		}
		
		return exp == null ? formula : exp.exString(cal);
	}

    protected String getFormula(Object[] vals){
        // The cache check treats both null and the empty string as not built.
        if (StringUtils.isEmpty(formula)) {
            formula = initFormula(vals);
        }

        return formula;
    }

    protected abstract String initFormula(Object[] vals);

    /**
     * @return the value of the formula the arguments make, an error value where they make none
     */
    public Object run(Object[] vals) {
        String formula = getFormula(vals);
        if (formula == null) {
            return Primitive.ERROR_VALUE;
        }
        try {
            // An evaluation error is logged and returns null rather than the error value.
            return getCalculator().eval(formula);
        } catch (UtilEvalError e) {
            FRLoggerFactory.getLogger().error(e.getMessage());
            return null;
        }
    }

    public Function.Type getType() {
        return Function.HA;
    }
}
