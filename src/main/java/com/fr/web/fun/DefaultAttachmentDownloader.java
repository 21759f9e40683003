package com.fr.web.fun;

import com.fr.stable.fun.AttachmentDownloader;

/**
 * Downloads an attachment by sending the page's window to its URL: the answer is a file, so
 * the page stays.
 */
public class DefaultAttachmentDownloader implements AttachmentDownloader {

    private static final DefaultAttachmentDownloader INSTANCE = new DefaultAttachmentDownloader();

    public static DefaultAttachmentDownloader getInstance() {
        return INSTANCE;
    }

    public String createDownloadScript(String url) {
        // Backslashes are doubled before quotes are escaped, so the backslash put before a quote
        // is not doubled again: a'b\c gives a\'b\\c.
        return "window.location.href='" + url.replace("\\", "\\\\").replace("'", "\\'") + "'";
    }
}
