/*
 * Prints one report page fetched from a server. print builds a page URL from the servlet URL,
 * downloads the page XML, parses it and caches the result by index, so repeated calls for that
 * index reuse it. The cache also keeps the first page that carried report settings, so later pages
 * can be fetched without settings and borrow them.
 */
package com.fr.page;

import com.fr.base.FRContext;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

public class SinglePagePrintable implements Printable, PaperSettingGetter, BaseSinglePagePrintable {
    public static final String XML_TAG = "REPORTPAGE";
    private URL servletURL;
    private PaperSettingProvider paperSetting;
    /**
     * A value of 0 or more replaces the page index the print system passes in. The three-argument
     * constructor sets it to 0, and the single-argument one leaves it at 0 with no cache or URL.
     */
    private int realIndex;
    private BaseSingleReportCache cache;
    private boolean readreportsettings = true;
    private double scaleFactor = 1.0D;

    public SinglePagePrintable(PaperSettingProvider paperSetting) {
        this.paperSetting = paperSetting;
    }

    public SinglePagePrintable(URL servletURL, PaperSettingProvider paperSetting, BaseSingleReportCache cache) {
        this(servletURL, paperSetting, 0, cache);
    }

    public SinglePagePrintable(URL servletURL, PaperSettingProvider paperSetting, int realIndex, BaseSingleReportCache cache) {
        this.servletURL = servletURL;
        this.paperSetting = paperSetting;
        this.cache = cache;
        this.realIndex = realIndex;
    }

    public void setReadreportsettings(boolean readreportsettings) {
        this.readreportsettings = readreportsettings;
    }

    public PaperSettingProvider getPaperSetting() {
        return this.paperSetting;
    }

    public void setScaleFactor(double scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
        ReportPageProvider rp = null;
        if (this.realIndex >= 0) {
            pageIndex = this.realIndex;
        }

        // Downloads only when the cached page belongs to a different index.
        if (this.cache.getOldIndex() != pageIndex) {
            try {
                String parateStr = "op=fr_applet&cmd=printIndexPage&pageIndex=" + pageIndex;
                // Rewrites the print query into a page request. For example,
                // "...?op=fr_applet&cmd=print&x=1" with index 3 becomes
                // "...?op=fr_applet&cmd=printIndexPage&pageIndex=3&x=1".
                String url = this.servletURL.toString().replaceAll("op=fr_applet&cmd=print", parateStr);
                // Settings are left out of the request only when reading them is off and a page
                // with settings is already cached.
                boolean needNoRS = !this.readreportsettings && this.cache.getFirstRSSPage() != null;
                if (needNoRS) {
                    url = url + "&noreadreportsettings=true";
                }

                URL rpServiceURL = new URL(url);
                PageXmlOperator operator = new PageXmlOperator();
                InputStream is = rpServiceURL.openStream();
                StringBuffer buf = new StringBuffer();
                String line = null;
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));

                // Joins the lines with '\n' and drops the final newline.
                while((line = reader.readLine()) != null) {
                    if (buf.length() > 0) {
                        buf.append('\n');
                    }

                    buf.append(line);
                }

                rp = operator.deXmlizable(buf.toString());
                this.cache.setOldReportPage(rp, pageIndex);
                // A page fetched without settings takes them from the cached first page. Both
                // casts require XMLReportPage instances.
                if (!this.readreportsettings && this.cache.getFirstRSSPage() != null) {
                    ((ReportPage.XMLReportPage)rp).rsettings = ((ReportPage.XMLReportPage)this.cache.getFirstRSSPage()).rsettings;
                } else if (this.readreportsettings) {
                    // While settings are being read, every newly fetched page replaces the cached
                    // settings page.
                    this.cache.setFirstRSSPage(rp);
                }

                is.close();
            } catch (IOException e) {
                FRContext.getLogger().error(e.getMessage(), e);
                // IO failures are logged and rethrown as a PrinterException that keeps the
                // original exception as its cause.
                PrinterException pe = new PrinterException(e.getMessage());
                pe.initCause(e);
                throw pe;
            }
        } else {
            rp = this.cache.getOldReportPage();
        }

        ((Graphics2D)graphics).scale(this.scaleFactor, this.scaleFactor);
        // The page index passed on here is realIndex when one is set, and the graphics has already
        // been scaled by scaleFactor.
        return rp.print(graphics, pageFormat, pageIndex);
    }
}
