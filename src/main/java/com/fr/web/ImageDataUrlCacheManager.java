package com.fr.web;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The data URLs ("data:image/png;base64,...") of the images written into a session's pages, by
 * image key, so that an image shown again is not encoded again; dropped with the session.
 */
public class ImageDataUrlCacheManager {

    private static final ImageDataUrlCacheManager INSTANCE = new ImageDataUrlCacheManager();

    private final Map<String, Map<String, String>> urls = new ConcurrentHashMap<String, Map<String, String>>();

    private ImageDataUrlCacheManager() {
    }

    public static ImageDataUrlCacheManager getInstance() {
        return INSTANCE;
    }

    /**
     * @return the data URL kept for the image of the session, null where there is none
     */
    public String getImageUrl(String sessionID, String imageKey) {
        // Null checks are needed because ConcurrentHashMap rejects null keys.
        Map<String, String> map = sessionID == null ? null : urls.get(sessionID);
        return map == null || imageKey == null ? null : map.get(imageKey);
    }

    public void putImageUrl(String sessionID, String imageKey, String dataUrl) {
        Map<String, String> map = urls.get(sessionID);
        if (map == null) {
            // putIfAbsent followed by a re-read means threads racing here all end up with the one
            // map, so no put is lost.
            urls.putIfAbsent(sessionID, new ConcurrentHashMap<String, String>());
            map = urls.get(sessionID);
        }
        map.put(imageKey, dataUrl);
    }

    /**
     * Drops the data URLs kept for the session.
     */
    public void clearImageUrlMapBySessionID(String sessionID) {
        if (sessionID != null) {
            // Removes all of the session's URLs at once.
            urls.remove(sessionID);
        }
    }
}
