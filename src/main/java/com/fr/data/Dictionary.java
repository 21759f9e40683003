package com.fr.data;

import com.fr.general.ComparatorUtils;
import com.fr.general.data.Condition;
import com.fr.script.Calculator;
import com.fr.stable.AssistUtils;
import com.fr.stable.DependenceProvider;
import com.fr.stable.xml.XMLable;

import java.io.Serializable;
import java.util.Iterator;

/**
 * The choices a widget offers: pairs of a model value (what is kept) and a view value (what is
 * shown), e.g. from a data set or a list of values.
 */
public interface Dictionary extends XMLable, DependenceProvider {

    /**
     * @return the choices, each an {@link MV}, computed with the calculator where they come from
     * formulas or data
     */
    Iterator entrys(Calculator calculator);

    /**
     * @return the condition a choice's model value must meet to be offered, evaluated where the
     * choices are shown (a tree widget gives it the values of the nodes above); null for none
     */
    Condition getCondition();

    /**
     * Forgets the choices computed so far, so that the next {@link #entrys} computes them again.
     */
    void reset();

    /**
     * One choice: its model value and its view value.
     */
    class MV implements Serializable {

        /**
         * A choice is identified by both values. Two choices with the same model value but
         * different view values are not equal.
         */
        private final Object model;
        private final Object view;

        public MV(Object model, Object view) {
            this.model = model;
            this.view = view;
        }

        public Object getModel() {
            return model;
        }

        public Object getView() {
            return view;
        }

        /**
         * Compares both the model and view values, matching hashCode, so choices can be kept in
         * sets and maps.
         */
        public boolean equals(Object obj) {
            return obj instanceof MV && ComparatorUtils.equals(model, ((MV) obj).model)
                    && ComparatorUtils.equals(view, ((MV) obj).view);
        }

        public int hashCode() {
            return AssistUtils.hashCode(model, view);
        }
    }
}
