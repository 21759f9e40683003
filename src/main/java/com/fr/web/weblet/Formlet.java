/*
 * Base class for form weblets. Subclasses supply createForm, and this class turns its result into
 * a FormSessionIDInfor with common-access authentication and the client's device type. dealWeblet
 * passes requests to FormletDealWith only after checking that the license supports forms. tplPath
 * is protected so that subclasses set and read it directly.
 */
package com.fr.web.weblet;

import com.fr.base.vcs.DesignerMode;
import com.fr.form.main.Form;
import com.fr.license.exception.RegistEditionException;
import com.fr.license.function.VT4FR;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.stable.web.SessionProvider;
import com.fr.stable.web.Weblet;
import com.fr.web.Browser;
import com.fr.web.core.FormSessionIDInfor;
import com.fr.web.core.reserve.FormletDealWith;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 模板Formlet
 */
public abstract class Formlet implements Weblet {

	protected String tplPath;

	public SessionProvider createSessionIDInfor(HttpServletRequest request,
			String sessionID, Map parameterMap)
					throws Exception {
		// createForm runs before the session object is built, so if it throws, no session is
		// created.
		String deviceType = Browser.resolve(request).toString();
		FormSessionIDInfor sessionIDInfor = new FormSessionIDInfor(sessionID, createForm(request), tplPath, parameterMap,
                AuthenticationFactory.exAuth4CommonAccess(request), deviceType);

		Object mode = request.getParameter("mode");
        if (mode != null) {
            // An optional "mode" parameter sets the designer mode, and a name that is not one of
            // the constants makes valueOf throw.
            sessionIDInfor.setDesignerMode(DesignerMode.valueOf(mode.toString()));
        }

        return sessionIDInfor;
	}

	protected abstract Form createForm(HttpServletRequest req) throws Exception;
	
	public boolean isSessionOccupy() {
		return true;
	}
	
	/**
     * 设置Formlet的模板路径
     * @param formletPath formlet的路径 
     */
    public void setTplPath(String formletPath) {
        this.tplPath = formletPath;
    }

	public void dealWeblet(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		// Rejects the request with RegistEditionException before any form is loaded when the
		// license lacks form support.
		if (!VT4FR.Form.support()) {
            throw new RegistEditionException(VT4FR.Form);
        }

        FormletDealWith.dealWithFormlet(req, res, this);
    }
    
}
