/*
 * Lists the files under the file_path parameter as an XML file-node document while holding the
 * shared file lock. The path is normalised and rejected if it has a parent segment. isWebReport
 * chooses between the report-path listing and the plain listing. Entries under reportlets are
 * filtered per user by the platform provider. Each node is then stamped with its lock owner and
 * the caller's user id before writing.
 */
package com.fr.web.core.remotedesign;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.dav.DavXMLUtils;
import com.fr.file.filetree.FileNode;
import com.fr.general.ComparatorUtils;
import com.fr.stable.StringUtils;
import com.fr.web.core.actions.ResourceHelper2;
import com.fr.web.core.actions.UserActionCMD;
import com.fr.web.remoteuser.UserEnv;
import com.fr.web.utils.WebUtils;

import java.io.OutputStream;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ListFileAction extends UserActionCMD {

	public ListFileAction() {
	}

	/**
	 * 处理操作
	 * 
	 * @param request
	 *            请求
	 * @param response
	 *            响应
	 * @param env 
	 * 			      用户环境
	 * @param fileLock
	 *            文件锁对象
	 * @throws Exception
	 *             servlet异常
	 */
	@Override
	public void actionCMD4User(HttpServletRequest request, HttpServletResponse response, UserEnv env, Object fileLock) throws Exception {
		synchronized (fileLock) {
			// 参数
			String path = WebUtils.getHTTPRequestParameter(request, "file_path");
			String currentUsername = WebUtils.getHTTPRequestParameter(request, "currentUserName");
			String currentUserId = WebUtils.getHTTPRequestParameter(request, "currentUserId");
			String isWebReport = WebUtils.getHTTPRequestParameter(request, "isWebReport");

			// A missing path or a blank user name ends the request without writing anything, so
			// the response stays empty.
			if (path == null || StringUtils.isBlank(currentUsername)) {
				return;
			}

			// Example: .\reportlets\a.cpt becomes reportlets/a.cpt. Repeated leading ./ or /
			// groups are all stripped, so the reportlets prefix test below sees the root
			// directory.
			String normalPath = path.replace('\\', '/').replaceAll("^(\\.?/)+", "");
			// Matches .. only as a whole segment, such as a/../b or a bare .., so a name like a..b
			// passes.
			if (normalPath.matches("(.*/)?\\.\\.(/.*)?")) {
				return;
			}

			Env currentEnv = FRContext.getCurrentEnv();

			FileNode[] filenodes;
			if (ComparatorUtils.equals(isWebReport, "true")) {
				filenodes = currentEnv.listReportPathFile(path);
			} else {
				filenodes = currentEnv.listFile(path);
			}

			//reportlets目录下的文件按用户过滤
			if(normalPath.startsWith("reportlets")){
				ArrayList<FileNode> fileNodeList = new ArrayList<FileNode>();
				filenodes = ResourceHelper2.getPlatformProvider().getDesignFilterFile(currentUsername, filenodes, fileNodeList);
			}

			for (int i = 0; i < filenodes.length; i++) {
				filenodes[i].setLock(env.getLockOwnerID(filenodes[i].getEnvPath()));
				filenodes[i].setUserID(currentUserId);
			}

			OutputStream outputStream = response.getOutputStream();
			DavXMLUtils.writeXMLFileNodes(filenodes, outputStream);

			outputStream.flush();
			outputStream.close();
		}
	}

	@Override
	public String getCMD() {
		return "design_list_file";
	}
}
