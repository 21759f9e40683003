package com.fr.report.web;

import com.fr.form.event.Listener;
import com.fr.form.ui.Widget;
import com.fr.js.JavaScriptImpl;
import com.fr.report.web.button.write.Submit;
import com.fr.stable.xml.XMLTestSupport;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class WebContentXMLTest {

    private static WebContent newContent() {
        return new WebContent() {
        };
    }

    @Test
    public void toolbarsLocationsAndListenersSurviveXML() throws Exception {
        WebContent content = newContent();
        ToolBarManager top = ToolBarManager.createDefaultToolBar();
        top.setToolBarLocation(Location.createTopEmbedLocation());
        ToolBarManager offline = ToolBarManager.createDefaultWriteOfflineToolbar();
        content.setToolBarManagers(new ToolBarManager[]{top, offline});
        JavaScriptImpl script = new JavaScriptImpl("alert('loaded')");
        script.setShouldRecalculate(true);
        content.addListener(new Listener("afterload", script));

        String xml = XMLTestSupport.write(content);
        WebContent read = XMLTestSupport.read(xml, newContent());

        assertEquals(2, read.getToolBarManagers().length);
        assertEquals(top, read.getToolBarManagers()[0]);
        assertEquals(Location.createTopEmbedLocation(), read.getToolBarManagers()[0].getToolBarLocation());
        assertNull(read.getToolBarManagers()[1].getToolBarLocation());
        Widget submit = read.getToolBarManagers()[1].getToolBar().getWidget(0);
        assertEquals(new Submit(true), submit);
        assertEquals(1, read.getListenerSize());
        assertEquals("afterload", read.getListener(0).getEventName());
        assertTrue(read.getListener(0).getAction().isShouldRecalculate());
        assertEquals(xml, XMLTestSupport.write(read));
    }

    @Test
    public void legacyFlatToolbarAttributesBuildThePagingButtonsFirst() throws Exception {
        WebContent read = XMLTestSupport.read("<Root><ToolBars><ToolBarManager toolbarPosition=\"3\" isTextVisible=\"false\"/>"
                + "</ToolBars></Root>", newContent());
        ToolBarManager manager = read.getToolBarManagers()[0];
        assertEquals(Location.createBottomEmbedLocation(), manager.getToolBarLocation());
        assertEquals(com.fr.report.web.button.page.First.class, manager.getToolBar().getWidget(0).getClass());
        assertNull(((com.fr.form.ui.Button) manager.getToolBar().getWidget(4)).getText());
    }
}
