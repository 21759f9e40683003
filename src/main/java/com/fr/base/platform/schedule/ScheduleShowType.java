package com.fr.base.platform.schedule;

/**
 * How the results of a scheduled run of a template are shown: page by page (a report) or as a
 * form.
 */
public enum ScheduleShowType {
    PAGE,
    FORM
}
