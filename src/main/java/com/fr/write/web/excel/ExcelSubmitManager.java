package com.fr.write.web.excel;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The Excel-submit runs under way, by their process ids, and the queue of the runs submitting
 * each task: the runs of one task submit one after another.
 */
public class ExcelSubmitManager {

    /**
     * Public and concurrent, so it is read and written without the class lock that guards the
     * queues.
     */
    public static final Map<String, SubmitProcess> PROCESS_TABLE = new ConcurrentHashMap<String, SubmitProcess>();

    /**
     * A plain HashMap: every access goes through the synchronized methods below, which all lock
     * the class.
     */
    private static final Map<String, LinkedList<String>> TASK_QUEUES = new HashMap<String, LinkedList<String>>();

    private ExcelSubmitManager() {
    }

    /**
     * @return the run of the id, null where there is none (never preloaded, or ended)
     */
    public static SubmitProcess getSubmitProcess(String processId) {
        return processId == null ? null : PROCESS_TABLE.get(processId);
    }

    /**
     * Ends the run of the id.
     */
    public static void removeSubmitProcess(String processId) {
        if (processId != null) {
            PROCESS_TABLE.remove(processId);
        }
    }

    /**
     * Puts the run at the end of the queue of its task.
     */
    public static synchronized void addTaskQueue(String taskId, String processId) {
        LinkedList<String> queue = TASK_QUEUES.get(taskId);
        if (queue == null) {
            // A task gets its queue with its first run.
            queue = new LinkedList<String>();
            TASK_QUEUES.put(taskId, queue);
        }
        queue.addLast(processId);
    }

    /**
     * @return whether the run is first in the queue of its task
     */
    public static synchronized boolean isAheadInQueue(String taskId, String processId) {
        LinkedList<String> queue = TASK_QUEUES.get(taskId);
        // Compared by equals, so a run is ahead only when its id matches the head of the queue; no
        // queue means no run is ahead.
        return queue != null && !queue.isEmpty() && queue.getFirst().equals(processId);
    }

    /**
     * Takes the run out of the queue of its task.
     */
    public static synchronized void removeTaskQueue(String taskId, String processId) {
        LinkedList<String> queue = TASK_QUEUES.get(taskId);
        if (queue != null) {
            // Takes out only the first occurrence, so an id queued twice stays in once.
            queue.remove(processId);
            // An empty queue is dropped, so the map keeps no entry for a task with no runs left.
            if (queue.isEmpty()) {
                TASK_QUEUES.remove(taskId);
            }
        }
    }
}
