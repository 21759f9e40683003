package com.fr.general.http;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;

/**
 * What a client sends over HTTP.
 */
public class HttpClient {

    private HttpClient() {
    }

    /**
     * @return the body the client sent with the request
     */
    public static InputStream getInputStream(HttpServletRequest req) throws IOException {
        // The servlet stream of the body, which can be read only once, so just one caller may
        // consume it.
        return req.getInputStream();
    }
}
