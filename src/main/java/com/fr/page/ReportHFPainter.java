package com.fr.page;

import com.fr.base.headerfooter.DateHFElement;
import com.fr.base.headerfooter.ImageHFElement;
import com.fr.base.headerfooter.NumberOfPageHFElement;
import com.fr.base.headerfooter.PageNumberHFElement;
import com.fr.base.headerfooter.TextHFElement;
import com.fr.base.headerfooter.TimeHFElement;
import com.fr.general.FRFont;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.Rectangle2D;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Paints the elements of a page header or footer in a row, vertically centred in its area.
 */
class ReportHFPainter {

    /**
     * The alignment comes from paintWidth, not from the width of rect; pageNumber and pageCount
     * are the numbers shown.
     */
    static void paint(ReportHFProvider hf, Graphics2D g2d, Rectangle2D rect, int paintWidth,
                      int pageNumber, int pageCount, int resolution) {
        // The index of a list sets its alignment below: 0 left, 1 centre, 2 right. A null list is
        // skipped.
        List[] lists = {hf.getLeftList(), hf.getCenterList(), hf.getRightList()};
        for (int i = 0; i < lists.length; i++) {
            if (lists[i] == null) {
                continue;
            }
            // The first pass only measures, drawing nothing. The offset below is integer
            // arithmetic, e.g. 101 spare pixels put a centred list 50 from the left.
            int width = 0;
            for (int j = 0; j < lists[i].size(); j++) {
                width += paintElement(g2d, lists[i].get(j), 0, 0, pageNumber, pageCount, resolution, false);
            }
            // left: 0, centre: (w - width) / 2, right: w - width
            double x = rect.getX() + (paintWidth - width) * i / 2;
            for (int j = 0; j < lists[i].size(); j++) {
                // Each element starts where the one before it ended.
                x += paintElement(g2d, lists[i].get(j), x, rect.getY() + rect.getHeight() / 2,
                        pageNumber, pageCount, resolution, true);
            }
        }
    }

    /**
     * @return the width the element takes
     */
    private static int paintElement(Graphics2D g2d, Object element, double x, double middle,
                                    int pageNumber, int pageCount, int resolution, boolean draw) {
        // An image is drawn at its own size and centred on middle; a null image takes no width.
        if (element instanceof ImageHFElement) {
            Image image = ((ImageHFElement) element).getImage();
            if (image == null) {
                return 0;
            }
            if (draw) {
                g2d.drawImage(image, (int) x, (int) (middle - image.getHeight(null) / 2.0), null);
            }
            return image.getWidth(null);
        }
        // Elements that are neither image nor text take no width and draw nothing.
        if (!(element instanceof TextHFElement)) {
            return 0;
        }
        TextHFElement textElement = (TextHFElement) element;
        String text = textOf(textElement, pageNumber, pageCount);
        FRFont font = textElement.getFRFont().applyResolutionNP(resolution);
        FontMetrics fm = g2d.getFontMetrics(font);
        if (draw) {
            g2d.setFont(font);
            g2d.setPaint(font.getForeground());
            // A baseline of (ascent - descent) / 2 below middle centres the glyphs, e.g. ascent 12
            // and descent 4 put it 4 pixels below.
            g2d.drawString(text, (float) x, (float) (middle + (fm.getAscent() - fm.getDescent()) / 2.0));
        }
        return fm.stringWidth(text);
    }

    private static String textOf(TextHFElement element, int pageNumber, int pageCount) {
        if (element instanceof PageNumberHFElement) {
            return String.valueOf(pageNumber);
        } else if (element instanceof NumberOfPageHFElement) {
            return String.valueOf(pageCount);
        } else if (element instanceof DateHFElement) {
            // Date and time are those at the moment of painting, in the default time zone.
            return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        } else if (element instanceof TimeHFElement) {
            return new SimpleDateFormat("HH:mm:ss").format(new Date());
        }
        return element.getText();
    }
}
