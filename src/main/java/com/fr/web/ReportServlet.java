package com.fr.web;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.base.LocalEnv;
import com.fr.base.cronscheduler.CronScheduler;
import com.fr.data.NetworkHelper;
import com.fr.general.ModuleContext;
import com.fr.stable.fun.Service;
import com.fr.stable.web.ServletContext;
import com.fr.stable.web.Weblet;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.utils.WebUtils;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The servlet the web container calls: it makes WEB-INF the current environment, reads the server
 * settings, starts the engine module and the scheduled methods, and hands each request to the
 * service of its op, or, without an op, to the weblet it asks for (e.g. "reportlet=demo.cpt").
 */
public class ReportServlet extends HttpServlet {

    @Override
    public void init() throws ServletException {
        FRContext.setCurrentEnv(new LocalEnv(getServletContext().getRealPath("/WEB-INF")));
        // the server settings of WEB-INF/resources/config.xml, read before the modules start
        ConfigManager.getProviderInstance();
        ModuleContext.startModule("com.fr.report.module.EngineModule");
        CronScheduler.start();
        ServletContext.fireServletStartListener();
    }

    @Override
    public void destroy() {
        CronScheduler.stop();
        ServletContext.fireServletStopListener();
    }

    @Override
    protected void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        String op = WebUtils.getHTTPRequestParameter(req, "op");
        try {
            Weblet weblet = op == null ? ModuleContext.createWeblet(req) : null;
            if (weblet != null) {
                weblet.dealWeblet(req, res);
                return;
            }
            Service service = ModuleContext.getService(op);
            if (service == null) {
                ErrorHandlerHelper.getErrorHandler().error(req, res, "Unknown op \"" + op + "\".");
                return;
            }
            service.process(req, res, op, NetworkHelper.getHTTPRequestSessionIDParameter(req));
        } catch (Exception e) {
            try {
                ErrorHandlerHelper.getErrorHandler().error(req, res, e);
            } catch (Exception ex) {
                throw new ServletException(ex);
            }
        }
    }
}
