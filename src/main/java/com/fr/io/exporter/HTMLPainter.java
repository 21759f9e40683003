package com.fr.io.exporter;

import com.fr.base.Painter;
import com.fr.base.Style;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;

/**
 * The value of a cell shown as HTML: a web page gets the HTML itself, a painted page (print,
 * PDF, image) its text, a line break of the HTML starting a new line.
 */
public class HTMLPainter implements Painter {

    private String html;

    public HTMLPainter(String html) {
        this.html = html;
    }

    public void paintTag(Repository repo, int width, int height, Style style, Tag tag) {
        tag.sub(html);
    }

    /**
     * @return the text of the HTML, what is painted
     */
    public String toString() {
        // <br> tags turn into line breaks before all tags are stripped, or they would vanish.
        // &amp; is decoded last, so "&amp;lt;" stays "&lt;".
        return html.replaceAll("(?i)<br\\s*/?>", "\n").replaceAll("<[^>]*>", "")
                .replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
    }
}
