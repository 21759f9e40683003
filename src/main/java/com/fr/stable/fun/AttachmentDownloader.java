package com.fr.stable.fun;

/**
 * Makes the script a page runs to download an attachment; a plug-in may give its own.
 */
public interface AttachmentDownloader {

    /**
     * @return the script that downloads what the URL answers
     */
    String createDownloadScript(String url);
}
