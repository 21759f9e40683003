package com.fr.form.stable;

import com.fr.base.platform.schedule.ScheduleShowType;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Who shows a form session: it writes the page of the session's form.
 */
public interface FormActor {

    int currentAPILevel();

    String mark4Provider();

    /**
     * @return the name of the client panel that shows the form
     */
    String panelType();

    /**
     * Writes the page of the form of the session; nothing where the id names no form session.
     */
    void dealWithFormData(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception;

    /**
     * @return how the results of a scheduled run with this actor are shown
     */
    ScheduleShowType getScheduleShowType();
}
