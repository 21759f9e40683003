/*
 * Answers "fg_get_config" with a JSON object of log recording switches. buildConfig reads the
 * provider's LogConfig, or a newly constructed one when none is set, and maps four of its flags
 * under the short keys exe, exp, prt and err. It adds rdok from the current logger.
 */
package com.fr.web.core.actions;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.general.LogConfig;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 日志记录
 *
 */
public class LogConfigAction extends ActionNoSessionCMD {
    /**
     * 到达action的命令
     *
     * @return {@code String}
     */
    public String getCMD() {
        return "fg_get_config";
    }


    /**
     * 返回日志记录的配置
     *
     * @param req 请求
     * @param res 响应
     * @throws Exception
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {

        JSONObject object = this.buildConfig();

        PrintWriter out = WebUtils.createPrintWriter(res);
        object.write(out);
        out.flush();
        out.close();
    }

    private JSONObject buildConfig() throws Exception {
        LogConfig logConfig = ConfigManager.getProviderInstance().getLogConfig();
        if (logConfig == null) {
            // Falling back to a default instance keeps all five keys in the reply, with whatever
            // values a new LogConfig starts with.
            logConfig = new LogConfig();
        }

        JSONObject object = new JSONObject();
        object.put("exe", logConfig.isRecordExe4page());
        object.put("exp", logConfig.isRecordExp());
        object.put("prt", logConfig.isRecordPrt());
        object.put("err", logConfig.isRecordErr());
        // This flag comes from the logger itself rather than from LogConfig.
        object.put("rdok", FRContext.getLogger().isRecordOK());
        return object;
    }
}
