/*
 * Answers the "applet_print_setting" command with the text "true" or "false", taken from the
 * config provider's popup-applet-print-setting flag. After the response is closed, it records an
 * APPLET use with the plugin function processor if one is registered.
 */
package com.fr.web.core.actions;

import com.fr.base.ConfigManager;
import com.fr.plugin.ExtraClassManager;
import com.fr.stable.ReportFunctionProcessor;
import com.fr.stable.fun.FunctionProcessor;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 打印控制
 *
 */
public class AppletPrintSettingAction extends ActionNoSessionCMD {
    public AppletPrintSettingAction() {
    }


    /**
     * 是否弹出applet打印设置
     *
     * @param req 请求
     * @param res 响应
     * @throws Exception
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        PrintWriter writer = WebUtils.createPrintWriter(res);
        // Concatenating the boolean with an empty string yields the literal text "true" or "false"
        // as the whole response body.
        writer.write(ConfigManager.getProviderInstance().isPopupAppletPrintSetting() + "");
        writer.flush();
        writer.close();

        FunctionProcessor currentFP = ExtraClassManager.getInstance().getFunctionProcessor();
        // With no function processor registered, the use is simply not recorded; the response has
        // already been sent either way.
        if (currentFP != null) {
            currentFP.recordFunction(ReportFunctionProcessor.APPLET);
        }
    }

    /**
     * 到达action的请求
     *
     * @return 命令
     */
    public String getCMD() {
        return "applet_print_setting";
    }

}
