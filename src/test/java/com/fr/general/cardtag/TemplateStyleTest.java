package com.fr.general.cardtag;

import com.fr.base.BaseXMLUtils;
import com.fr.general.Background;
import com.fr.stable.xml.XMLObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLTestSupport;
import com.fr.stable.xml.XMLWriter;
import com.fr.stable.xml.XMLableReader;
import org.junit.Test;

import java.awt.Color;

import static org.junit.Assert.assertEquals;

public class TemplateStyleTest {

    @Test
    public void eachStyleGivesItsValuesAndItsBackgroundsSurviveXML() throws Exception {
        TemplateStyle[] styles = {new DefaultTemplateStyle(), new CardTemplateStyle(), new BannerTemplateStyle(),
                new BookMarkTemplateStyle(), new MenuTemplateStyle(), new PentagonTemplateStyle(), new TrapezoidTemplateStyle()};
        // Index-matched to styles, so both arrays must stay in the same order.
        String[] names = {"default", "Card", "Banner", "BookMark", "Menu", "Pentagon", "Trapezoid"};
        for (int i = 0; i < styles.length; i++) {
            final TemplateStyle style = styles[i];
            // Only the default style, at index 0, has the xtype cardtaglayout.
            assertEquals(i == 0 ? "cardtaglayout" : AbstractTemplateStyle.SPECIFIC_TEMPLATE_STYLE, style.getXType());
            assertEquals(names[i], style.getStyle());
            for (final Background background : new Background[]{style.getDefaultBackground(),
                    style.getTabDefaultBackground(), style.getSelectBackground()}) {
                String xml = XMLTestSupport.write(new XMLWriter() {
                    public void writeXML(XMLPrintWriter writer) {
                        BaseXMLUtils.writeBackground(writer, background);
                    }
                });
                XMLObject read = XMLTestSupport.read(xml, new XMLObject(null) {
                    public void readXML(XMLableReader reader) {
                        // The background is read only from a child node, never from the root
                        // element itself.
                        if (reader.isChildNode()) {
                            obj = BaseXMLUtils.readBackground(reader);
                        }
                    }
                });
                // The style name is the failure message, so a failing background names its style.
                // The comparison relies on Background equality.
                assertEquals(style.getStyle(), background, read.getObject());
            }
        }
        // The cast fails unless the Card style's selected background is a ColorBackground.
        assertEquals(Color.decode("#fc6d6d"), ((com.fr.base.background.ColorBackground) new CardTemplateStyle().getSelectBackground()).getColor());
    }
}
