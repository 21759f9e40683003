package com.fr.write;

import com.fr.report.web.ToolBarManager;
import com.fr.stable.web.Repository;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * The report workflow (tasks a report passes through, each with its users and authority), which
 * registers itself under the mark "processBridge".
 */
public interface ProcessProvider {

    /**
     * @return the parameters of the request's workflow task, to mix into the session's
     */
    Map mixProcessParameters(HttpServletRequest req, Repository repository);

    /**
     * @return true where the request's user may work on the task
     */
    boolean isValidTaskUser(HttpServletRequest req, long taskId);

    /**
     * @return the authority the task gives, which the task's toolbar follows
     */
    String getTaskAuthority(long taskId);

    /**
     * @return the toolbar of a task whose report has none of its own
     */
    ToolBarManager createDefaultReportProcessToolbar(String authority, long taskId);

    /**
     * Changes the report's toolbars (the list) for the task.
     *
     * @return false where it left them as they are
     */
    boolean modifyToolbar(ToolBarManager[] managers, List<ToolBarManager> managerList, String authority, long taskId);

    /**
     * @return the data stashed for the task, null where there is none
     */
    String getStashData(Repository repository, long taskId) throws Exception;
}
