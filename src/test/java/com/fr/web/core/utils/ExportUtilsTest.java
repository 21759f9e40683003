package com.fr.web.core.utils;

import com.fr.base.PaperSize;
import com.fr.io.exporter.poi.wrapper.XssfClientAnchorWrapper;
import com.fr.io.exporter.poi.wrapper.XssfPatriarchWrapper;
import com.fr.io.exporter.poi.wrapper.XssfPrintSetupWrapper1;
import com.fr.io.exporter.poi.wrapper.XssfWorkbookWrapper;
import com.fr.report.stable.ReportSettings;
import com.fr.stable.unit.MM;
import com.fr.stable.unit.UNIT;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.PrintSetup;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFClientAnchor;
import org.apache.poi.xssf.usermodel.XSSFDrawing;
import org.apache.poi.xssf.usermodel.XSSFPicture;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;

import java.awt.image.BufferedImage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ExportUtilsTest {

    @Test
    public void printSetupTakesPaperOrientationOrderAndHeaderHeight() throws Exception {
        XSSFWorkbook wb = new XSSFWorkbook();
        Sheet sheet = wb.createSheet();
        // Only the header height and page order differ from the defaults.
        ReportSettings settings = new ReportSettings() {
            public UNIT getHeaderHeight() {
                // 25.4 mm is one inch, so the header margin reads back as 1.0 inch.
                return new MM(25.4f);
            }

            public int getPageOrder() {
                return 1;
            }
        };
        // With orientation 1 the sheet comes out landscape, and page order 1 comes out left to
        // right.
        ExportUtils.dealWithPrintSetUp(new XssfPrintSetupWrapper1(sheet.getPrintSetup()), PaperSize.PAPERSIZE_LETTER, 1, settings);

        PrintSetup ps = sheet.getPrintSetup();
        assertEquals(PrintSetup.LETTER_PAPERSIZE, ps.getPaperSize());
        assertTrue(ps.getLandscape());
        assertTrue(ps.getLeftToRight());
        assertEquals(1.0, ps.getHeaderMargin(), 1e-9);
        wb.close();
    }

    @Test
    public void bufferImageBecomesAPictureThatMovesWithItsCell() throws Exception {
        XSSFWorkbook wb = new XSSFWorkbook();
        XSSFDrawing drawing = wb.createSheet().createDrawingPatriarch();
        // Anchored from column 1, row 1 to column 3, row 4, all offsets zero.
        XSSFClientAnchor anchor = new XSSFClientAnchor(0, 0, 0, 0, 1, 1, 3, 4);
        ExportUtils.dealWithBufferImage("value", new XssfClientAnchorWrapper(anchor), new XssfPatriarchWrapper(drawing),
                new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB), new XssfWorkbookWrapper(wb));

        XSSFPicture picture = (XSSFPicture) drawing.getShapes().get(0);
        assertEquals("image/png", picture.getPictureData().getMimeType());
        // The anchor type is set on the anchor that was passed in.
        assertEquals(ClientAnchor.AnchorType.MOVE_DONT_RESIZE, anchor.getAnchorType());
        wb.close();
    }
}
