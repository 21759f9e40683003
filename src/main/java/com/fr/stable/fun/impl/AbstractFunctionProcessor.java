package com.fr.stable.fun.impl;

import com.fr.stable.fun.FunctionProcessor;

/**
 * A function whose use can be recorded. It records nothing itself: the recorder is the processor
 * a plug-in contributes.
 */
public abstract class AbstractFunctionProcessor implements FunctionProcessor {

    /**
     * Does nothing, so a use recorded on a bare function is dropped.
     */
    public void recordFunction(FunctionProcessor function) {
    }
}
