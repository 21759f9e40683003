package com.fr.web.core.actions;

import com.fr.main.impl.WorkBook;
import com.fr.stable.ActorFactory;
import com.fr.web.core.ReportSessionIDInfor;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import static org.junit.Assert.assertArrayEquals;

public class OffsetCalculatorTest {

    /**
     * @return the offsets of a session of a sheet with margins top 10 mm, left 20 mm and print
     * settings of the given attributes with margins top 15 mm, left 30 mm
     */
    private static float[] offsets(String printAttributes) throws Exception {
        String xml = "<WorkBook><AttrMarks><PrintSettings class=\"com.fr.base.print.PrintSettingsAttrMark\">"
                + "<PrintSettings printType=\"0\" valid=\"true\"/><NoClientPrintAttr><NoClientPrintAttr " + printAttributes + "/>"
                + "<PrintMargin><Margin top=\"1500000\" left=\"3000000\" bottom=\"1500000\" right=\"3000000\"/></PrintMargin>"
                + "</NoClientPrintAttr></PrintSettings></AttrMarks>"
                + "<Report class=\"com.fr.report.worksheet.WorkSheet\" name=\"s\"><ReportSettings><PaperSetting>"
                + "<Margin top=\"1000000\" left=\"2000000\" bottom=\"1000000\" right=\"2000000\"/></PaperSetting></ReportSettings>"
                + "</Report></WorkBook>";
        WorkBook book = new WorkBook();
        book.readStream(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        ReportSessionIDInfor session = new ReportSessionIDInfor("127.0.0.1", new HashMap(), book, "s", ActorFactory.getActor("page"), null);
        return new OffsetCalculator().calculate(session);
    }

    @Test
    public void printMarginsOfTheirOwnMoveThePrint() throws Exception {
        assertArrayEquals(new float[]{10f, 5f}, offsets("inheritPageMarginSetting=\"false\""), 0.01f);
        assertArrayEquals(new float[]{0f, 0f}, offsets("inheritPageMarginSetting=\"true\""), 0.01f);
    }
}
