/*
 * Handles get_fp_setting: reads from the config provider whether the flash print settings should
 * pop up. It answers with that flag as the plain text true or false.
 */
package com.fr.web.core.actions;

import com.fr.base.ConfigManager;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FlashPrintSettingAction extends ActionNoSessionCMD{
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        PrintWriter out=WebUtils.createPrintWriter(res);
        boolean mark = ConfigManager.getProviderInstance().isPopupFlashPrintSetting();
        out.write(mark+"");
        out.flush();
        out.close();
    }

    @Override
    public String getCMD() {
        return "get_fp_setting";
    }
}
