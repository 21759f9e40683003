/*
 * Serves the Acrobat Reader loading dialog for the "acrobat_reader_dialog" command by rendering a
 * classpath HTML template into a UTF8 writer on the response, then flushing and closing that
 * writer.
 */
package com.fr.web.core.actions;

import com.fr.base.TemplateUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 返回加载Acrobat Reader的对话框页面
 *
 */
public class AcrobatReaderDialogAction extends ActionNoSessionCMD {
    public String getCMD() {
        return "acrobat_reader_dialog";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        // The template gets no values, so the parameter map stays empty.
        Map parameters = new HashMap();
        PrintWriter writer = WebUtils.createPrintWriter(res, "UTF8");
        TemplateUtils.dealWithTemplate("/com/fr/web/core/dialog/loadAcrobatReader.html", writer, parameters);
        writer.flush();
        writer.close();
    }
}
