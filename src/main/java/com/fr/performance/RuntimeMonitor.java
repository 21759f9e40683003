package com.fr.performance;

import com.fr.stable.monitor.MemoryHelper;

/**
 * Watches an expansion as it makes box elements.
 */
public class RuntimeMonitor {

    /**
     * Checks that there is memory for the box elements about to be made.
     *
     * @throws com.fr.stable.monitor.MemoryAlarmException where there is not
     */
    public void checkAddBeCount(int added) {
        // The count of elements about to be added is passed on, and the alarm processor decides
        // whether to interrupt.
        MemoryHelper.getMemoryAlarmProcessor().interruptIfConditionMet(added);
    }
}
