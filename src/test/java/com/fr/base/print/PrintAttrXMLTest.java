package com.fr.base.print;

import com.fr.base.Margin;
import com.fr.base.PaperSize;
import com.fr.stable.unit.MM;
import com.fr.stable.xml.XMLTestSupport;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class PrintAttrXMLTest {

    @Test
    public void printSettingsKeepTheirValuesThroughXML() throws Exception {
        PrintAttr attr = new PrintAttr();
        attr.setPopupFlashPrint(false);
        attr.setFlashFitPaper(true);
        PrintSettingsAttrMark settings = attr.getPrintSettings();
        settings.setPrintType(PrintSettingsAttrMark.NATIVE_PRINT);
        settings.getNoClientPrintAttr().setIeQuietPrint(true);
        settings.getNoClientPrintAttr().setMargin(new Margin(new MM(1), new MM(2), new MM(3), new MM(4)));
        NativePrintAttr nativeAttr = settings.getNativePrintAttr();
        nativeAttr.setPrinterName("office");
        nativeAttr.setCopy(3);
        // Only the round trip of the page type matters here, not what 1 stands for.
        nativeAttr.setPageType(NativePrintAttr.PageType.parse(1));
        nativeAttr.setPaperSize(PaperSize.PAPERSIZE_A3);
        nativeAttr.setMargin(new Margin(new MM(5), new MM(6), new MM(7), new MM(8)));

        // The settings are written to XML, then read into a fresh PrintAttr, so every value below
        // must come from the XML.
        PrintAttr read = XMLTestSupport.read(XMLTestSupport.write(attr), new PrintAttr());

        assertFalse(read.isPopupFlashPrint());
        assertEquals(attr.isFlashFitPaper(), read.isFlashFitPaper());
        assertEquals(settings, read.getPrintSettings());
        // With NATIVE_PRINT, getMargin gives the native margin, whose third side of 7 mm is the
        // bottom. The no-client margin would give 3 mm.
        assertEquals(new MM(7), read.getPrintSettings().getMargin().getBottom());
    }

    @Test
    public void missingPrintMarginSidesTakeTheirDefaults() throws Exception {
        // Only the top is given, in FU, so the other sides must keep the values of a new
        // PrintMargin.
        PrintMargin margin = XMLTestSupport.read("<PrintMargin><Margin top=\"100000\"/></PrintMargin>", new PrintMargin());
        assertEquals(100000L, margin.getTop().toFU());
        assertEquals(new PrintMargin().getLeft(), margin.getLeft());
    }
}
