package com.fr.stable.fun;

/**
 * Makes the ids of the recorded functions.
 */
public class FunctionHelper {

    private FunctionHelper() {
    }

    /**
     * @return the id of the function named by the id of the part it belongs to
     */
    public static int generateFunctionID(String pluginId) {
        // Clearing the sign bit keeps the id in 0..Integer.MAX_VALUE: a hash of -5 gives
        // 2147483643. Ids can collide; null throws NullPointerException.
        return pluginId.hashCode() & Integer.MAX_VALUE;
    }
}
