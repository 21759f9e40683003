/*
 * Wraps another Formlet. Forms it creates are wrapped with a class path in a WebClassForm, and
 * session creation is passed to the wrapped formlet, so the wrapped formlet's own createForm
 * supplies the session's form.
 */
package com.fr.web.weblet;

import com.fr.form.main.Form;
import com.fr.form.main.WebClassForm;
import com.fr.stable.web.SessionProvider;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class WebClassFormlet extends Formlet {

	private Formlet formlet;
	private String classPath;

	public WebClassFormlet(String classPath, Formlet formlet) {
		this.formlet = formlet;
		this.classPath = classPath;
		// Copies the wrapped formlet's template path, and createForm copies it again after every
		// call, so tplPath follows any change the wrapped formlet makes.
		this.tplPath = formlet.tplPath;
	}

	/**
	 * 创建Form
	 * 
	 * @param req
	 *            HTTP请求
	 */

	protected Form createForm(HttpServletRequest req) throws Exception {
		Form form = formlet.createForm(req);
		this.tplPath = formlet.tplPath;
		// A null form from the wrapped formlet is returned as null instead of being wrapped.
		if (form != null) {
			return new WebClassForm(form, classPath);
		}
		return null;
	}

	public void setParameterMap(Map map) {
	}

	public SessionProvider createSessionIDInfor(HttpServletRequest req,
			String sessionID, Map map) throws Exception {
		return formlet.createSessionIDInfor(req, sessionID, map);
	}

}
