package com.fr.report.fun;

import com.fr.stable.fun.mark.Immutable;
import com.fr.web.core.ReportSessionIDInfor;

/**
 * A plug-in that chooses whether a session's page writes its cells as light heavy TDs.
 */
public interface ReportHeavyTDProcessor extends Immutable {

    /**
     * The name of the XML tag this kind of plug-in is written under.
     */
    String XML_TAG = "ReportHeavyTDProcessor";

    /**
     * @return true where the cells of the session's page are written as light heavy TDs
     */
    boolean shouldUseLightHeavyTD(ReportSessionIDInfor sessionIDInfor);
}
