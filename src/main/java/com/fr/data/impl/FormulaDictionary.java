package com.fr.data.impl;

import com.fr.base.BaseFormula;
import com.fr.data.Dictionary;
import com.fr.form.FormUtils;
import com.fr.general.FArray;
import com.fr.general.data.Condition;
import com.fr.script.Calculator;
import com.fr.script.CurrentValueNameSpace;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The choices of two formulas: the produce formula gives the model values (an array gives one
 * choice each), the execute formula gives the view value of each, with "$$$" the model value; with
 * no execute formula a model value is its own view. In XML:
 * {@code <FormulaDictAttr produce="=range(1,3)" execute="=$$$ * 10"/>}.
 */
public class FormulaDictionary implements Dictionary {

    private String produceFormula;
    private String excuteFormula;

    private transient List<MV> entries;

    public String getProduceFormula() {
        return produceFormula;
    }

    public String getExcuteFormula() {
        return excuteFormula;
    }

    /**
     * The first call evaluates both formulas with the given calculator and caches the result;
     * later calls return the cached choices whatever calculator they pass, until reset() or
     * clone(). Synchronized so two threads never build the list at the same time.
     */
    public synchronized Iterator entrys(Calculator calculator) {
        if (entries == null) {
            List<MV> choices = new ArrayList<MV>();
            try {
                Object models = calculator.evalValue(BaseFormula.getPureFormulaContent(produceFormula));
                // A result that is not an array is a single choice, e.g. "=5" gives one entry with
                // model 5.
                Object[] values = models instanceof FArray ? ((FArray) models).asObjects() : new Object[]{models};
                for (Object model : values) {
                    choices.add(new MV(model, view(model, calculator)));
                }
            } catch (UtilEvalError e) {
                // An evaluation error surfaces unchecked. The cache is left null, so the next call
                // evaluates again.
                throw new RuntimeException(e.getMessage(), e);
            }
            // Assigned only once every choice is built, so a failure part way leaves no partial
            // list cached.
            entries = choices;
        }
        return entries.iterator();
    }

    private Object view(Object model, Calculator calculator) throws UtilEvalError {
        if (StringUtils.isEmpty(excuteFormula)) {
            return model;
        }
        // The model is pushed as the current value so "$$$" reads it. It is removed in finally so
        // a failing formula does not leave it on the calculator for later evaluations.
        CurrentValueNameSpace ns = new CurrentValueNameSpace(model);
        calculator.pushNameSpace(ns);
        try {
            return calculator.evalValue(BaseFormula.getPureFormulaContent(excuteFormula));
        } finally {
            calculator.removeNameSpace(ns);
        }
    }

    /**
     * @return null: a formula dictionary offers every choice its formula gives
     */
    public Condition getCondition() {
        return null;
    }

    public synchronized void reset() {
        entries = null;
    }

    /**
     * @return the names the two formulas depend on
     */
    public String[] dependence(CalculatorProvider calculator) {
        Set<String> names = new LinkedHashSet<String>(Arrays.asList(FormUtils.getDependence(new BaseFormula(produceFormula), calculator)));
        if (StringUtils.isNotEmpty(excuteFormula)) {
            names.addAll(Arrays.asList(FormUtils.getDependence(new BaseFormula(excuteFormula), calculator)));
        }
        return names.toArray(new String[names.size()]);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "FormulaDictAttr".equals(reader.getTagName())) {
            produceFormula = reader.getAttrAsString("produce", null);
            excuteFormula = reader.getAttrAsString("execute", null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("FormulaDictAttr").attr("produce", produceFormula).attr("execute", excuteFormula).end();
    }

    public Object clone() throws CloneNotSupportedException {
        FormulaDictionary cloned = (FormulaDictionary) super.clone();
        // Without this the copy would share the cached list; cleared, the copy evaluates its own
        // choices.
        cloned.entries = null;
        return cloned;
    }
}
