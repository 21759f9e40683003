package com.fr.web;

import org.junit.Test;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.servlet.http.HttpServletRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The browser and its version are told from the User-Agent; old IE gets the old-browser answers.
 */
public class BrowserTest {

    private static Browser resolve(final String userAgent) {
        return Browser.resolve((HttpServletRequest) Proxy.newProxyInstance(BrowserTest.class.getClassLoader(),
                new Class[]{HttpServletRequest.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        // Browser.resolve is given only the User-Agent header; any other header or
                        // call gets null.
                        return "getHeader".equals(method.getName()) && "User-Agent".equals(args[0]) ? userAgent : null;
                    }
                }));
    }

    @Test
    public void oldIEIsLowAndNewIEIsNot() {
        Browser ie8 = resolve("Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 6.1; Trident/4.0)");
        assertEquals(Browser.IE, ie8);
        assertEquals("8.0", ie8.getVersion());
        // IE 8 counts as low and needs VML, but is not in quirks mode. The IE 7 agent below is in
        // quirks mode.
        assertTrue(ie8.isLowIEVersion() && ie8.shouldConsiderVML() && !ie8.isQuirksModel());
        assertTrue(resolve("Mozilla/4.0 (compatible; MSIE 7.0; Windows NT 5.1)").isQuirksModel());
        // IE 11 carries no MSIE token, so its version has to come from rv:11.0.
        Browser ie11 = resolve("Mozilla/5.0 (Windows NT 10.0; Trident/7.0; rv:11.0) like Gecko");
        assertEquals("11.0", ie11.getVersion());
        assertFalse(ie11.isLowIEVersion());
    }

    @Test
    public void chromeIsNoIE() {
        Browser chrome = resolve("Mozilla/5.0 (Windows NT 10.0) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0 Safari/537.36");
        // toString gives the upper-case name.
        assertEquals("CHROME", chrome.toString());
        assertEquals("120.0", chrome.getVersion());
        // None of the IE answers may be true for Chrome.
        assertFalse(chrome.isIE() || chrome.isLowIEVersion() || chrome.shouldConsiderHeavyTD());
    }
}
