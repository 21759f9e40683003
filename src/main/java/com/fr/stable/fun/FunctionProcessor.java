package com.fr.stable.fun;

import com.fr.stable.fun.impl.AbstractFunctionProcessor;

/**
 * A function of the product whose use can be recorded, and the recorder of such uses.
 */
public interface FunctionProcessor {

    /**
     * The hiding of cells, rows, columns, floats and sheets from the roles that may not see them.
     */
    FunctionProcessor PRIVILEGE_CONTROL = new AbstractFunctionProcessor() {
        public int getId() {
            // The id is generated from this fixed name rather than given as a number.
            return FunctionHelper.generateFunctionID("com.fr.privilege_control");
        }

        public String getLocaleKey() {
            // This is a key into the localised texts, not the shown name itself.
            return "FR-Engine_Privilege_Control";
        }
    };

    /**
     * @return the function's id
     */
    int getId();

    /**
     * @return the key of the function's localised name
     */
    String getLocaleKey();

    /**
     * Records one use of the function.
     */
    void recordFunction(FunctionProcessor function);
}
