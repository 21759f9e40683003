/*
 * Renders the form body as JSON for mobile clients, after checking that the license allows mobile
 * display. The FormJsonCMD base calls writeContent once for each report index to be written.
 */
package com.fr.web.core.actions;

import com.fr.form.FormElementCaseProvider;
import com.fr.license.exception.RegistEditionException;
import com.fr.license.function.VT4FR;
import com.fr.page.PageSetProvider;
import com.fr.web.core.SessionIDInfor;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;

/**
 * 手机模式下的加载内容
 *
 */
public class LoadContentMobileCMD extends FormJsonCMD {
    public LoadContentMobileCMD() {
    }

    @Override
    public String getCMD() {
        return "load_content_mobile";
    }

    @Override
    public void writeContent(int reportIndex, HttpServletRequest req,
                             SessionIDInfor currentSessionIDInfor, PrintWriter jsonArrayStr, String sessionID,
                             FormElementCaseProvider formElementCase, PageSetProvider pb) {
        //jason-形式加载模板主体
        if( ! VT4FR.MobileShow.support() ){
            //检测下手机首页模块权限
            throw new RegistEditionException(VT4FR.MobileShow);
        }
        // The element case writes its own JSON tag straight into the shared writer.
        formElementCase.toJsonTag(reportIndex, req,
                currentSessionIDInfor, jsonArrayStr, sessionID, pb);
    }
}
