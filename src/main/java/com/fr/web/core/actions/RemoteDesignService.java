/*
 * Entry point for the fr_remote_design operation, which routes each request by its cmd parameter
 * to one of two handler arrays. A command whose name matches a noSessionActions entry, ignoring
 * case, is dispatched directly. Every other command first requires that the id parameter maps to a
 * known user in the shared UserEnv, and is then dispatched against sessionActions. Both paths pass
 * the same UserEnv and file lock object, and an ActionException from either path is logged and its
 * message written back after a marker prefix.
 */
package com.fr.web.core.actions;

import com.fr.base.FRContext;
import com.fr.general.FRLogger;
import com.fr.license.exception.RegistEditionException;
import com.fr.license.function.VT4FR;
import com.fr.stable.fun.impl.NoSessionIDOPService;
import com.fr.web.core.reserve.ActionCMD4RemoteDesign;
import com.fr.web.lock.RemoteFileLock;
import com.fr.web.remoteuser.UserEnv;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 远程设计通信服务,这个服务不启用session,所有的登录互动都当做一次http接触.
 */
public class RemoteDesignService extends NoSessionIDOPService {
	public static final String ENCODING = "UTF-8";
	
	/**
	 * One UserEnv serves all instances: the constructor registers it with the current environment
	 * and every dispatch passes it to the chosen action.
	 */
	protected static final UserEnv userEnv = UserEnv.getInstance();
    private static final Object fileLock = RemoteFileLock.FR_FILE_LOCK;
	
    //不需要session和upload的动作放到这里面,开发时稍微注意下.
    protected static ActionCMD4RemoteDesign[] noSessionActions = new ActionCMD4RemoteDesign[]{new DesignLoginAction(),  new DesignServerInfoAction(), new DesignVersionAction()};
    
    /**
     * Every cmd not found in noSessionActions is dispatched against this array once the user check
     * passes.
     */
    protected static ActionCMD4RemoteDesign[] sessionActions = new ActionCMD4RemoteDesign[] {
			new SignOutCMD(), new HeartBeatAction(), new CloseReportAction(), new DesignListFilesAction(),
            new DesignReleaseLockAction(), new DesignOpenResourceCMD(), new EnvRoleAction(),
            new DesignReportExistAction(), new DesignReadFileAction(), new DesignWriteFileAction(),
            new DesignDeleteFileAction(), new DesignRenameFileAction(), new DesignCreateFolderAction(),
            new PrivilegeMapAction(), new DesignFileExistsAction(), new DesignLockFilesAction(),
            new DesignGetSchemaAction(), new TableDataParamsAction(),
            new TableDataPreviewAction(), new DesignTableNamesAction(), new DesignColumnNamesAction(),
            new DesignTestConnectionAction(), new StoreProcedureParametersAction(), new DesignProcedureNamesAction(),
            new DesignTableDataNamesAction(), new DesignUserListAction(), new DesignRoleListAction(),
            new GetAllRoleCMD(), new LogMessageAction(), new DesignReadConfigAction(),
            new DesignSaveConfigAction(), new DesignEnvPropertyAction(), new CompileSourceCodeAction(),
            new DesignWidgetListAction(), new DesignFormulaCheckAction(), new DesignClassListAction(),
            new DesignShareZipAction(), new DesignPluginListAction(), new DesignUploadAction(),
            new SharePathAction(), new DesignSignInfoAction(), 
            new PluginStatusAction()
    };

	public RemoteDesignService() {
		// Registration is skipped when no current environment exists at construction time.
		if (FRContext.getCurrentEnv() != null) {
			FRContext.getCurrentEnv().registerUserEnv(userEnv);
		}
	}
	
    @Override
	public String actionOP() {
		return "fr_remote_design";
	}

	@Override
	public void process(HttpServletRequest req, HttpServletResponse res) throws Exception {
		// The edition check comes first, so an unlicensed server throws RegistEditionException
		// before cmd is read and outside the ActionException handling.
		if (!VT4FR.RemoteDesign.support()) {
			throw new RegistEditionException(VT4FR.RemoteDesign);
		}
		
		String cmd = WebUtils.getHTTPRequestParameter(req, "cmd");
		
		try {
			if (isSessionCommand(cmd)) {
				dispatchSessionCommand(req, res, cmd);
			} else {
				ActionDispatcher.dispatch(req, res, userEnv, fileLock, actionOP(), cmd, noSessionActions);
			}
		} catch (ActionException he) {
			// 若出现异常, 在远程通信前加一段关键前缀方便处理.
			FRContext.getLogger().error(he.getMessage(), he);
			PrintWriter pwriter = WebUtils.createPrintWriter(res, ENCODING);
			pwriter.print("___FR_RUNTIME_ERROR_PREFIX___" + he.getMessage());
			pwriter.flush();
			pwriter.close();
		}
	}

	private void dispatchSessionCommand(HttpServletRequest req, HttpServletResponse res, String cmd) throws ActionException {
		// Heartbeat and log-polling requests leave the thread-local log tag unset; all other
		// session commands tag the thread with the id parameter.
		if (!"heart_beat".equals(cmd) && !"get_log_message".equals(cmd)) {
            String logTag = WebUtils.getHTTPRequestParameter(req, "id");
            FRLogger.getLogger().setThreadLocal(logTag);
		}
		// Validation comes before dispatch, so an unknown id stops the command with an
		// ActionException that process turns into a prefixed error reply.
		checkUserValid(req, res);
		ActionDispatcher.dispatch(req, res, userEnv, fileLock, actionOP(), cmd, sessionActions);
	}


	protected void checkUserValid(HttpServletRequest req, HttpServletResponse res) throws ActionException {
		String id = WebUtils.getHTTPRequestParameter(req, "id");
		if (userEnv.getUserName(id) == null) {
			String cmd = WebUtils.getHTTPRequestParameter(req, "cmd");
			throw new ActionException("invalid user.[" + cmd + "]");
		}
	}


	/**
	 * A null cmd matches no entry because equalsIgnoreCase(null) is false, so it is treated as a
	 * session command and needs a valid user.
	 */
	private boolean isSessionCommand(String cmd) {
		for (ActionCMD4RemoteDesign acmd : noSessionActions) {
			if (acmd.getCMD().equalsIgnoreCase(cmd)) {
				return false;
			}
		}

		return true;
	}
}
