/*
 * Builds and evaluates a recurring-reference formula from cell arguments. The first argument is
 * the position cell. The next three are added, added and subtracted, each read from the previous
 * step of that position. The formula is cached by the base class after the first successful build.
 */
package com.fr.function;

import com.fr.log.FRLoggerFactory;
import com.fr.stable.Primitive;
import com.fr.stable.UtilEvalError;

/**
 * 通过参数生成循环引用公式并计算
 *=CIRCULAR(C2, G2, H2, F2)  则生成
 *=if(&C2 = 1, 0, G2[C2:-1] + H2[C2:-1] - F2[C2:-1])
 */
public class CIRCULAR extends AbstractHAFunction {


	@Override
	public Object run(Object[] vals) {
		// Fewer than four arguments yield the error value before any formula is built, so
		// initFormula's null case is not reached from here.
		if(vals.length < 4){
        	return Primitive.ERROR_VALUE;
        }
    	
    	Object res = null;
    	try{
    		String formula = getFormula(vals);
    		res = getCalculator().eval(formula);
    	}catch(UtilEvalError e){
    		// Evaluation errors are logged and res stays null.
    		FRLoggerFactory.getLogger().error(e.getMessage());
    	}
    	
    	return res;
	}

    @Override
    protected String initFormula(Object[] vals) {
        if(vals.length < 4){
        	return null;
        }

		String col = vals[0].toString();
		String bCol = vals[1].toString();
		String cCol = vals[2].toString();
		String dCol = vals[3].toString();
		String startCell = "";
		if(vals.length > 4){
			// Only the text "true" in any letter case counts as true. Any other fifth argument
			// puts ';' before the position, so CIRCULAR(C2, G2, H2, F2, false) gives brackets such
			// as G2[;C2:-1].
			boolean isVertical = Boolean.valueOf(vals[4].toString());
			if(!isVertical){
				startCell = ";";
			}
		}
		return "if(&" + col + " = 1, 0, " + bCol + "[" + startCell + col + ":-1] + " + cCol + "[" + startCell + col + ":-1] - " + dCol + "[" + startCell + col + ":-1])";
    }

	@Override
	public String getCN() {
		return "循环引用, =CIRCULAR(A1, B1, C1, D1)等同于=IF(&A1 = 1, 0, B1[A1:-1] + C1[A1:-1] – D1[A1:-1]),如需横向, 则传递第五个参数false";
	}

	@Override
	public String getEN() {
		return "circular reference, =CIRCULAR(A1, B1, C1, D1) same as =IF(&A1 = 1, 0, B1[A1:-1] + C1[A1:-1] – D1[A1:-1]),if need cross, pass the fifth parameter false";
	}

}
