/*
 * Handles design_release_lock for a remote-design user by taking the user id from the id parameter
 * and passing it, with the shared lock object, to ResourceHelper2.lockFilesAndRespond with a false
 * flag.
 */
package com.fr.web.core.actions;

import com.fr.web.remoteuser.UserEnv;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DesignReleaseLockAction extends UserActionCMD {
	/**
	 * 远程设计释放当前用户加锁的文件
	 */
    @Override
    public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, UserEnv userEnv, Object lockObj) throws Exception {
		String id = WebUtils.getHTTPRequestParameter(req, "id");
        ResourceHelper2.lockFilesAndRespond(req, res, lockObj, userEnv, id, false);
    }

	public String getCMD() {
		return "design_release_lock";
	}
}
