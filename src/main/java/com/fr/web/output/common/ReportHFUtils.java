/*
 * Renders a report header or footer into a new ARGB image sized to the given rectangle. The image
 * is first filled white. The provider then paints into it at the image's own origin, using the
 * page numbers from reportPageProvider and the repository's resolution.
 */
package com.fr.web.output.common;

import com.fr.base.GraphHelper;
import com.fr.page.ReportHFProvider;
import com.fr.page.ReportPageProvider;
import com.fr.stable.CoreGraphHelper;
import com.fr.stable.web.Repository;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

/**
 * 报表页眉页脚的一些图片
 */
public class ReportHFUtils {
    /**
     * 创建大小为rect的页脚页眉图片
     * @param rhp 页眉页脚提供者
     * @param rect    区域
     * @param reportPageProvider  报表面设置
     * @param repository    仓库
     * @return BufferedImage 返回图片
     */
    public static BufferedImage createReportHFBufferedImage(ReportHFProvider rhp, Rectangle2D rect,
                                                            ReportPageProvider reportPageProvider,
                                                            Repository repository) {
        // Width and height are truncated to int, so a width of 100.7 gives a 100-pixel image.
        BufferedImage bufferedImage = CoreGraphHelper.createBufferedImage((int) rect.getWidth(), (int) rect.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = bufferedImage.createGraphics();
        // Drawing bounds start at (0, 0) because the image has its own coordinate space, whatever
        // the position of rect.
        Rectangle2D rect_bounds = new Rectangle2D.Double(0, 0, rect.getWidth(), rect.getHeight());
        // 先画个白色
        g2d.setPaint(Color.WHITE);
        GraphHelper.fill(g2d, rect_bounds);
        // 再画页眉页脚
        rhp.paint(g2d, rect_bounds, (int) rect_bounds.getWidth(), reportPageProvider.getCurrentPageNumber(),
                reportPageProvider.getTotalPages(), reportPageProvider.getFirstPage(), false, repository.getResolution());
        // The graphics context is released once painting is done; the image stays usable for the
        // caller.
        bufferedImage.flush();
        g2d.dispose();
        return bufferedImage;
    }
}
