package com.fr.stable.fun;

/**
 * A plug-in that tunes the web page of a report: it names the chart script a template's page loads.
 */
public interface PerformanceProcessor {

    /**
     * @return the name of the chart script the page of the template at the path loads
     */
    String analysisNeedChartJsName(String bookPath);
}
