package com.fr.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * What a submit wrote: for each row, its values by column name.
 */
public class DBFeedback {

    /**
     * Keeps the rows in the order they were added, including those taken from jobs.
     */
    private final List<Map> feedbackMaps = new ArrayList<Map>();

    public void addFeedbackMap(Map map) {
        feedbackMaps.add(map);
    }

    /**
     * Takes in what another submit (a job of this one) wrote.
     */
    public void addFeedback(DBFeedback feedback) {
        // A job that wrote nothing may give null, which adds nothing.
        if (feedback != null) {
            feedbackMaps.addAll(feedback.feedbackMaps);
        }
    }

    /**
     * This is a read-only view: it shows rows added later, but callers can't add to it.
     */
    public List<Map> getFeedbackMaps() {
        return Collections.unmodifiableList(feedbackMaps);
    }
}
