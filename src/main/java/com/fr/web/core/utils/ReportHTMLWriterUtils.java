/*
 * Builds HTML tags for report cells: it paints cell values into tags, turns cell styles into CSS
 * classes and inline properties, and positions floating elements absolutely. The Repository passed
 * to each call supplies the browser and screen resolution and stores images so it can return URLs
 * for them. value2PaintableTag chooses among painters, attachments, web images and plain values,
 * turning each into an image, a link or an img child of the target tag. Some calls change the
 * objects passed in, such as the StyleWithSize width and the WebImage size.
 */
package com.fr.web.core.utils;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.Painter;
import com.fr.base.Style;
import com.fr.base.TemplateUtils;
import com.fr.base.Utils;
import com.fr.base.background.ColorBackground;
import com.fr.cache.Attachment;
import com.fr.file.WebImage;
import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.js.NameJavaScriptGroup;
import com.fr.json.JSONException;
import com.fr.plugin.ExtraClassManager;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.cell.cellattr.core.CellUtils;
import com.fr.report.core.PaintUtils;
import com.fr.stable.fun.AttachmentDownloader;
import com.fr.stable.html.Tag;
import com.fr.stable.monitor.MemoryHelper;
import com.fr.stable.web.Repository;
import com.fr.web.BaseHTMLWriterUtils;
import com.fr.web.Browser;
import com.fr.web.fun.DefaultAttachmentDownloader;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Stateless holder of static helpers for writing report HTML.
 */
public class ReportHTMLWriterUtils {

    private ReportHTMLWriterUtils() {

    }

    /**
     * Always passes false as the fourth argument of the shared background writer.
     */
    private static void writeBackground(Tag tag, Background background, Dimension size, Repository repo) {
        BaseHTMLWriterUtils.writeBackground(tag, background, size, false, repo);
    }

    /**
     * Returns a blue, underlined span with a pointer cursor; clicking it runs a download script
     * for the attachment's ID.
     */
    public static Tag createFileDownloadTag(Attachment att, String title) {
        String href = "${servletURL}?op=fr_attach&cmd=ah_download&id=" + att.getID();
        try {
            // The href holds a ${servletURL} placeholder that is rendered here. If rendering
            // fails, the error is logged and the unrendered href is used.
            href = TemplateUtils.render(href);
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }

        // A plugin-registered downloader takes priority; the default one is used only when the
        // registry has none.
        AttachmentDownloader dld = (AttachmentDownloader) ExtraClassManager.getInstance().getSingle("AttachmentDownloader");
        if (dld == null) {
            dld = DefaultAttachmentDownloader.getInstance();
        }

        String dldScriptContent = dld.createDownloadScript(href);

        // The title becomes the span's only child content, and the download is started from
        // onclick.
        return new Tag("span").sub(title)
                .css("text-decoration", "underline").css("cursor", "pointer").css("color", "#0000FF").attr("onclick", dldScriptContent);
    }

    /**
     * Print variant: a Painter is rasterised into an img instead of being painted into the tag.
     */
    public static void value2PaintableTag4Print(Object value, StyleWithSize ss, Tag td, Repository repo) {
        value2PaintableTag(value, ss, td, repo, true);
    }

    public static void value2PaintableTag(Object value, StyleWithSize ss, Tag td, Repository repo) {
        value2PaintableTag(value, ss, td, repo, false);
    }

    /**
     * 把单元格中显示的值画到tag里面.
     *
     * @param value   值.
     * @param ss      尺寸和风格。
     * @param tag     传入的tag，在这里添加图片的子节点，也可能会被修改自身的css属性
     * @param repo    仓库，用来查看浏览器和分辨率
     * @param isPrint 是否用于打印
     */
    private static void value2PaintableTag(Object value, StyleWithSize ss, Tag tag,
                                           Repository repo, boolean isPrint) {

        // Exactly one branch runs: Painter, Attachment, WebImage, or everything else as an image.
        if (value instanceof Painter) {
            // For browsers that need it, the width is reduced by half of (left border + right
            // border + 1) using integer division; borders of 1 and 2 on a 100-pixel cell give
            // (1+2+1)/2 = 2, so the width becomes 98. This changes ss, so later calls with the
            // same object see the smaller width.
            if (repo.getBrowser().shouldModifyWidth4PainterAccordingToBorderWidth()) {
                // 宽度减去左右边框宽度之和的一半
                ss.setWidth(ss.getWidth() - (BaseUtils.getBorderWidth(ss.getStyle().getBorderLeft())
                        + BaseUtils.getBorderWidth(ss.getStyle().getBorderRight()) + 1) / 2);
            }

            // isPrint decides whether the painter becomes a raster image sized by the resolution
            // or is painted directly into the tag.
            if (isPrint) {
                BufferedImage bi = CellUtils.value2Image(value, repo.getResolution(),
                        ss.getStyle(), ss.getWidth(), ss.getHeight());
                Tag img = BaseHTMLWriterUtils.createImageTag4RepoWithCheckVml(
                        bi, ss.getDimension(), repo);
                tag.sub(img);
            } else {
                PaintUtils.paintTag((Painter) value, repo, ss.getWidth(), ss.getHeight(), ss.getStyle(), tag);
            }
        } else if (value instanceof Attachment) {
            // Attachments are centred and shown as a download link labelled with the file name.
            tag.css("text-align", "center");
            tag.sub(createFileDownloadTag((Attachment) value, ((Attachment) value).getFilename()));
        } else if (value instanceof WebImage) {
            final WebImage fileImg = (WebImage) value;

            // The WebImage's own size is set to the cell dimension before its URL is read, and the
            // img element is given the same pixel size.
            fileImg.setWidth(ss.getDimension().width);
            fileImg.setHeight(ss.getDimension().height);

            Tag img = new Tag("img").css("width", ss.getDimension().width + "px")
                    .css("height", ss.getDimension().height + "px").css("border", "0")
                    .attr("src", fileImg.getImageUrl());

            //png图片透明
            if (repo.getBrowser().shouldConsiderVML()) {
                img.attr("onload", "FR.correctPNG(this)");
            }
            tag.sub(img);
        } else {
            // 如果是普通的格子的值,那么作为图片放在父节点tag.
            dealWithParentTagPadding4Text2Image(ss.getStyle(), tag);
            // The value is rasterised at the repository's resolution with the cell style, and the
            // parent tag is passed so the image tag can be built with it in view.
            Tag child = BaseHTMLWriterUtils.createImageTagFromParentTag4RepoWithCheckVml(
                    CellUtils.value2Image(value, repo.getResolution(), ss.getStyle(), ss.getWidth(), ss.getHeight()),
                    ss.getDimension(), repo, tag);
            tag.sub(child);
        }
    }

    /**
     * Changes only the padding of root; any other style leaves it as it is.
     */
    private static void dealWithParentTagPadding4Text2Image(Style style, Tag root) {
        // 竖排文字或水平填充对齐时去掉左右内边距
        if (style.getVerticalText() == 1 || style.getHorizontalAlignment() == 6) {
            root.css("padding-left", "0");
            root.css("padding-right", "0");
        }
    }

    /**
     * 背景样式.
     *
     * @param tag  tag
     * @param img  图片
     * @param repo 仓库
     */

    public static void writeTagBackground(Tag tag, Image img, Repository repo) {
        // The repository stores the image and returns its URL, which is drawn once without
        // repeating.
        String url = repo.checkoutObject(img, "image");
        tag.css("background", "url(" + url + ") no-repeat");
    }


    /**
     * css.
     *
     * @param style style
     * @param tag   tag
     */
    public static void contentStyle2CssExceptBorderAndBackground(Style style, Tag tag) {
        // Passes a null default value and an empty exclusion list, so every content CSS entry is
        // written.
        contentStyle2Css(style, tag, null);
    }

    private static void contentStyle2Css(Style style, Tag tag, Object defaultValue) {
        contentStyle2Css(style, tag, defaultValue, new ArrayList());
    }

    /**
     * Writes the style's content class, then each inline content property whose key is not in
     * exceptItemList; an empty map adds no inline CSS.
     */
    private static void contentStyle2Css(Style style, Tag tag, Object defaultValue, List exceptItemList) {
        tag.cls(style.getContentClsCss(defaultValue));
        Map map = style.getContentStyleCssMap();
        if (!map.isEmpty()) {
            Iterator it = map.keySet().iterator();
            while (it.hasNext()) {
                Object key = it.next();
                // Keys are compared with contains, so an exclusion works only when the list holds
                // an equal key object.
                if (!exceptItemList.contains(key)) {
                    tag.css(Utils.objectToString(key), Utils.objectToString(map.get(key)));
                }
            }
        }
    }

    /**
     * 这里css仅包含了border的css属性
     *
     * @param style style
     * @param tag   tag
     */
    public static void style2CssOnlyWithBorder(Style style, Tag tag) {
        // Border CSS is applied both as a class and, when the map is non-empty, as inline
        // properties.
        tag.cls(style.getBorderClsCss());

        Map map = style.getBorderStyleCssMap();
        if (!map.isEmpty()) {
            tag.css(map);
        }
    }

    /**
     * Writes content and background CSS first, then border CSS, so border properties are added
     * after the others on the same tag.
     */
    public static void style2Css4Background(StyleWithSize ss, Tag tag, CellGUIAttr cga, Repository repo, Object defaultValue, List exceptItemList) {
        style2Css4BackgroundWithoutBorder(ss, tag, cga, repo, defaultValue, exceptItemList);
        style2CssOnlyWithBorder(ss.getStyle(), tag);
    }

    /**
     * 写入悬浮元素
     *
     * @param iterator      悬浮元素的迭代器
     * @param maxCellWidth  单元格的有效宽度
     * @param maxCellHeight 单元格的有效高度
     * @param root          root
     * @param margin        左侧边间宽
     * @param heightMargin  高度间距
     * @param repo          仓库，用来查看浏览器和分辨率
     * @return 整体使用的宽度和高度。
     */

    public static int[] writeFloatElement(Iterator iterator, int maxCellWidth, int maxCellHeight,
                                          Tag root, int margin, int heightMargin, Repository repo) {
        while (iterator.hasNext()) {
            // Checks the memory alarm before each element, so a large set of floating elements is
            // checked step by step rather than only once.
            MemoryHelper.getMemoryAlarmProcessor().interruptIfConditionMet();

            FloatElement img = (FloatElement) iterator.next();

            Tag nt = null;
            NameJavaScriptGroup jsGroup = img.getNameHyperlinkGroup();

            // An element with at least one hyperlink is wrapped in a clickable span; otherwise the
            // positioned div itself is the child of root.
            if (jsGroup != null && jsGroup.size() > 0) {
                nt = new Tag("span");

                // "{}" stays as the script when building the link content throws a JSONException,
                // so the onclick call still has an argument.
                String script = "{}";
                try {
                    script = BaseUtils.writeJSLinkContent(jsGroup, repo);
                } catch (JSONException e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                }

                nt.attr("onclick", "FR.doHyperlink(event ||window.event," + script + ")");
                nt.css("cursor", "pointer");
            }

            // Offsets and sizes are converted to pixels at the repository's resolution, and width
            // and height each get one extra pixel.
            int x = img.getLeftDistance().toPixI(repo.getResolution());
            int y = img.getTopDistance().toPixI(repo.getResolution());

            int width = img.getWidth().toPixI(repo.getResolution()) + 1;
            int height = img.getHeight().toPixI(repo.getResolution()) + 1;
            // The returned extents grow to cover every element's right and bottom edge; for
            // example x = 10 and width 50 raise a maxCellWidth of 40 to 60.
            maxCellWidth = Math.max(maxCellWidth, x + width);
            maxCellHeight = Math.max(maxCellHeight, y + height);

            Tag t = new Tag("div");
            if (nt == null) {
                nt = t;
            } else {
                nt.sub(t);
            }

            root.sub(nt);

            // The div is absolutely positioned at the given margins plus the element's offsets and
            // clips any overflow.
            t.css("overflow", "hidden").css("position", "absolute")
                    .css("left", margin + x + "px").css("top", heightMargin + y + "px")
                    .css("width", width + "px").css("height", height + "px");

            // Linked elements get z-index 20 so they stack above content with a lower z-index.
            if (jsGroup != null && jsGroup.size() > 0) {
                t.css("z-index", "20");
            }

            t.sub(img.toTag(repo));
        }

        // 结束
        MemoryHelper.getMemoryAlarmProcessor().interruptIfConditionMet();

        // If the iterator is empty, the input maximum width and height are returned unchanged.
        return new int[]{maxCellWidth, maxCellHeight};
    }

    /**
     * IE8 标准模式下且背景不是纯色背景时返回true
     * @param repo
     * @param style
     * @return
     */
    private static boolean shouldModifyBorder(Repository repo, Style style){
        // Checks the instanceof before the cast to Browser, and checks the background for null
        // before its type.
        return repo.getBrowser().isIE() && !repo.getBrowser().isQuirksModel() && repo.getBrowser() instanceof Browser
                && ComparatorUtils.equals("8.0", ((Browser)repo.getBrowser()).getVersion())
                && style.getBackground() != null && !(style.getBackground() instanceof ColorBackground);
    }

    private static void style2Css4BackgroundWithoutBorder(StyleWithSize ss, Tag tag, CellGUIAttr cga, Repository repo, Object defaultValue, List exceptItemList) {
        //仅含项中不包括边框.
        contentStyle2Css(ss.getStyle(), tag, defaultValue, exceptItemList);

        // The background is written only when there is no GUI attribute, or when it allows a
        // preview background; the content CSS is written in either case.
        if (cga == null || cga.isPreviewBackground()) {
            writeBackground(tag, ss.getStyle().getBackground(), ss.getDimension(), repo);
        }
    }
}
