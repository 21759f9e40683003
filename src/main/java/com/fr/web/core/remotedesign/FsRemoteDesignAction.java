/*
 * Servlet entry for the fs_remote_design operation. process reads the cmd parameter and checks the
 * requesting user with checkUserValid. It then hands the request to ActionDispatcher together with
 * the inherited userEnv, the shared file lock and the fixed array of command handlers to choose
 * from.
 */
package com.fr.web.core.remotedesign;

import com.fr.web.core.actions.ActionDispatcher;
import com.fr.web.core.actions.RemoteDesignService;
import com.fr.web.core.reserve.ActionCMD4RemoteDesign;
import com.fr.web.lock.RemoteFileLock;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 远程设计中servlet请求处理类。
 * 目的：把客户端请求传过来的操作转化为相应的action处理并输出结果
 */
public class FsRemoteDesignAction extends RemoteDesignService {

	/**
	 * One lock object shared by all requests of this service. ListFileAction and SaveReportAction
	 * synchronize on it, so their listing and saving run one at a time.
	 */
	private static final Object fileLock2 = RemoteFileLock.FS_FILE_LOCK;

	public FsRemoteDesignAction() {
	}

	//远程设计中servlet请求类型
	@Override
	public String actionOP() {
		return "fs_remote_design";
	}

	private ActionCMD4RemoteDesign[] actions = new ActionCMD4RemoteDesign[] {
			new RoleAction(),
			new ListFileAction(),
			new OpenDesignAction(),
			new SaveReportAction(),
			new FileFolderAllowAction(),
	};

	/**
	 * process the request.
	 * @param request request client
	 * @param response response client
	 * @throws Exception 错误
	 */
	@Override
	public void process(HttpServletRequest request, HttpServletResponse response) throws Exception {
		String cmd = WebUtils.getHTTPRequestParameter(request, "cmd");
		checkUserValid(request, response);
		ActionDispatcher.dispatch(request, response, userEnv, fileLock2, actionOP(), cmd, actions);
	}
}
