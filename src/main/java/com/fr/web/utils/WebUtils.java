package com.fr.web.utils;

import com.fr.base.TemplateUtils;
import com.fr.data.NetworkHelper;
import com.fr.general.ModuleContext;
import com.fr.main.FineBook;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Device;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Request parameters and answers of the web services.
 */
public class WebUtils {

    private static final String DEFAULT_ENCODING = "UTF-8";
    /** The address of a class path resource, relative to the servlet's pages. */
    private static final String RESOURCE_URL = "ReportServer?op=resource&resource=";

    private WebUtils() {
    }

    /**
     * @return the request parameter of that name, null where it has none
     */
    public static String getHTTPRequestParameter(HttpServletRequest req, String name) {
        // Every single-name read in this class goes through here.
        return NetworkHelper.getHTTPRequestParameter(req, name);
    }

    /**
     * @return the first of the named request parameters that the request has, null where it has none
     */
    public static String getHTTPRequestParameter(HttpServletRequest req, String[] names) {
        // Names are tried in order: where a request gives both "reportlet" and "formlet",
        // "reportlet" wins.
        for (String name : names) {
            String value = getHTTPRequestParameter(req, name);
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    /**
     * @return true where the parameter is "true", whatever its case
     */
    public static boolean getHTTPRequestBoolParameter(HttpServletRequest req, String name) {
        // A missing parameter gives false, as does any text but "true".
        return Boolean.parseBoolean(getHTTPRequestParameter(req, name));
    }

    /**
     * @return the parameter as an int, 0 where it is missing or no number
     */
    public static int getHTTPRequestIntParameter(HttpServletRequest req, String name) {
        return getHTTPRequestIntParameter(req, name, 0);
    }

    /**
     * @return the parameter as an int, the default where it is missing or no number
     */
    public static int getHTTPRequestIntParameter(HttpServletRequest req, String name, int defaultValue) {
        return NetworkHelper.getHTTPRequestIntParameter(req, name, defaultValue);
    }

    /**
     * @return the page the request's "pn" names, 0 where it names none
     */
    public static int receivePageNumber(HttpServletRequest req) {
        // Pages start from whatever "pn" gives; a missing or bad one gives 0.
        return getHTTPRequestIntParameter(req, "pn", 0);
    }

    /**
     * @return a writer of an HTML answer in UTF-8
     */
    public static PrintWriter createPrintWriter(HttpServletResponse res) throws IOException {
        return createPrintWriter(res, DEFAULT_ENCODING);
    }

    /**
     * @return a writer of an HTML answer in the encoding, over the response's output stream (which
     * the caller may have taken already); it must be flushed
     */
    public static PrintWriter createPrintWriter(HttpServletResponse res, String encoding) throws IOException {
        // The header names the same encoding the writer encodes with, so the browser reads the
        // bytes as written.
        res.setContentType("text/html;charset=" + encoding);
        // The stream, not getWriter, is used: a response refuses getWriter once its stream is
        // taken, so this also serves a caller that took it.
        return new PrintWriter(new OutputStreamWriter(res.getOutputStream(), encoding));
    }

    /**
     * Writes the text as the whole answer.
     */
    public static void printAsString(HttpServletResponse res, String text) throws Exception {
        PrintWriter writer = createPrintWriter(res);
        // Flushed, then closed: the answer ends here and nothing more may be written.
        writer.print(text);
        writer.flush();
        writer.close();
    }

    /**
     * Writes a JSON object or array as the whole answer.
     */
    public static void printAsJSON(HttpServletResponse res, Object json) throws Exception {
        // A null is written as the text "null".
        printAsString(res, String.valueOf(json));
    }

    /**
     * Writes the class path page template at the path, with the values of the map put in, as HTML.
     */
    public static void writeOutTemplate(String path, HttpServletResponse res, Map map) throws IOException {
        res.setContentType("text/html;charset=" + DEFAULT_ENCODING);
        PrintWriter writer = createPrintWriter(res);
        writer.print(TemplateUtils.renderTemplate(path, map));
        // Flushed but not closed, so the caller may write more after the template.
        writer.flush();
    }

    /**
     * @return the device the request comes from, told by its User-Agent
     */
    public static Device getDevice(HttpServletRequest req) {
        // A request without a User-Agent gives the device null.
        return new Device(req.getHeader("User-Agent"));
    }

    /**
     * @return the language the request asks for in "fr_locale" (as "zh_CN"), else its browser's
     */
    public static Locale getLocale(HttpServletRequest req) {
        String locale = getHTTPRequestParameter(req, "fr_locale");
        // A missing or empty "fr_locale" falls back to the browser's language.
        if (StringUtils.isEmpty(locale)) {
            return req.getLocale();
        }
        // "zh_CN" gives language zh and country CN, "en" language en; parts after the second are
        // not read.
        String[] parts = locale.split("_");
        return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
    }

    /**
     * @return the title of the report a request views: the path of its reportlet or formlet
     */
    public static String getReportTitleFromRequest(HttpServletRequest req) {
        return getHTTPRequestParameter(req, new String[]{"reportlet", "formlet"});
    }

    /**
     * @return the value in a form JSON takes: text, numbers, booleans and JSON as they are, null as
     * "", a date as its text, an array's items each so, an attachment as its config, anything else
     * as its text
     */
    public static Object object2JSONable(Object value) {
        // Null becomes "", not JSON null.
        if (value == null) {
            return "";
        }
        if (value instanceof String || value instanceof Number || value instanceof Boolean
                || value instanceof com.fr.json.JSONObject || value instanceof com.fr.json.JSONArray) {
            return value;
        }
        if (value instanceof java.util.Date) {
            // No format is given, so a date is written as default text.
            return com.fr.base.Style.valueToText(value, null);
        }
        if (value instanceof com.fr.general.FArray) {
            com.fr.json.JSONArray array = new com.fr.json.JSONArray();
            for (int i = 0; i < ((com.fr.general.FArray) value).length(); i++) {
                // Items are turned each in turn, so an array inside an array becomes a JSON array
                // inside one.
                array.put(object2JSONable(((com.fr.general.FArray) value).elementAt(i)));
            }
            return array;
        }
        // Anything not named above is sent as its toString.
        return value instanceof com.fr.cache.Attachment ? ((com.fr.cache.Attachment) value).toConfig() : value.toString();
    }

    /**
     * @return the parameters of the request by name, each with its first value, for a session or a
     * run of a template
     */
    public static Map parameters4SessionIDInfor(HttpServletRequest req) {
        Map parameters = new HashMap();
        // Parameter names are taken from the request as given; the values come through
        // getHTTPRequestParameter.
        for (Enumeration names = req.getParameterNames(); names.hasMoreElements(); ) {
            String name = (String) names.nextElement();
            parameters.put(name, getHTTPRequestParameter(req, name));
        }
        return parameters;
    }

    /**
     * @return the parameters of the request as {@link #parameters4SessionIDInfor} gives them, with
     * the values the user's HTTP session keeps (those a sign-in put there) under the names the
     * request does not carry itself
     */
    public static Map parameters4SessionIDInforContainMPCache(HttpServletRequest req) {
        Map parameters = parameters4SessionIDInfor(req);
        // false: no session is made, so a request without one gets its own parameters only.
        javax.servlet.http.HttpSession session = req.getSession(false);
        if (session != null) {
            for (Enumeration names = session.getAttributeNames(); names.hasMoreElements(); ) {
                String name = (String) names.nextElement();
                // A name the request carries keeps the request's value; the session only fills
                // gaps.
                if (!parameters.containsKey(name)) {
                    parameters.put(name, session.getAttribute(name));
                }
            }
        }
        return parameters;
    }

    /**
     * @return the value in a form a JSON answer carries: an image as {"src": its PNG data URL}
     * drawn width x height pixels, anything else as {@link #object2JSONable(Object)} gives it
     */
    public static Object object2JSONable(Object value, int width, int height) {
        if (value instanceof java.awt.Image) {
            java.awt.Image image = (java.awt.Image) value;
            // The image is at least 1 x 1, since BufferedImage refuses a size of 0 or less; a size
            // of 0 then gives a blank 1 x 1 image.
            java.awt.image.BufferedImage drawn = new java.awt.image.BufferedImage(Math.max(width, 1), Math.max(height, 1),
                    java.awt.image.BufferedImage.TYPE_INT_ARGB);
            java.awt.Graphics2D g = drawn.createGraphics();
            g.drawImage(image, 0, 0, width, height, null);
            // The graphics are released before the image is encoded.
            g.dispose();
            try {
                return com.fr.json.JSONObject.create().put("src", "data:image/png;base64," + com.fr.base.Base64.encode(drawn, "png"));
            } catch (Exception e) {
                // Where encoding fails the answer is an empty string, not an object with "src".
                return StringUtils.EMPTY;
            }
        }
        return object2JSONable(value);
    }

    /**
     * @return the script tags of the files the modules give the web client, for a page of no book
     */
    public static String getJSLinks(Calculator calculator) {
        // A null book stands for a page of no book.
        return getJSLinks(calculator, null);
    }

    /**
     * @return the link tags of the style sheets the modules give the web client, for a page of no
     * book
     */
    public static String getCSSLinks(Calculator calculator) {
        return getCSSLinks(calculator, null);
    }

    /**
     * @return the script tags of the scripts the modules give the web client, for the page of the
     * book
     */
    public static String getJSLinks(Calculator calculator, FineBook book) {
        StringBuilder links = new StringBuilder();
        // One tag for each file, in the order the modules give them.
        for (String path : ModuleContext.getFiles4WebClient()) {
            // The path follows "resource=" as given: "a/b.js" gives
            // ReportServer?op=resource&resource=a/b.js.
            links.append("<script type=\"text/javascript\" src=\"").append(RESOURCE_URL).append(path).append("\"></script>\n");
        }
        return links.toString();
    }

    /**
     * @return the link tags of the style sheets the modules give the web client, for the page of
     * the book
     */
    public static String getCSSLinks(Calculator calculator, FineBook book) {
        StringBuilder links = new StringBuilder();
        // One link tag for each style sheet, in the order the modules give them, built as the
        // script tags are.
        for (String path : ModuleContext.getCssFiles4WebClient()) {
            links.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"").append(RESOURCE_URL).append(path).append("\"/>\n");
        }
        return links.toString();
    }
}
