package com.fr.web.reportlet;

import com.fr.main.TemplateWorkBook;
import com.fr.main.impl.WorkBook;
import com.fr.report.stable.fun.Actor;
import com.fr.stable.web.SessionProvider;
import com.fr.web.WebletException;
import com.fr.web.core.Reportlet;
import com.fr.web.request.ReportletRequest;

import java.io.InputStream;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * The reportlet of a template the program carries in its class path (e.g. the log templates),
 * viewed by a given actor with given parameters.
 */
public class EmbeddedTplReportlet extends Reportlet {

    private final String tplPath;
    private final Actor actor;
    private final Map parameterMap;

    /**
     * @param tplPath the class path of the template, e.g. "/com/fr/web/log/logexe.cpt"
     */
    public EmbeddedTplReportlet(String tplPath, Actor actor, Map parameterMap) {
        this.tplPath = tplPath;
        this.actor = actor;
        this.parameterMap = parameterMap;
    }

    public Actor getActor() {
        return actor;
    }

    /**
     * The request is not read: every viewer runs as the actor given.
     */
    protected Actor createActor(HttpServletRequest req) {
        return actor;
    }

    /**
     * The session runs the template with the request's parameters and this reportlet's.
     */
    public SessionProvider createSessionIDInfor(HttpServletRequest request, String remoteAddress, Map parameterMap) throws WebletException {
        // This reportlet's parameters go in after the request's, so on a shared name they win. The
        // caller's map is changed in place.
        parameterMap.putAll(this.parameterMap);
        return super.createSessionIDInfor(request, remoteAddress, parameterMap);
    }

    /**
     * @return the template read from the class path
     */
    public TemplateWorkBook createReport(ReportletRequest req) throws WebletException {
        // A path starting with "/" is read from the root of the class path; one without is read
        // relative to this class's package.
        InputStream in = EmbeddedTplReportlet.class.getResourceAsStream(tplPath);
        if (in == null) {
            // A missing template fails with its path as the message.
            throw new WebletException(tplPath);
        }
        WorkBook book = new WorkBook();
        try {
            book.readStream(in);
        } catch (Exception e) {
            // Any failure to read the template becomes a WebletException carrying its message.
            throw new WebletException(e.getMessage());
        }
        return book;
    }
}
