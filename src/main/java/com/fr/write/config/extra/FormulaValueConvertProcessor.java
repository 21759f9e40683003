/*
 * Contract that returns a value from a FormulaProvider, Calculator and row index, may throw
 * UtilEvalError, and declares an XML tag and API level 1.
 */
package com.fr.write.config.extra;

import com.fr.script.Calculator;
import com.fr.stable.FormulaProvider;
import com.fr.stable.UtilEvalError;
import com.fr.stable.fun.mark.Immutable;

/**
 * Formula值处理器
 */
public interface FormulaValueConvertProcessor extends Immutable {

    String XML_TAG = "FormulaValueConvertProcessor";

    int CURRENT_LEVEL = 1;

    Object handleValue(FormulaProvider cell, Calculator calculator, int row) throws UtilEvalError;
}
