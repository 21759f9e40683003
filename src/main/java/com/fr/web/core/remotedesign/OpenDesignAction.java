/*
 * Streams a server resource to the remote designer. The user is resolved from the id parameter,
 * and an unknown id gets the text invalid user. Templates ending in .cpt, .frm or .form are sent
 * only when the platform grants file privilege on the resource path; otherwise the response is
 * left empty. The design_prefix parameter then selects which ResourceHelper2 writer produces the
 * body, with writeResource as the fallback.
 */
package com.fr.web.core.remotedesign;

import com.fr.base.FRContext;
import com.fr.general.ComparatorUtils;
import com.fr.stable.StringUtils;
import com.fr.web.core.actions.ResourceHelper2;
import com.fr.web.core.actions.UserActionCMD;
import com.fr.web.remoteuser.UserEnv;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class OpenDesignAction extends UserActionCMD {

	/**
	 * Web客户端打开服务器上的文件
	 */
	public OpenDesignAction() {
	}

	/**
	 * 处理操作
	 * 
	 * @param request
	 *            请求
	 * @param response
	 *            响应
	 * @param env
	 *            环境
	 * @param fileLock
	 *            文件锁对象
	 * @throws Exception
	 *             servlet异常
	 */
	@Override
	public void actionCMD4User(HttpServletRequest request, HttpServletResponse response, UserEnv env, Object fileLock) throws Exception {
		String userId = WebUtils.getHTTPRequestParameter(request, "id");
		String userName = env.getUserName(userId);
		if(userName == null){
			PrintWriter writer = WebUtils.createPrintWriter(response);
			writer.write("invalid user.");
			writer.flush();
			writer.close();
			return ;
		}

		String reportPath = WebUtils.getHTTPRequestParameter(request, "resource");
		if(isDesignFile(reportPath)){
			if(!ResourceHelper2.getPlatformProvider().hasFilePrivilege(userName, reportPath)) {
				return;	// 返回空流
			}
		}

		String prefix = WebUtils.getHTTPRequestParameter(request, "design_prefix");
		// Branches are tested in order. An empty prefix goes to writeBean only when the resource
		// path contains assets; otherwise it fails the later tests and ends in writeResource.
		// resultlets writes nothing.
		if (ComparatorUtils.equals("reportlets", prefix) ) {
			ResourceHelper2.writeReportlet(request, response, userId, WebUtils.getHTTPRequestParameter(request, "resource"), env, fileLock);
		} else if (ComparatorUtils.equals("", prefix) && StringUtils.contains(reportPath, "assets")) {
			ResourceHelper2.writeBean(request, response);
		} else if (ComparatorUtils.equals("resultlets", prefix)) {
			//normal report, do nothing.
		} else if (ComparatorUtils.equals(prefix, "vcs/cache")) {
			ResourceHelper2.writeLockedBean(request, response, userId, reportPath, env, fileLock, "vcs/cache");
		} else if (ComparatorUtils.equals(prefix, "datasource")) {
			ResourceHelper2.writeDataSourceStream(request, response);
			FRContext.getLogger().info("get data source");
		} else if (ComparatorUtils.equals(prefix, "classes")) {
			ResourceHelper2.writeClasses(request, response);
		} else if(isPluginPath(prefix)) {
			ResourceHelper2.writeBean(request, response);
		} else {//非插件目录的配置类文件
			ResourceHelper2.writeResource(request, response);
		}
	}

	/**
	 * Compares only the first characters against plugins, so plugins and plugins/x both match,
	 * while null or shorter strings return false.
	 */
	private boolean isPluginPath(String prefix) {
		int len = "plugins".length();
		if(prefix != null && prefix.length() >= len){
			return ComparatorUtils.equals(prefix.substring(0, len), "plugins");
		}
		return false;
	}
	
	/**
	 * Only these three extensions trigger the privilege check above, and a null path counts as not
	 * a design file.
	 */
	private boolean isDesignFile(String path){
		return path != null && (path.endsWith(".cpt") || path.endsWith(".frm") || path.endsWith(".form"));
	}

	@Override
	public String getCMD() {
		return "design_open";
	}
}
