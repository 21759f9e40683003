/*
 * Answers the command design_get_designer_version by writing the designer version constant as raw
 * bytes to the response body, then flushing and closing the stream. Request parameters, the user
 * environment and the file lock are not used.
 */
package com.fr.web.core.actions;

import com.fr.stable.ProductConstants;
import com.fr.web.remoteuser.UserEnv;

import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DesignVersionAction extends UserActionCMD {

	public DesignVersionAction(){
	}

	@Override
	public String getCMD() {
		return "design_get_designer_version";
	}

	/**
	 * 处理操作
	 * 
	 * @param request
	 *            请求
	 * @param response
	 *            响应
	 * @throws Exception
	 *             servlet异常
	 */
	@Override
	public void actionCMD4User(HttpServletRequest request, HttpServletResponse response, UserEnv env, Object fileLock) throws Exception {
		OutputStream outputStream = response.getOutputStream();
		// getBytes() without a charset encodes with the platform default encoding.
		outputStream.write(ProductConstants.DESIGNER_VERSION.getBytes());
		outputStream.flush();
		outputStream.close();
	}
	
}
