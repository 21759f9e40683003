/*
 * Stand-in for the registration service: no licence is installed here and none can be.
 */
package com.fr.regist;

import com.fr.json.JSONObject;

/**
 * The licence in force: here always none.
 */
public class FRLicense {

    /**
     * @return false: no licence is on trial
     */
    public boolean isOnTrial() {
        return false;
    }

    /**
     * @return false: no temporary licence is installed
     */
    public boolean isTemp() {
        return false;
    }

    /**
     * @return null: there is no licence to show
     */
    public JSONObject getJSONObject() {
        return null;
    }

    /**
     * @return 0: no template level is licensed
     */
    public int maxReportletLevel() {
        return 0;
    }
}
