/*
 * Gates a fixed set of log actions behind a root-manager check made on every request. process
 * reads fr_username and fr_password, and it passes the request and the action array to the
 * dispatcher only when the name equals the root manager name and the pair authenticates; otherwise
 * it throws.
 */
package com.fr.web.core.actions;

import com.fr.data.NetworkHelper;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.PrivilegeManagerProvider;
import com.fr.privilege.authentication.UsernamePasswordAuthentication;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.impl.NoSessionIDService;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 
 * Log management actions, only available to the root manager.
 *
 */
public class FrLogService extends NoSessionIDService {
	/**
	 * Passed whole to the dispatcher on each authorized request.
	 */
	private ActionNoSessionCMD[] cmdActions = new ActionNoSessionCMD[] {
			new LogManagerPageAction(), 
			new EmbeddedLogReportAction(), 
			new LogQueryAction(),
			new ExportLogReportletAction(), 
			new LogDetailAction(), 
			new PrintLogAction(),
			new LogStatisticsAction(),
			new LogSearchAction(),
			new LogChartAction(),
			new LogSettingAction(),
			new LogConfigAction()
			};

	public FrLogService() {}

	public String actionOP() {
		return "fr_log";
	}

	public void process(HttpServletRequest req, HttpServletResponse res, String reportlet)
			throws Exception {
		//必须是超级用户
        PrivilegeManagerProvider secretManager = PrivilegeManager.getProviderInstance();
        String username = NetworkHelper.getHTTPRequestParameter(req, "fr_username");
        if (!StringUtils.isEmpty(username)) {
	        // && short-circuits, so the password is checked only for the root name;
	        // fr_username=guest throws without authenticating.
	        if (ComparatorUtils.equals(username, secretManager.getRootManagerName())
	        		&& new UsernamePasswordAuthentication(username, NetworkHelper.getHTTPRequestParameter(req, "fr_password")).doAuthentication()) {
	        	WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, cmdActions);
	        }else{
	        	throw new RuntimeException(Inter.getLocText("FR-Engine_No_Priviledege"));
	        }
		}else{
        	// Same localized message as a failed check, so a missing name and a wrong password
        	// look alike to the caller.
        	throw new RuntimeException(Inter.getLocText("FR-Engine_No_Priviledege"));
        }
	}
}
