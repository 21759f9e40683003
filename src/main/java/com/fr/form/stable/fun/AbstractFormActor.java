/*
 * Supplies default provider behaviour for form actors: API level 1, a provider mark equal to the
 * runtime class name, and the form schedule show type.
 */
package com.fr.form.stable.fun;

import com.fr.base.entity.AMDConstants;
import com.fr.base.platform.schedule.ScheduleShowType;
import com.fr.form.stable.FormActor;
import com.fr.stable.fun.impl.AbstractProvider;

public abstract class AbstractFormActor extends AbstractProvider implements FormActor {
    public int currentAPILevel() {
        return 1;
    }

    public String mark4Provider() {
        return this.getClass().getName();
    }

    public ScheduleShowType getScheduleShowType() {
        return ScheduleShowType.FORM;
    }

    /**
     * Picks the AMD page template when AMD support is on, otherwise the plain form page.
     */
    protected String getFormPath() {
        return AMDConstants.isSupportAMD() ? "/com/fr/web/core/form_amd.html" : "/com/fr/web/core/form.html";
    }
}
