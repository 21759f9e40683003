package com.fr.io.exporter;

import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PagePainter;
import com.fr.page.PageSetCreater;
import com.fr.page.ReportPageProvider;
import com.fr.web.core.ReportRepositoryDeal;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.util.List;

/**
 * Paints the pages of the report, each on its whole paper, one below the other into one image,
 * written in the image type (png, jpg, gif, bmp or wbmp) through javax.imageio.
 */
public class ImageExporter implements AppExporter {

    private String type;
    private int resolution;

    /**
     * @param type       the image type, as ImageIO names it
     * @param resolution the pixels an inch the pages are painted at
     */
    public ImageExporter(String type, int resolution) {
        this.type = type;
        this.resolution = resolution;
    }

    public void export(OutputStream out, ResultWorkBook book, PageSetCreater pageSetCreater,
                       ReportRepositoryDeal reportDeal, int[] sheets) throws Exception {
        List pages = PDFExporter.pagesOf(pageSetCreater.createPageSet(), sheets);
        Dimension size = stackedSize(pages, resolution);
        BufferedImage image = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2d = image.createGraphics();
        g2d.setColor(Color.WHITE);
        // A TYPE_INT_RGB image starts black. The white fill shows where pages paint nothing and
        // beside pages narrower than the widest.
        g2d.fillRect(0, 0, image.getWidth(), image.getHeight());
        for (int i = 0; i < pages.size(); i++) {
            ReportPageProvider page = (ReportPageProvider) pages.get(i);
            // Each page paints on a copy of the graphics, so its transforms and clip do not carry
            // over. Only the translate below moves the next page down.
            Graphics2D g = (Graphics2D) g2d.create();
            new PagePainter(page, g, resolution, false).convert();
            g.dispose();
            // The same derived height as stackedSize, so the pages meet without gap or overlap.
            g2d.translate(0, page.deriveResolution(resolution).getWebPageHeight());
        }
        g2d.dispose();
        if ("wbmp".equalsIgnoreCase(type)) {
            // a wireless bitmap holds black and white only
            BufferedImage binary = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_BYTE_BINARY);
            Graphics2D g = binary.createGraphics();
            g.drawImage(image, 0, 0, null);
            g.dispose();
            image = binary;
        }
        // ImageIO.write returns false where no writer handles the type.
        if (!ImageIO.write(image, type, out)) {
            throw new IllegalArgumentException("No image writer for " + type);
        }
    }

    /**
     * @return the size of the pages at the resolution put one below another, at least 1 by 1
     */
    static Dimension stackedSize(List pages, int resolution) {
        // A BufferedImage cannot be 0 wide or high, so no pages gives a 1 by 1 image.
        int width = 1;
        int height = 0;
        for (int i = 0; i < pages.size(); i++) {
            ReportPageProvider page = ((ReportPageProvider) pages.get(i)).deriveResolution(resolution);
            width = Math.max(width, page.getWebPageWidth());
            height += page.getWebPageHeight();
        }
        return new Dimension(width, Math.max(1, height));
    }
}
