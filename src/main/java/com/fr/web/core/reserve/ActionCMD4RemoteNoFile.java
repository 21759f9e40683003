package com.fr.web.core.reserve;

import com.fr.web.remoteuser.UserEnv;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Base for remote commands with no file work; every entry point is an empty no-op, so subclasses
 * override only the ones they serve.
 */
public abstract class ActionCMD4RemoteNoFile implements ActionCMD4RemoteDesign {
	public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, UserEnv env, Object sessionID) throws Exception {

	}

	/**
	 * Runs the command for the remote user: with no file work it needs no file lock.
	 */
	public void runCMD(HttpServletRequest req, HttpServletResponse res, UserEnv env) throws Exception {
		actionCMD4User(req, res, env, null);
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {

	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {

	}
}
