/*
 * Declares a command contract that extends ActionCMD with a per-user entry point taking the
 * request, response, user environment and an untyped session ID.
 */
package com.fr.web.core.reserve;

import com.fr.web.core.ActionCMD;
import com.fr.web.remoteuser.UserEnv;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface ActionCMD4RemoteDesign extends ActionCMD {
	void actionCMD4User(HttpServletRequest req,
						HttpServletResponse res,
						UserEnv env,
						Object sessionID) throws Exception;
}
