package com.fr.base.present;

import com.fr.data.Dictionary;
import com.fr.general.ComparatorUtils;
import com.fr.script.Calculator;
import com.fr.stable.AssistUtils;
import com.fr.stable.StableUtils;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Shows, for a value, the view its dictionary gives for it as a model; a value the dictionary does
 * not hold is shown as it is. In XML the dictionary is a "Dictionary" element with its class.
 */
public class DictPresent extends AbstractPresent {

    private Dictionary dictionary;
    // the choices of the execution whose calculator is calculatedBy, computed once for it
    private transient List<Dictionary.MV> choices;
    /**
     * The cache is matched by calculator identity, not equality, so a new calculator rebuilds the
     * list.
     */
    private transient Calculator calculatedBy;

    public Dictionary getDictionary() {
        return dictionary;
    }

    public void valuePretreatment(Object value, Calculator calculator) {
        // Builds the list before any cell is presented, so present only reads the cache.
        choices(calculator);
    }

    public Object present(Object value, Calculator calculator) {
        // The first model equal to the value wins; the search is linear over every choice.
        for (Dictionary.MV mv : choices(calculator)) {
            if (ComparatorUtils.equals(mv.getModel(), value)) {
                return mv.getView();
            }
        }
        // A value with no matching model is shown unchanged.
        return value;
    }

    /**
     * Synchronized so parallel presents with one calculator build the list once and never see it
     * half filled.
     */
    private synchronized List<Dictionary.MV> choices(Calculator calculator) {
        if (calculatedBy != calculator) {
            choices = new ArrayList<Dictionary.MV>();
            // The entries depend on the calculator, since dictionary values may come from formulas
            // or data.
            for (Iterator it = dictionary.entrys(calculator); it.hasNext(); ) {
                choices.add((Dictionary.MV) it.next());
            }
            calculatedBy = calculator;
        }
        return choices;
    }

    public String[] dependence(CalculatorProvider calculator) {
        return dictionary.dependence(calculator);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Dictionary".equals(reader.getTagName())) {
            dictionary = (Dictionary) XMLTools.readXMLable(reader);
            // Clearing the owner forces the new dictionary's choices to be computed on next use.
            calculatedBy = null;
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        XMLTools.writeXMLable(writer, dictionary, "Dictionary");
    }

    public Object clone() throws CloneNotSupportedException {
        DictPresent cloned = (DictPresent) super.clone();
        // The clone gets its own dictionary copy.
        cloned.dictionary = (Dictionary) StableUtils.cloneObject(dictionary);
        // Clearing the owner makes the clone rebuild choices from its own dictionary instead of
        // reusing this one's.
        cloned.calculatedBy = null;
        return cloned;
    }

    public boolean equals(Object obj) {
        // Only the dictionary counts; the cached choices are ignored.
        return obj instanceof DictPresent && AssistUtils.equals(dictionary, ((DictPresent) obj).dictionary);
    }

    public int hashCode() {
        return AssistUtils.hashCode(dictionary);
    }
}
