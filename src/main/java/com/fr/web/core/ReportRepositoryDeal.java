package com.fr.web.core;

import com.fr.base.ParameterMapNameSpace;
import com.fr.base.TemplateUtils;
import com.fr.script.Calculator;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.web.Browser;
import com.fr.stable.web.Device;
import com.fr.stable.web.Repository;
import com.fr.web.ImageDataUrlCacheManager;
import com.fr.web.utils.WebUtils;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.Base64;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;

/**
 * The repository of a request on a report session.
 */
public class ReportRepositoryDeal implements Repository {

    private static final int DEFAULT_RESOLUTION = 96;

    private final HttpServletRequest req;
    private final SessionIDInfor sessionIDInfor;
    private final int resolution;

    public ReportRepositoryDeal(HttpServletRequest req, SessionIDInfor sessionIDInfor) {
        this(req, sessionIDInfor, DEFAULT_RESOLUTION);
    }

    public ReportRepositoryDeal(HttpServletRequest req, SessionIDInfor sessionIDInfor, int resolution) {
        this.req = req;
        this.sessionIDInfor = sessionIDInfor;
        this.resolution = resolution;
    }

    /**
     * The repository of the request on the open session of the id.
     */
    public ReportRepositoryDeal(HttpServletRequest req, String sessionID) {
        this(req, SessionDealWith.getSessionIDInfor(sessionID));
    }

    public Browser getBrowser() {
        return com.fr.web.Browser.resolve(req);
    }

    public HttpServletRequest getHttpServletRequest() {
        return req;
    }

    public String getHTTPRequestParameter(String name) {
        return WebUtils.getHTTPRequestParameter(req, name);
    }

    public Device getDevice() {
        return WebUtils.getDevice(req);
    }

    public String getSessionID() {
        return sessionIDInfor.getSessionID();
    }

    public String getServletURL() {
        // For example "/app" and "/report" give "/app/report", the base of the links below.
        return req.getContextPath() + req.getServletPath();
    }

    public int getResolution() {
        return resolution;
    }

    /**
     * @return a calculator that knows the parameters the session's template runs with
     */
    public CalculatorProvider getCalculator() {
        // A new calculator each call, so name spaces pushed by one caller do not reach the next.
        Calculator calculator = Calculator.createCalculator();
        calculator.pushNameSpace(ParameterMapNameSpace.create(sessionIDInfor.getParameterMap4Execute()));
        return calculator;
    }

    public java.util.Map getReportParameterMap() {
        // Sessions that are not a ReportSession start from an empty map. The executed values are
        // put over the template's, so they win where a name is in both.
        java.util.Map map = com.fr.script.CalculatorMap.create(sessionIDInfor instanceof ReportSession
                ? ((ReportSession) sessionIDInfor).getParameterMap() : java.util.Collections.EMPTY_MAP);
        map.putAll(sessionIDInfor.getParameterMap4ExecuteAll());
        return map;
    }

    public String i18n(String text) {
        return TemplateUtils.render(text);
    }

    /**
     * An image is written into the page as its data URL; a widget is fetched by its name from the
     * widget service of the session; a reportlet (its path) is viewed by the servlet.
     */
    public String checkoutObject(Object object, String kind) {
        try {
            if ("image".equals(kind)) {
                // an image shown again in the session's pages is not encoded again
                String key = String.valueOf(System.identityHashCode(object));
                String sessionID = getSessionID();
                String url = ImageDataUrlCacheManager.getInstance().getImageUrl(sessionID, key);
                if (url == null) {
                    url = "data:image/png;base64," + Base64.getEncoder().encodeToString(toPNG((Image) object));
                    // Without a session id the URL is made anew each time and not kept.
                    if (sessionID != null) {
                        ImageDataUrlCacheManager.getInstance().putImageUrl(sessionID, key, url);
                    }
                }
                return url;
            }
            // The name is URL encoded so that "&", "=" or "?" in it do not break the query.
            // UnsupportedEncodingException is an IOException, hence the catch.
            String name = URLEncoder.encode(String.valueOf(object), "UTF-8");
            if ("widget".equals(kind)) {
                return getServletURL() + "?op=widget&sessionID=" + getSessionID() + "&widgetname=" + name;
            }
            if ("reportlet".equals(kind)) {
                return getServletURL() + "?reportlet=" + name;
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // A kind other than image, widget or reportlet is refused with the kind as message.
        throw new IllegalArgumentException(kind);
    }

    private static byte[] toPNG(Image image) throws IOException {
        // The image must be loaded: an unknown size is -1, and BufferedImage refuses it. ARGB
        // keeps transparent areas in the PNG.
        BufferedImage buffered = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_ARGB);
        buffered.getGraphics().drawImage(image, 0, 0, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(buffered, "png", out);
        return out.toByteArray();
    }
}
