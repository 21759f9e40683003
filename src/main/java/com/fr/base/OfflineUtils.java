package com.fr.base;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Answers a page filled in offline (a page saved from the browser) with what it asks for.
 */
public class OfflineUtils {

    private OfflineUtils() {
    }

    /**
     * Writes the data (a JSON text or object) to the offline page and ends the answer.
     */
    public static void offlineWrite(HttpServletRequest req, HttpServletResponse res, PrintWriter writer, Object data) {
        // print writes String.valueOf(data): a JSON object as its text, null as "null".
        writer.print(data);
        writer.flush();
        // Closing ends the answer; nothing can be written after.
        writer.close();
    }
}
