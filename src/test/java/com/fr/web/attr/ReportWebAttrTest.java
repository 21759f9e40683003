package com.fr.web.attr;

import com.fr.report.core.ReportUtils;
import com.fr.stable.xml.XMLTestSupport;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * How a template's pages are written comes from its web attributes, with the page view's defaults
 * where it sets none.
 */
public class ReportWebAttrTest {

    @Test
    public void pageSettingsAreReadWrittenAndDefaulted() throws Exception {
        ReportWebAttr attr = XMLTestSupport.read(
                "<ReportWebAttr><WebPage isViewAtCenter=\"false\" isTDHeavy=\"true\"/></ReportWebAttr>", new ReportWebAttr());
        // The attribute is written out and read again, so the check covers both reading and
        // writing.
        ReportWebAttr again = XMLTestSupport.read(XMLTestSupport.write(attr), new ReportWebAttr());
        // The two values set in the XML survive the round trip. The paint model, set nowhere,
        // stays false.
        assertEquals("false true false", ReportUtils.isWebPageViewAtCenter(again) + " "
                + ReportUtils.isWebPageTDHeavy(again) + " " + ReportUtils.isWebPagePaintModel(again));
        // With no attribute or an empty one, the page view's defaults apply: centred true, TD
        // heavy false, paint model false.
        assertEquals("true false false", ReportUtils.isWebPageViewAtCenter(null) + " "
                + ReportUtils.isWebPageTDHeavy(new ReportWebAttr()) + " " + ReportUtils.isWebPagePaintModel(null));
    }
}
