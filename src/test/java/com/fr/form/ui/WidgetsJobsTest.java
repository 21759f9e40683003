package com.fr.form.ui;

import com.fr.base.Style;
import com.fr.form.main.parameter.FormParameterUI;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.main.impl.WorkBookTemplateDelegate;
import com.fr.script.Calculator;
import com.fr.stable.ActorFactory;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLTestSupport;
import com.fr.stable.xml.XMLWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.WebAppTestSupport;
import com.fr.web.cache.ReportCacheManager;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import org.junit.BeforeClass;
import org.junit.Test;

import java.awt.image.BufferedImage;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * The widgets of widgets.cpt through op=widget, on a session made as the view makes it just behind
 * its licence check.
 */
public class WidgetsJobsTest {

    /**
     * The session and its parameter panel are shared by all tests.
     */
    private static String sessionID;
    private static FormParameterUI panel;

    @BeforeClass
    public static void openSession() throws Exception {
        WebAppTestSupport.start();
        ReportSessionIDInfor infor = new ReportSessionIDInfor("127.0.0.1", new HashMap(), new WorkBookTemplateDelegate(
                ReportCacheManager.getInstance().getReportEntry("widgets.cpt"), false), "widgets.cpt", ActorFactory.getActor("page"), null);
        sessionID = SessionDealWith.addSession(infor);
        // Asking for the page builds the parameter panel that is stored under "paramsheet". The
        // panel is read only after this call.
        WebAppTestSupport.get("op=fr_view&cmd=pw_init_page&sessionID=" + sessionID);
        panel = (FormParameterUI) infor.getAttribute("paramsheet");
    }

    private static String widget(String query) throws Exception {
        // Every call goes to op=widget on the shared session.
        return WebAppTestSupport.get("op=widget&sessionID=" + sessionID + "&" + query);
    }

    @Test
    public void checkBoxGroupGivesTheProductsOfItsDictionary() throws Exception {
        // The dictionary gives all 4 products in order, with the value "1" for the text "Green
        // Tea".
        JSONArray items = new JSONArray(widget("cmd=getdata&widgetname=products"));
        assertEquals(4, items.length());
        assertEquals("1", items.getJSONObject(0).getString("value"));
        assertEquals("Green Tea", items.getJSONObject(0).getString("text"));
        assertEquals("Cheddar", items.getJSONObject(3).getString("text"));
    }

    @Test
    public void treeGivesTheFirstLayerThenTheChildrenOfANodeByItsPath() throws Exception {
        // Without an id, only the first layer of the tree comes back: two roots.
        JSONArray roots = new JSONArray(widget("cmd=getdata&widgetname=region"));
        assertEquals(2, roots.length());
        assertEquals("Europe", roots.getJSONObject(0).getString("text"));
        assertEquals("2", roots.getJSONObject(1).getString("id"));
        // Children are asked for by the id and value of their node. Child ids extend the parent's
        // path with "-", so the first child of 1 is 1-1.
        JSONArray europe = new JSONArray(widget("cmd=getdata&widgetname=region&id=1&value=Europe"));
        assertEquals(2, europe.length());
        assertEquals("1-1", europe.getJSONObject(0).getString("id"));
        assertEquals("Sweden", europe.getJSONObject(0).getString("value"));
        // Sweden has a layer under it, Spain has none.
        assertTrue(europe.getJSONObject(0).optBoolean("hasChildren"));
        assertEquals("Spain", europe.getJSONObject(1).getString("value"));
        assertFalse(europe.getJSONObject(1).optBoolean("hasChildren"));
    }

    @Test
    public void treeGoesDownLayerByLayerAndALeafHasNoChildren() throws Exception {
        JSONArray sweden = new JSONArray(widget("cmd=getdata&widgetname=region&id=1-1&value=Sweden"));
        assertEquals(1, sweden.length());
        assertEquals("1-1-1", sweden.getJSONObject(0).getString("id"));
        assertEquals("Stockholm", sweden.getJSONObject(0).getString("text"));
        // Asking for the children of a leaf answers an empty array, not an error.
        assertEquals(0, new JSONArray(widget("cmd=getdata&widgetname=region&id=1-2&value=Spain")).length());
        // The path of the second root starts at 2, so its first child is 2-1.
        JSONArray asia = new JSONArray(widget("cmd=getdata&widgetname=region&id=2&value=Asia"));
        assertEquals("2-1", asia.getJSONObject(0).getString("id"));
        assertEquals("China", asia.getJSONObject(0).getString("value"));
    }

    @Test
    public void textEditorPassesAMatchingValueAndGivesItsMessageToABreakingOne() throws Exception {
        // 08-555 fits the rule of digits and dashes. 08x555 does not, and gets the widget's own
        // message.
        assertTrue(new JSONObject(widget("cmd=widget_check&widgetname=phone&value=08-555")).optBoolean("valid"));
        JSONObject answer = new JSONObject(widget("cmd=widget_check&widgetname=phone&value=08x555"));
        assertFalse(answer.optBoolean("valid"));
        assertEquals("Digits and dashes only", answer.getString("errorMsg"));
    }

    @Test
    public void checkBoxGivesItsCheckedValueAndDrawsItChecked() throws Exception {
        CheckBox vip = (CheckBox) panel.getWidgetByName("vip");
        // The default value is the checked value as a string.
        assertEquals("true", vip.getDataBindDefaultValue(Calculator.createCalculator()));
        BufferedImage checked = vip.toImage("true", 80, 30, Style.DEFAULT_STYLE);
        BufferedImage unchecked = vip.toImage("false", 80, 30, Style.DEFAULT_STYLE);
        // the box is drawn at the left, the tick only in the checked one
        assertNotEquals(checked.getRGB(12, 9), unchecked.getRGB(12, 9));
    }

    @Test
    public void widgetsReadBackFromTheirXMLWithWhatTheyWrote() throws Exception {
        // Built here to add an editor with a fractional max size to the round trip.
        MultiFileEditor files = new MultiFileEditor();
        files.setWidgetName("files");
        files.setMaxSize(2.5);
        for (final Widget widget : new Widget[]{panel.getWidgetByName("products"), panel.getWidgetByName("region"),
                panel.getWidgetByName("phone"), panel.getWidgetByName("vip"), files}) {
            String xml = XMLTestSupport.write(new XMLWriter() {
                public void writeXML(XMLPrintWriter writer) {
                    WidgetXmlUtils.writeXMLWidget(writer, widget);
                }
            });
            final Widget[] read = new Widget[1];
            XMLTestSupport.read(xml, new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    // Only the Widget tag is read, not the nodes around it.
                    if (reader.isChildNode() && "Widget".equals(reader.getTagName())) {
                        read[0] = WidgetXmlUtils.readWidget(reader);
                    }
                }
            });
            // The same class, and the XML written again must equal the first text, so the read
            // loses nothing that was written.
            assertEquals(widget.getClass(), read[0].getClass());
            assertEquals(xml, XMLTestSupport.write(new XMLWriter() {
                public void writeXML(XMLPrintWriter writer) {
                    WidgetXmlUtils.writeXMLWidget(writer, read[0]);
                }
            }));
        }
        // The check box group writes its delimiter ";".
        assertTrue(XMLTestSupport.write(new XMLWriter() {
            public void writeXML(XMLPrintWriter writer) {
                panel.getWidgetByName("products").writeXML(writer);
            }
        }).contains("delimiter=\";\""));
    }
}
