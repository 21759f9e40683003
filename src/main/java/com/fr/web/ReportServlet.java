package com.fr.web;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.base.LocalEnv;
import com.fr.base.cronscheduler.CronScheduler;
import com.fr.data.NetworkHelper;
import com.fr.general.FRLogger;
import com.fr.general.ModuleContext;
import com.fr.report.module.CheckMultiLicThread;
import com.fr.stable.fun.Service;
import com.fr.stable.web.ServletContext;
import com.fr.stable.web.Weblet;
import com.fr.web.core.actions.ReportLogAppender;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.utils.WebUtils;

import java.io.IOException;

import org.apache.log4j.Logger;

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

    private static final String LOG4J_APPENDER = "com.fr";

    @Override
    public void init() throws ServletException {
        // Comes first, because the settings and modules after it read from this WEB-INF.
        FRContext.setCurrentEnv(new LocalEnv(getServletContext().getRealPath("/WEB-INF")));
        // the server settings of WEB-INF/resources/config.xml, read before the modules start
        ConfigManager.getProviderInstance();
        // an error logged through log4j is recorded as the program's own errors are
        Logger.getRootLogger().addAppender(new ReportLogAppender(LOG4J_APPENDER));
        // Started after the settings are read and before the scheduler and the start listeners.
        ModuleContext.startModule("com.fr.report.module.EngineModule");
        CronScheduler.start();
        ServletContext.fireServletStartListener();
        startMultiLicCheck();
    }

    /**
     * Starts the check that no other server on this machine runs with the same licence file (its
     * socket is let go when the servlet stops), and logs whether it ended or waits for one.
     */
    private static void startMultiLicCheck() {
        CheckMultiLicThread check = CheckMultiLicThread.getInstance();
        check.startCheck();
        try {
            // Waits at most a second, so init is not held up by a check that keeps waiting. An
            // interrupt is passed on by restoring the flag.
            check.join(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        FRContext.getLogger().info(check.isAlive() ? "The multi-licence check waits on 127.0.0.1." : "The multi-licence check ran and ended.");
    }

    @Override
    public void destroy() {
        CronScheduler.stop();
        ServletContext.fireServletStopListener();
        // Removed by the same name it was added under in init.
        Logger.getRootLogger().removeAppender(LOG4J_APPENDER);
    }

    @Override
    protected void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        String op = WebUtils.getHTTPRequestParameter(req, "op");
        try {
            // A request with an op never goes to a weblet.
            Weblet weblet = op == null ? ModuleContext.createWeblet(req) : null;
            if (weblet != null) {
                weblet.dealWeblet(req, res);
                return;
            }
            Service service = ModuleContext.getService(op);
            if (service == null) {
                // An unknown op is answered through the error handler rather than thrown.
                ErrorHandlerHelper.getErrorHandler().error(req, res, "Unknown op \"" + op + "\".");
                return;
            }
            service.process(req, res, op, NetworkHelper.getHTTPRequestSessionIDParameter(req));
        } catch (Exception e) {
            try {
                ErrorHandlerHelper.getErrorHandler().error(req, res, e);
            } catch (Exception ex) {
                // Where even the error answer fails, the exception is handed to the container.
                throw new ServletException(ex);
            }
        } finally {
            // a request of a designer tags its thread, which serves other requests next
            FRLogger.getLogger().setThreadLocal(null);
        }
    }
}
