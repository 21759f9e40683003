/*
 * Renders the log manager HTML page. It fills the template with a JSON object of the log-recording
 * switches and a needTitle value taken from the request.
 */
package com.fr.web.core.actions;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.general.LogConfig;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LogManagerPageAction extends ActionNoSessionCMD {
    
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        HashMap envMap=new HashMap();
        envMap.put("config", this.buildLogConfig());//日志配置
        String needTitle=WebUtils.getHTTPRequestParameter(req, "needTitle");
        // A non-blank needTitle goes to the template as the request's string, such as "false".
        // Otherwise the boolean true is used, so the template can receive either type.
        if(StringUtils.isNotBlank(needTitle)){
        	envMap.put("needTitle", needTitle);
        }else{
        	envMap.put("needTitle", true);
        }
        WebUtils.writeOutTemplate("/com/fr/web/log/logmanager.html", res, envMap);
	}

	public String getCMD() {
		return "fg_manager";
	}

	private JSONObject buildLogConfig() throws Exception {
		LogConfig lc= ConfigManager.getProviderInstance().getLogConfig();
		// With no stored log configuration, the defaults of a new LogConfig are shown.
		if(lc==null){
			lc=new LogConfig();
		}
		JSONObject config=new JSONObject();
		config.put("exe", lc.isRecordExe4page());
		config.put("exp", lc.isRecordExp());
		config.put("prt", lc.isRecordPrt());
		config.put("err", lc.isRecordErr());
		// The rdok flag comes from the logger itself rather than from the log configuration.
		config.put("rdok", FRContext.getLogger().isRecordOK());
		return config;
	}

	
}
