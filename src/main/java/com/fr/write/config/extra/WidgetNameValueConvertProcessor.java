/*
 * Contract that returns a value from a WidgetName, Calculator and row index, may throw
 * UtilEvalError, and declares an XML tag and API level 1.
 */
package com.fr.write.config.extra;

import com.fr.script.Calculator;
import com.fr.stable.UtilEvalError;
import com.fr.stable.fun.mark.Immutable;
import com.fr.stable.js.WidgetName;

/**
 * 控件名值处理器
 */
public interface WidgetNameValueConvertProcessor extends Immutable {

    String XML_TAG = "WidgetNameValueConvertProcessor";

    int CURRENT_LEVEL = 1;

    Object handleValue(WidgetName widgetName, Calculator calculator, int row) throws UtilEvalError;
}
