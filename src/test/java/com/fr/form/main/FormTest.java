package com.fr.form.main;

import com.fr.form.ui.Label;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/**
 * A copy of a form laid out again in a paper, as op ec_export does before it exports.
 */
public class FormTest {

    private static final String FORM = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Form xmlVersion=\"20170720\">"
            + "<Widget class=\"com.fr.form.ui.container.WFitLayout\"><WidgetName name=\"body\"/>"
            + "<Widget class=\"com.fr.form.ui.Label\" x=\"0\" y=\"0\" width=\"400\" height=\"100\"><WidgetName name=\"title\"/>"
            + "</Widget></Widget></Form>";

    @Test
    public void copyLaidOutInAWiderPaperLeavesTheFormAsDesigned() throws Exception {
        Form form = new Form();
        form.readStream(new ByteArrayInputStream(FORM.getBytes(StandardCharsets.UTF_8)));
        // The font size as designed, taken before any layout.
        int size = ((Label) form.getWidgetByName("title")).getFont().getSize();
        // The layout is done on a clone, so the form itself must stay as designed.
        Form copy = (Form) form.clone();
        Map para = new HashMap();
        // An 800 paper width is twice the 400 width of the label, hence the doubled font size
        // expected below.
        para.put("_PAPERWIDTH", "800");
        para.put("_PAPERHEIGHT", "600");
        copy.resizeFormElems(para);
        assertEquals(size * 2, ((Label) copy.getWidgetByName("title")).getFont().getSize());
        // The original keeps its size, so resizing the copy did not reach the form's label.
        assertEquals(size, ((Label) form.getWidgetByName("title")).getFont().getSize());
    }
}
