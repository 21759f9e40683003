/*
 * Stand-in for the registration service: no licence is installed here and none can be.
 */
package com.fr.license.function;

/**
 * The functions a licence may allow; without a licence none is supported.
 */
public enum VT4FR {
    Form, PrintExport, MobileShow, OnlineWrite, RemoteDesign, AdvancedFormula, InteractiveChart;

    /**
     * @return false: no licence allows the function
     */
    public boolean support() {
        return false;
    }
}
