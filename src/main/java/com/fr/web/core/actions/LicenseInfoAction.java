/*
 * Handles info: fills the reg.html template with version details and license fields. Each version
 * row becomes an entry keyed by its first column, with hyphens removed, and valued by its second
 * column. License entries are then added on top.
 */
package com.fr.web.core.actions;

import com.fr.data.VersionInfoTableData;
import com.fr.general.GeneralUtils;
import com.fr.general.data.DataModel;
import com.fr.regist.FRCoreContext;
import com.fr.regist.LicenseItem;
import com.fr.script.Calculator;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * License 验证的信息
 */
public class LicenseInfoAction extends ActionNoSessionCMD {

    public static final String CMD = "info";
    private static final int KEY_INDEX = 0;
    private static final int VALUE_INDEX = 1;

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {

        DataModel textAreaTableData = new VersionInfoTableData().createDataModel(Calculator.createCalculator());

        HashMap map = new HashMap();

        for (int i = 0, len = textAreaTableData.getRowCount(); i < len; i++) {
            String currentKey = String.valueOf(textAreaTableData.getValueAt(i, KEY_INDEX));
            // Example: a key a-b-c becomes abc; rows whose cleaned keys collide keep the later
            // value.
            currentKey = currentKey.replaceAll("-", "");
            Object value = textAreaTableData.getValueAt(i, VALUE_INDEX);
            map.put(currentKey, value);
        }

        String splitter = " | ";
        // The mac and uuid entries join the licensed value and this machine's value with " | ", so
        // both appear in one string. These puts come after the loop and so replace any version row
        // with the same key.
        map.put("mac", FRCoreContext.getLicenceString(LicenseItem.MACAddress) + splitter + GeneralUtils.getMacAddress());
        map.put("uuid",  FRCoreContext.getLicenceString(LicenseItem.UUID) + splitter + GeneralUtils.getUUID());
        map.put("appcontent",  FRCoreContext.getLicenceString(LicenseItem.AppContent));
        map.put("appname",  FRCoreContext.getLicenceString(LicenseItem.AppName));
        map.put("projectname",  FRCoreContext.getLicenceString(LicenseItem.ProjectName));
        map.put("companyname",  FRCoreContext.getLicenceString(LicenseItem.CompanyName));

        WebUtils.writeOutTemplate("/com/fr/web/core/tpl/reg.html", res, map);
    }

    public String getCMD() {
        return CMD;
    }

}
