/*
 * Answers pt_check with the state of server-side PDF print generation for the session named by
 * sessionID. It replies error_1 when no session exists, gening while the genpdfprint attribute is
 * TRUE, and ok when it is absent or FALSE.
 */
package com.fr.web.core.actions;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 检查服务器端pdf打印的转换状态
 *
 */
public class PrintCheckAction extends ActionNoSessionCMD {

	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		PrintWriter writer = WebUtils.createPrintWriter(res);
		SessionIDInfor si = SessionDealWith.getSessionIDInfor(WebUtils.getHTTPRequestParameter(req, "sessionID"));
		if (si == null){//session不存在
			writer.print("error_1");
		} else if (!(((Boolean) si.getAttribute("genpdfprint")) == null ||
                ((Boolean) si.getAttribute("genpdfprint")).equals(Boolean.FALSE))){//生成中
			writer.print("gening");
		} else {//已生成
			writer.print("ok");
		}
		writer.flush();
		writer.close();
	}

	public String getCMD() {
		return "pt_check";
	}

}
